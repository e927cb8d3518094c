package org.belnofen.stone.soup.xapp.application.dfml.compiler;

import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Plugin that contributes no menu and no actions; initialise and compile do nothing.
 */
public class DfmlCompilerPlugin extends XappPlugin {

	public DfmlCompilerPlugin(String pluginFileName, XmlElement definition)
	{
		super(pluginFileName, definition);
	}

	public void initialise()
	{
		
	}

	public XmlElement getMenu()
	{
		return null;
	}

	public XmlElement getActions()
	{
		return null;
	}

	public void compile()
	{
	}

}
