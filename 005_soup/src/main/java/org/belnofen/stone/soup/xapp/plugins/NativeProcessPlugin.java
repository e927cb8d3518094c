/*
 * Adds "Add Process" to the Process menu, which asks for a name and puts a new form into a tab of
 * that name. The tabs container and the form layout both come from the plugin definition, from its
 * "tabs" and "form" elements. Unlike the dialog plugins, it builds no form of its own in the
 * constructor and has no getData or setData.
 */
package org.belnofen.stone.soup.xapp.plugins;

import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.containers.tabs.XappTab;
import org.belnofen.stone.soup.xapp.containers.tabs.XappTabs;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlCloner;

public class NativeProcessPlugin extends XappPlugin
	{

	public NativeProcessPlugin(String fileName, XmlElement definition)
		{
		super(fileName,definition);
		}

	public void initialise()
		{
		// Nothing yet
		}

	public XmlElement getMenu()
		{
		XmlElement xMenu = XappMenuFactory.getMenuDefinition("Process");
		XappMenuFactory.addMenuItem(xMenu, "Add Process", "addProcessTable");
		return xMenu;
		}
	
	public XmlElement getActions()
		{
		XmlElement xActions = XappPluginFactory.getActionsDefinition();
		XappPluginFactory.addAction(this, xActions, "addProcessTable");
		return xActions;
		}

	public void addProcessTable()
		{
		String name = XappRootApplication.askForValue("Process Name", "");
		// A cancelled prompt (null) or an empty name returns before any component is looked up or
		// built.
		if (name == null || name.length() == 0)
			return;
		String tabsName = getDefinition().getElementByName("tabs").getValue();
		XappTabs tabs = (XappTabs)XappRootApplication.getComponent(tabsName);
		// The form definition is cloned, so each new table is built from its own copy rather than
		// from the definition element every call shares.
		XmlElement xForm = XmlCloner.getClone(getDefinition().getElementByName("form"));
		XappTab tab = tabs.getTab(name);
		XForm table = XappRootApplication.getComponentFactory().buildForm(xForm, XappRootApplication.getComponentStore());
		// The new form is added to the tab under the same name the user typed.
		tab.add(name, table);
		}
	}
