package org.belnofen.stone.soup.xapp.application.dfml.compiler;

import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Plugin whose Tools menu item compiles the .dfml document its definition names, as
 * plugin.dfml.compiler.DfmlCompilerPlugin does; initialise does nothing.
 */
public class DfmlCompilerPlugin extends org.belnofen.stone.soup.xapp.plugin.dfml.compiler.DfmlCompilerPlugin {

	public DfmlCompilerPlugin(String pluginFileName, XmlElement definition)
	{
		super(pluginFileName, definition);
	}

	public void initialise()
	{
		
	}

}
