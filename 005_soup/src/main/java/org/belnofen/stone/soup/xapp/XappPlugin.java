/*
 * Base for plugins described by an XML definition: the alias comes from its name attribute and the
 * persistence file is the plugin file name plus .data. buildForm makes a frame and a form through
 * the current component factory and registers the plugin as the form's receiver, so form messages
 * reach receiveXappData, which either copies the form data into the plugin or passes the message
 * on to one downstream receiver.
 */
package org.belnofen.stone.soup.xapp;

import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.containers.XappFrame;
import org.belnofen.stone.soup.xml.XmlElement;

public abstract class XappPlugin implements XappPersister, XappSender,XappReceiver
{

	private String						alias;
	private XmlElement								definition;
	public XappFrame							frame;
	public XForm									form;
	public String formUpdateAction;
	private XappReceiver receiver;
	private String pluginFileName;
	private String pluginPersistanceFileName;
	private XmlElement data;

	public XappPlugin(String pluginFileName,XmlElement definition)
	{
		this.definition = definition;
		alias = definition.getAttributeValueByName("name");
		this.pluginFileName = pluginFileName;
		// Computed once here, so setPluginFileName later leaves it unchanged.
		pluginPersistanceFileName = pluginFileName+".data";
	}

	public String getAlias()
	{
		return alias;
	}

	public XmlElement getDefinition()
	{
		return definition;
	}

	public void buildForm(XmlElement xForm)
	{
		frame = XappRootApplication.getComponentFactory().buildFrame();
		frame.setTitle(getAlias());
		form = XappRootApplication.getComponentFactory().buildForm(xForm,new XappComponentStore());
		frame.setComponent(form);
		form.addReceiver(this);
	}

	public void buildForm()
	{
		buildForm(getDefinition().getElementByName("form"));
	}

	public String getPluginFileName()
	{
		return pluginFileName;
	}

	public abstract void initialise();

	public String getPersistanceFile()
	{
		return pluginPersistanceFileName;
	}

	public void addReceiver(XappReceiver receiver)
	{
		// Only one receiver is held; a later call replaces the earlier one.
		this.receiver = receiver;
	}

  public void removeReceiver(XappReceiver receiver)
  {
    // Clears the slot whatever receiver is passed.
    this.receiver = null;
  }

	public XmlElement getData()
	{
		return data;
	}

	public void setData(XmlElement data)
	{
		this.data = data;
	}

	public long receiveXappData(XmlElement data)
	{
		if (data.getName().equals("action"))
		{
			// An action whose first child is named like formUpdateAction is consumed here; while
			// formUpdateAction is null no action matches and every message goes on to the
			// receiver, if any.
			if (data.getElementByIndex(0).getName().equals(formUpdateAction))
			{
				update();
				return -1;
			}
		}
    if (receiver!=null)
    {
      return receiver.receiveXappData(data);
    }
    return -1;
	}

  public void update()
  {
		// Reads form, which buildForm sets.
		setData(form.getData());
  }

	public void setPluginFileName(String pluginFileName)
	{
		this.pluginFileName = pluginFileName;
	}
	
	public abstract XmlElement getMenu();
	
	public abstract XmlElement getActions();

	public String getFormUpdateAction()
	{
		return formUpdateAction;
	}

	public void setFormUpdateAction(String formUpdateAction)
	{
		this.formUpdateAction = formUpdateAction;
	}

}
