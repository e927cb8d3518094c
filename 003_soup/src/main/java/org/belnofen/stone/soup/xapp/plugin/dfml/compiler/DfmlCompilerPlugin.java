package org.belnofen.stone.soup.xapp.plugin.dfml.compiler;

import org.belnofen.stone.soup.dfml.DfmlCompiler;
import org.belnofen.stone.soup.dfml.DfmlParser;
import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Plugin with no initialisation; its Tools menu item compiles the .dfml document its definition
 * names.
 */
public class DfmlCompilerPlugin extends XappPlugin
{

	public DfmlCompilerPlugin(String pluginFileName,
			XmlElement definition)
	{
		super(pluginFileName, definition);
	}

	public void initialise()
	{
	}

	public XmlElement getMenu()
	{
		XmlElement xMenu = XappMenuFactory.getMenuDefinition("Tools");
		XappMenuFactory.addMenuItem(xMenu, "Compile DFML", "compile");
		return xMenu;
	}

	public XmlElement getActions()
	{
		XmlElement xActions = XappPluginFactory.getActionsDefinition();
		XappPluginFactory.addAction(this, xActions, "compile");
		return xActions;
	}

	/**
	 * Compiles the .dfml file the definition names in "source" into the Java class "class" of
	 * package "package", writing its template, controller interface and stub into the folder
	 * "target". Relative paths are taken from the application's folder.
	 */
	public void compile() throws Exception
	{
		String file = XappRootApplication.getRoot().resolveFileName(getDefinition().getElementByName("source").getValue());
		String targetPath = XappRootApplication.getRoot().resolveFileName(getDefinition().getElementByName("target").getValue());
		String packageName = getDefinition().getElementByName("package").getValue();
		String className = getDefinition().getElementByName("class").getValue();

		XmlElement doc = DfmlParser.parse(FileHelper.readFile(file));
		new DfmlCompiler(true, true, true).compile(doc, packageName, className, targetPath + "/", file);
	}

}
