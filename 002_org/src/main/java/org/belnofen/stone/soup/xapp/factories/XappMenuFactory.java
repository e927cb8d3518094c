/*
 * Builds menu XML. getMenuDefinition creates a named "menu" element, and addMenuItem appends
 * "item" children to it. addSubMenuItem puts items under a nested "menu" that it finds by name or
 * creates. In each item's command, spaces become hyphens, so "Open File" is stored as "Open-File".
 */
package org.belnofen.stone.soup.xapp.factories;

import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

/**
 * Factory for building menu xml.
 * <p>
 */
public class XappMenuFactory {
	
	public static XmlElement getMenuDefinition(String menuName) {
		
		XmlElement xMenu = new XmlElement("menu");
		xMenu.addAttribute("name",menuName);
		return xMenu;
	}

	public static void addMenuItem(XmlElement xMenu, String name, String command) {

		XmlElement xItem = xMenu.addChild("item");
		xItem.addAttribute("name",name);
		xItem.addAttribute("command",command.replace(' ','-'));
	}

	public static void addSubMenuItem(XmlElement xMenu, String submenuName, String name, String command) {

		XmlElement subMenu = new XmlPathSearch(xMenu).findElement(new StringBuffer("menu/menu[@name='").append(submenuName).append("']").toString());
	
		// When the path search returns null, a new named submenu is appended. Later calls with the
		// same name can then add to that submenu.
		if (subMenu == null) {
			subMenu = xMenu.addChild("menu");
			subMenu.addAttribute("name",submenuName);
		}
		
		XmlElement xItem = subMenu.addChild("item");
		xItem.addAttribute("name",name);
		xItem.addAttribute("command",command.replace(' ','-'));
	}
}
