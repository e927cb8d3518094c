/*
 * Loads plugins from XML files and builds plugin action XML. buildPlugin parses the file and reads
 * its "class" attribute. It loads that class and calls the constructor that takes the file's
 * absolute path and the parsed root element. The action helpers produce the same layout as the
 * adapter factory, but each action carries a "plugin" attribute holding the plugin's alias.
 */
package org.belnofen.stone.soup.xapp.factories;

import java.io.File;

import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

/**
 * Factory for building plugin xml and loading plugins.
 * <p>
 */
public class XappPluginFactory {
	
	/**
	 * Caches for the two constructor parameter types, filled the first time buildPlugin looks up a
	 * constructor.
	 */
	static Class stringClassCache = null;
	static Class xmlElementClassCache = null;

	public static XappPlugin buildPlugin(File pluginFile) {

		XmlElement xPlugin = XmlLoader.load(pluginFile.getAbsolutePath());
		String className = xPlugin.getAttributeValueByName("class");
		String pluginName = xPlugin.getAttributeValueByName("name");

		XappPlugin plugin = null;

		try {
			Class pluginClass = Class.forName(className);
			plugin = (XappPlugin)pluginClass.getConstructor(new Class[]{(stringClassCache!= null? stringClassCache : (stringClassCache = String.class)),(xmlElementClassCache!= null? xmlElementClassCache : (xmlElementClassCache = XmlElement.class))}).newInstance(new Object[]{pluginFile.getAbsolutePath(),xPlugin});
		} catch (Exception e) {
		
			// Any failure, from an unknown class name to a missing constructor or one that throws,
			// is shown through the root application, and null is returned.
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
		xAction.addAttribute("name",name);
		xAction.addAttribute("plugin",plugin.getAlias());
	}

	public static void addAction(XappPlugin plugin, XmlElement xActions, String name, String method) {

		XmlElement xAction = xActions.addChild("action");
		xAction.addAttribute("name",name);
		xAction.addAttribute("method",method);
		xAction.addAttribute("plugin",plugin.getAlias());
	}
}
