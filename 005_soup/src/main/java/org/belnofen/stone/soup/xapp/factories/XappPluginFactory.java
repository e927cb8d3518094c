/*
 * Loads a plugin from its XML description file and builds action definitions tied to a plugin.
 * buildPlugin reads the file, takes the class name from the root's class attribute and
 * instantiates that class reflectively. addAction appends action elements that name the plugin by
 * its alias.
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
			// The class must implement XappPlugin and have a public constructor taking the file's
			// absolute path and the parsed root element; otherwise the lookup or the cast throws.
			plugin = (XappPlugin) Class.forName(className).getConstructor(String.class, XmlElement.class).newInstance(pluginFile.getAbsolutePath(),xPlugin);
		}
		catch (Exception e) {
			// Any failure, such as a missing class or constructor, is shown to the user and null
			// is returned, so callers must check the result for null.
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
