/*
 * Builds XML menu definitions. It creates a root menu element with a caller-given name, adds plain
 * items that each carry a name and a command, and adds items grouped under named submenus. A
 * submenu is created the first time its name is used.
 */
package org.belnofen.stone.soup.xapp.factories;

import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

public class XappMenuFactory {

	public static XmlElement getMenuDefinition(String menuName) {
		XmlElement xMenu = new XmlElement("menu");
		xMenu.addAttribute("name", menuName);
		return xMenu;
	}

	public static void addMenuItem(XmlElement xMenu, String name, String command) {
		XmlElement xItem = xMenu.addChild("item");
		xItem.addAttribute("name", name);
		// Spaces in the command become hyphens, so "Open File" is stored as Open-File.
		xItem.addAttribute("command", command.replace(' ', '-'));
	}

	public static void addSubMenuItem(XmlElement xMenu, String submenuName, String name, String command) {
	    // An existing submenu with this name is reused, so repeated calls with the same submenu
	    // name add items to one submenu instead of creating duplicates.
	    XmlElement subMenu = new XmlPathSearch(xMenu).findElement("menu/menu[@name='" + submenuName + "']");
	    if (subMenu == null) {
	        subMenu = xMenu.addChild("menu");
	        subMenu.addAttribute("name", submenuName);
	    }        
        XmlElement xItem = subMenu.addChild("item");
        xItem.addAttribute("name", name);
        xItem.addAttribute("command", command.replace(' ', '-'));
	}
}
