/*
 * Lists every XForm held in the application's component store and shows the one the user picks
 * inside a single frame. The no-argument showForm collects the forms, sorts their names, asks for
 * a choice and passes it on as args[1] to showForm(String[]). That method looks the form up again
 * by name and places it in the frame, which is built on the first showing and reused afterwards.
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
	
	public FormsViewer(String pluginFileName,
			XmlElement definition)
	{
		super(pluginFileName, definition);
	}

	public void initialise()
	{
	}

	public XmlElement getMenu()
	{
		XmlElement xMenu = XappMenuFactory.getMenuDefinition("View");
		XappMenuFactory.addMenuItem(xMenu, "Show Form", "showForm");
		return xMenu;
	}

	public XmlElement getActions()
	{
		XmlElement xActions = XappPluginFactory.getActionsDefinition();
		XappPluginFactory.addAction(this, xActions, "showForm");
		return xActions;
	}
	
	public void showForm()
	{
		XappComponent[] components = XappRootApplication.getComponentStore().getXappComponents();
		Hashtable forms = new Hashtable();
		Vector formNames = new Vector();
		for (int loop=0; loop<components.length; loop++)
		{
			if (components[loop] instanceof XForm)
			{
				formNames.addElement(components[loop].getName());
				forms.put(components[loop].getName(), components[loop]);
			}
		}
		String[] formArray = StringArrayHelper.vectorToStringArray(formNames);
		// With no forms there is nothing to offer, and formArray[0] below would fail on an empty
		// array.
		if (formArray.length == 0)
		{
			return;
		}
		StringArrayHelper.sort(formArray, 1);
		String formName = XappRootApplication.askForSelection("Show Form", "Forms", formArray, formArray[0]);
		if (formName == null)
		{
			return;
		}
		// The empty first entry fills the slot the array form skips, so the chosen name sits at
		// index 1, where it is read.
		showForm(new String[]{"", formName});

	}

	public void showForm(String[] args)
	{
		String formName = args[1];
		XForm form = (XForm)XappRootApplication.getComponentStore().getXappComponent(formName);
		if (frame == null)
		{
			// The frame is built once, from the first form's name; later calls only swap the
			// component shown in it.
			frame = XappRootApplication.getComponentFactory().buildXappFrame(formName);
		}
		frame.setComponent(form);
		frame.show();
	}
	
	public void hideForm()
	{
		frame.hide();
		
	}
	
}
