/*
 * Base class for editors of a plugin's XML definition. It stores the plugin, a table of form
 * definitions keyed by each element's name attribute, and one frame per form name. A form is built
 * from a clone of its stored definition and shown in a frame that is created once and reused, and
 * the editor registers as a receiver on each form it shows. save writes the definition back to the
 * plugin file, removes the plugin from the root application and loads it again from that file.
 */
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

public abstract class PluginEditor implements XappReceiver
{
	private Hashtable frames;
	private Hashtable forms;
	private XappPlugin plugin;

	public PluginEditor(
		XmlElement xForms,
		XappPlugin plugin)
	{
		frames = new Hashtable();

		this.plugin = plugin;
		forms = new Hashtable();
		for (int loop = 0; loop < xForms.getElementCount(); loop++)
		{
			// If two definitions share a name, the later one replaces the earlier in the table.
			forms.put(xForms.getElementByIndex(loop).getAttributeValueByName("name"),xForms.getElementByIndex(loop));
		}
	}

	public XmlElement getFormDefinition(
		String formName)
	{
		XmlElement form = (XmlElement)forms.get(formName);
		form = XmlCloner.getClone(form);
		return form;
	}

	public XForm getForm(
		String formName)
	{
		XForm xForm = XappRootApplication.getComponentFactory().buildForm(getFormDefinition(formName));
		return xForm;
	}

	public void showForm(
		XForm xForm)
	{
		XappFrame frame = (XappFrame)frames.get(xForm.getName());
		if (frame == null)
		{
			frame = XappRootApplication.getComponentFactory().buildFrame();
			frames.put(xForm.getName(),frame);
		}

		frame.setComponent(xForm);
		frame.show();
		xForm.addReceiver(this);
	}

	public void hideForm(
		String formName)
	{
		XappFrame frame = (XappFrame)frames.get(formName);
		if (frame != null)
		{
			frame.hide();
		}
	}

	public XmlElement getFormData(
		String formName)
	{
		// A form that was never shown has no frame and yields null. Otherwise the stored frame
		// must be a JFrame whose content pane holds the XForm as its first component.
		JFrame frame = (JFrame)frames.get(formName);
		if (frame != null)
		{
			return ((XForm)frame.getContentPane().getComponent(0)).getData();
		}
		return null;
	}

	public XappPlugin getPlugin()
	{
		return plugin;
	}

	public void save()
	{
		FileHelper.buildFile(plugin.getPluginFileName(),plugin.getDefinition().toXml(),true,"Changed at "+new Date().toString());
		// The old plugin is removed before the file is loaded again, and the field then holds the
		// reloaded instance, so later getPlugin and save calls use the plugin read back from disk.
		XappRootApplication.removePlugin(plugin);
		plugin = XappRootApplication.loadPlugin(new File(plugin.getPluginFileName()));
	}

	public void saveAs()
	{
		XappFileBrowser browser=XappRootApplication.getComponentFactory().buildFileBrowser(" plugin","Xapp Plugin","plugin");
		// The current file's base name is offered as the default; a null result means nothing is
		// saved and the file name stays unchanged.
		String file = browser.getSaveAsFile(new File(plugin.getPluginFileName()).getName());
		if (file != null)
		{
			// The file name is changed first so that save writes to and reloads from the new file.
			plugin.setPluginFileName(file);
			save();
		}
	}
}
