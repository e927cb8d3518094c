/*
 * Declares a plugin with no menu and no actions: getMenu and getActions return null, and
 * initialise and compile do nothing.
 */
package org.belnofen.stone.soup.xapp.plugin.dfml.compiler;

import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xml.XmlElement;

public class DfmlCompilerPlugin extends XappPlugin
{
	public DfmlCompilerPlugin(
		String pluginFileName,
		XmlElement definition)
	{
		super(pluginFileName,definition);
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
