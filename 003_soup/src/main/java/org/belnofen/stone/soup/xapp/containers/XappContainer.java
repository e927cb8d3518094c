/*
 * Declares a component that holds other components, optionally at a named position, exposes its
 * colours and name, refreshes, and handles action events.
 */
package org.belnofen.stone.soup.xapp.containers;

import java.awt.Color;
import java.awt.event.ActionListener;

import org.belnofen.stone.soup.xapp.components.XappComponent;

public interface XappContainer extends XappComponent, ActionListener {

    public void add(XappComponent component);

    public void add(String position, XappComponent component);

    public Color getBackground();

    public Color getForeground();

    public void setName(String name);

    public String getName();

    public void refresh ();
}
