/*
 * Gives the Tools menu a dialog for testing a regular expression against two sample strings.
 * testRegExp reads the expression and both samples from the form, checks each sample, writes the
 * outcomes into the passA and passB fields and loads the data back into the form so they appear.
 */
package org.belnofen.stone.soup.xapp.plugins;

import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;

public class RegExpPlugin extends XappPlugin
	{

	public RegExpPlugin(String pluginFileName, XmlElement definition)
		{
		super(pluginFileName,definition);
		buildForm();
		}

	public void initialise()
		{
		// Nothing yet
		}

	public XmlElement getMenu()
		{
		XmlElement xMenu = XappMenuFactory.getMenuDefinition("Tools");
		XappMenuFactory.addMenuItem(xMenu, "Test Regular Expression", "showRegExp");
		return xMenu;
		}
	
	public XmlElement getActions()
		{
		XmlElement xActions = XappPluginFactory.getActionsDefinition();
		XappPluginFactory.addAction(this, xActions, "showRegExp");
		XappPluginFactory.addAction(this, xActions, "testRegExp");
		return xActions;
		}
	
	public XmlElement getData()
		{
		return form.getData();
		}
	
	public void setData(XmlElement data)
		{
		form.setData(data);
		}
	
	public void showRegExp()
		{
		frame.show();
		}
	
	public void testRegExp()
		{
		XmlElement data = form.getData();
		String testA = data.getElementByName("testA").getValue();
		String testB = data.getElementByName("testB").getValue();
		String expression = data.getElementByName("expression").getValue();
		// String.matches needs the whole string to match: "a+" passes "aaa" but fails "aab". A
		// malformed expression throws PatternSyntaxException before either result is written.
		boolean passA = testA.matches(expression);
		boolean passB = testB.matches(expression);
		// Concatenating with "" turns each boolean into the text "true" or "false".
		data.getElementByName("passA").setValue("" + passA, 0);
		data.getElementByName("passB").setValue("" + passB, 0);
		form.setData(data);
		}
	
	}
