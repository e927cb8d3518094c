/*
 * Loads plugin descriptors and builds XML action lists for plugins. A descriptor file is parsed
 * into an XML element, and its class attribute names the plugin class, which is created by
 * reflection. Actions are child elements of an actions root; each records its name, an optional
 * method and the alias of the plugin that owns it.
 */
package org.belnofen.stone.soup.xapp.factories;

import java.io.File;

import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

public class XappPluginFactory {

	public static XappPlugin buildPlugin(File pluginFile) {
		XmlElement xPlugin = XmlLoader.load(pluginFile.getAbsolutePath());
		String className = xPlugin.getAttributeValueByName("class");
		String alias = xPlugin.getAttributeValueByName("name");
		XappPlugin plugin = null;
		try {
			// The plugin class must have a public constructor taking the descriptor's absolute
			// path and its parsed root element, in that order.
			plugin = (XappPlugin) Class.forName(className).getConstructor(new Class[] { String.class, XmlElement.class }).newInstance(
					new Object[] { pluginFile.getAbsolutePath(), xPlugin });
		} catch (Exception e) {
			// Any failure, such as an unknown class or a missing constructor, is displayed and the
			// method returns null.
			XappRootApplication.displayException(e);
		}
		return plugin;
	}

	public static XmlElement getActionsDefinition() {
		XmlElement xActions = new XmlElement("actions");
		return xActions;
	}

	public static void addAction(XappPlugin plugin, XmlElement xActions, String name) {
		XmlElement xAction = xActions.addChild("action");
		xAction.addAttribute("name", name);
		xAction.addAttribute("plugin", plugin.getAlias());
	}

	public static void addAction(XappPlugin plugin, XmlElement xActions, String name, String method) {
		XmlElement xAction = xActions.addChild("action");
		xAction.addAttribute("name", name);
		xAction.addAttribute("method", method);
		xAction.addAttribute("plugin", plugin.getAlias());
	}
}
