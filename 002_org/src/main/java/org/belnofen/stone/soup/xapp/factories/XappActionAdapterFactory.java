/*
 * Builds an "actions" element and appends "action" children, each holding a name and the adapter's
 * alias. Callers create the container with getActionsDefinition, then add entries to it.
 */
package org.belnofen.stone.soup.xapp.factories;

import org.belnofen.stone.soup.xapp.XappActionAdapter;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Factory for building actions xml.
 * <p>
 */
public class XappActionAdapterFactory {
	
	public static void addAction(XappActionAdapter adapter, XmlElement xActions, String name) {

		XmlElement xAction = xActions.addChild("action");
		xAction.addAttribute("name",name);
		xAction.addAttribute("adapter",adapter.getAlias());
	}

	/**
	 * Same as the three-argument form, but also stores the method to invoke in a "method"
	 * attribute.
	 */
	public static void addAction(XappActionAdapter adapter, XmlElement xActions, String name, String method) {

		XmlElement xAction = xActions.addChild("action");
		xAction.addAttribute("name",name);
		xAction.addAttribute("method",method);
		xAction.addAttribute("adapter",adapter.getAlias());
	}

	public static XmlElement getActionsDefinition() {
	
		XmlElement xActions = new XmlElement("actions");
		return xActions;
	}
}
