package org.belnofen.stone.soup.xapp.plugin.manager;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JFrame;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.containers.XappFrame;
import org.belnofen.stone.soup.xapp.filebrowser.XappFileBrowser;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlCloner;

/**
 * PluginEditor<BR>A template class for building plugin editors. Provides
 * functionality to help with showing forms from xml within collections of plugins.
 *
 */

abstract public class PluginEditor implements XappReceiver
{
	private Hashtable forms;
	private XappPlugin plugin;
	private Hashtable frames = new Hashtable();
	
	/**
	 * Each child of xForms is stored under its "name" attribute. A later child with the same name
	 * replaces the earlier one.
	 */
	public PluginEditor(XmlElement xForms, XappPlugin plugin)
	{
		this.plugin = plugin;
		forms = new Hashtable();
		for (int loop=0; loop<xForms.getElementCount(); loop++)
		{
			forms.put(xForms.getElementByIndex(loop).getAttributeValueByName("name"), xForms.getElementByIndex(loop));
		}
	}
	
	public XmlElement getFormDefinition(String formName)
	{
		XmlElement form = (XmlElement)forms.get(formName);
		form = XmlCloner.getClone(form);
		return form;
	}
	
	/**
	 * Set up and return a component if you want to set data into it before showing it
	 * @param formName
	 * @return
	 */
	public XForm getForm(String formName)
	{
		XForm xForm = XappRootApplication.getComponentFactory().buildForm(getFormDefinition(formName));
		return xForm;
		
	}
	
	public void showForm(String title, XForm xForm)
	{
		// Frames are keyed by xForm.getName(). hideForm and getFormData look them up by that name,
		// and each frame is built once and reused.
		XappFrame frame = (XappFrame)frames.get(xForm.getName());
		if (frame == null)
		{
			frame = XappRootApplication.getComponentFactory().buildFrame();
			frames.put(xForm.getName(), frame);
		}
		frame.setTitle(title);
		frame.setComponent(xForm);
		frame.show();
		xForm.addReceiver(this);
	}

	public void hideForm(String formName)
	{
		XappFrame frame = (XappFrame)frames.get(formName);
		if (frame != null)
		{
			frame.hide();
		}
	}

	public XmlElement getFormData(String formName)
	{
		JFrame frame = (JFrame)frames.get(formName);
		if (frame != null)
		{
			// Expects the form to be the first component in the frame's content pane. A form that
			// was never shown gives null.
			return ((XForm)frame.getContentPane().getComponent(0)).getData();
		}
		return null;
	}

	public XappPlugin getPlugin()
	{
		return plugin;
	}
	
	/**
	 * Save the plugin to the original plugin file name. This is taken from the plugin.
	 *
	 */
	public void save()
	{
		// Overwrite the loaded plugin with the new XML file.
		FileHelper.buildFile(plugin.getPluginFileName(), plugin.getDefinition().toXml(), true, "Changed at "+new Date().toString());
		// Reload the plugin
		XappRootApplication.removePlugin(plugin);
		// The old instance is removed before the file is loaded again. The field then refers to
		// the newly loaded plugin, which getPlugin returns from then on.
		plugin = XappRootApplication.loadPlugin(new File(plugin.getPluginFileName()));
	}
	
	/**
	 * Allow the user to choose a location for the plugin and then save it there.
	 *
	 */
	public void saveAs()
	{
		XappFileBrowser browser = XappRootApplication.getComponentFactory().buildFileBrowser(" plugin", "Xapp Plugin", "plugin");
		// Offers the current file name, without its directory, as the default.
		String file = browser.getSaveAsFile(new File(plugin.getPluginFileName()).getName());
		// A null result means the user cancelled, and the plugin keeps its old file name.
		if (file != null)
		{
			// This must be set before save, because save writes to and reloads from
			// getPluginFileName().
			plugin.setPluginFileName(file);
			save();
		}
	}
	
}
