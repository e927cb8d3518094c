/*
 * Declares a menu bar component whose menus are added and removed from XML, looked up as Swing
 * menus by name, enabled or made visible by name, refreshed, and linked to receivers.
 */
package org.belnofen.stone.soup.xapp.containers;

import javax.swing.JMenu;

import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xml.XmlElement;

public interface XappMenuBar extends XappComponent {

    public JMenu getMenu(String name);

    public void removeMenu(XmlElement source);

    public void addMenu(XmlElement source);

    public void setEnabled(String menu, boolean enable);

    public void addReceiver(XappReceiver receiver);

    public void removeReceiver(XappReceiver receiver);

    public void setVisible(String menu, boolean visible);

    public void refresh();
}
