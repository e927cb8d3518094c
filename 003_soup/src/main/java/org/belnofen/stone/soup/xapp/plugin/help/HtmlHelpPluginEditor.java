package org.belnofen.stone.soup.xapp.plugin.help;

import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.plugin.manager.PluginEditor;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Editor class for the HtmlHelpPlugin. There is nothing to edit for this plugin so no implementation
 * of the methods are declared here.
 *
 */
public class HtmlHelpPluginEditor extends PluginEditor
{

	public HtmlHelpPluginEditor(XmlElement xForms, XappPlugin plugin)
	{
		// PluginEditor indexes the children of xForms by their "name" attribute.
		super(xForms, plugin);
	}

	public long receiveXappData(XmlElement data)
	{
		// Incoming data is ignored and the result is always 0.
		return 0;
	}

}
