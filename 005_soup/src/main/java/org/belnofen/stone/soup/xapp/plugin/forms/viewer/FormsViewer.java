/*
 * Adds a "Show Form" item to the View menu, bound to the showForm action. showForm collects every
 * XForm in the root application's component store, asks the user to pick one by name from a sorted
 * list, and shows the chosen form in a frame. The frame is built once, on the first pick, and
 * reused afterwards, so each later pick only swaps the component it shows.
 */
package org.belnofen.stone.soup.xapp.plugin.forms.viewer;

import java.util.Hashtable;
import java.util.Vector;

import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;

public class FormsViewer extends XappPlugin
{
	public FormsViewer(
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
		XmlElement xMenu = XappMenuFactory.getMenuDefinition("View");
		XappMenuFactory.addMenuItem(xMenu,"Show Form","showForm");
		return xMenu;
	}

	public XmlElement getActions()
	{
		XmlElement xActions = XappPluginFactory.getActionsDefinition();
		XappPluginFactory.addAction(this,xActions,"showForm");
		return xActions;
	}

	public void showForm()
	{
		XappComponent[] components = XappRootApplication.getComponentStore().getXappComponents();
		// forms maps each form name to its component so the chosen name can be turned back into
		// the form, while formNames keeps the list offered to the user.
		Hashtable forms = new Hashtable();
		Vector formNames = new Vector();
		for (int loop = 0; loop < components.length; loop++)
		{
			if (components[loop] instanceof XForm)
			{
				formNames.addElement(components[loop].getName());
				// With duplicate names, formNames lists the name twice but the table keeps only
				// the last form put under it, so either entry shows that last form.
				forms.put(components[loop].getName(),components[loop]);
			}
		}
		String[] formArray = StringArrayHelper.vectorToStringArray(formNames);
		// With no forms in the store, nothing is asked or shown.
		if (formArray.length == 0) return;
		StringArrayHelper.sort(formArray,1);

		// The first name of the sorted list is offered as the default selection.
		String formName = XappRootApplication.askForSelection("Show Form","Forms",formArray,formArray[0]);
		if (formName == null) return;

		XForm form = (XForm)forms.get(formName);
		// The frame is created with the name of the first form chosen and kept for every later
		// call.
		if (frame == null)
		{
			frame = XappRootApplication.getComponentFactory().buildXappFrame(formName);
		}
		frame.setComponent(form);
		frame.show();
	}
}
