/*
 * Declares a container that holds one component, with a title, optional borders, show and hide, a
 * validity check, and a position and size as AWT points and dimensions.
 */
package org.belnofen.stone.soup.xapp.containers;

import java.awt.Dimension;
import java.awt.Point;

import org.belnofen.stone.soup.xapp.components.XappComponent;

public interface XappFrame extends XappContainer {

    public void setTitle(String name);

    public void setComponent(XappComponent component);

    public void setBorders(boolean show);

    public void show();

    public void hide();

    public boolean isValid();

    public Point getPosition();

    public void setPosition(Point pos);

    public Dimension getSize();

    public void setSize(Dimension size);

    public XappComponent getComponent();

}
