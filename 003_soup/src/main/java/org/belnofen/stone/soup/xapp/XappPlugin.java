package org.belnofen.stone.soup.xapp;

import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.containers.XappFrame;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A plugin is a piece of Java code that can be loaded and saved.
 * The plugin can be called by the xapp application using standard xapp java
 * so the plugin can dispay things to the user, but it has no standard
 * interface so if this is needed by internal access
 * (like in a text editor) it must have an XappPlugin interface.
 * 
 * It must also have a way of persisting its data back to the database.
 */
public abstract class XappPlugin implements XappPersister, XappSender, XappReceiver
{
    private String alias;
    private XmlElement definition;
    private String pluginFileName;
    private String pluginPersistanceFileName;
    private XmlElement data;
    private XappReceiver receiver;
    public XappFrame frame;
    public XForm form;
    public String formUpdateAction;
    
    public XappPlugin(String pluginFileName,XmlElement definition)
    {
        this.definition = definition;
        // definition must be non-null, and its "name" attribute becomes the alias.
        this.alias = definition.getAttributeValueByName("name");
        this.pluginFileName = pluginFileName;
        // For example, "notes.xml" is stored as "notes.xml.data". This is fixed here;
        // setPluginFileName does not change it.
        this.pluginPersistanceFileName = pluginFileName+".data";
    }
    
    public String getAlias()
    {
        return alias;
    }

    public XmlElement getDefinition()
    {
        return definition;
    }
    
    public void buildForm(XmlElement formDefinition)
    {
        frame = XappRootApplication.getComponentFactory().buildFrame();
        frame.setTitle(getAlias());
        form = XappRootApplication.getComponentFactory().buildForm(formDefinition,new XappComponentStore());
        frame.setComponent(form);
        
        // Form actions come back through receiveXappData, where the update action is caught.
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
        // Holds one receiver only: adding replaces the previous one, and removeReceiver clears it
        // whatever is passed.
        this.receiver = receiver;
    }

    public void removeReceiver(XappReceiver receiver)
    {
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

    public long receiveXappData(XmlElement element)
    {
        if(element.getName().equals("action"))
        {
            // An action whose first child is named formUpdateAction copies the form data into data
            // and is not forwarded. The element needs at least one child.
            if(element.getElementByIndex(0).getName().equals(formUpdateAction))
            {
                update();
                return -1;
            }
        }
        
        if(receiver!=null)
            return receiver.receiveXappData(element);
        
        return -1;
    }
    
    public void update()
    {
        // Needs buildForm to have run first, because form is null until then.
        setData(form.getData());
    }

    public void setPluginFileName(String pluginFileName)
    {
        this.pluginFileName = pluginFileName;
    }

    public String getFormUpdateAction()
    {
        return formUpdateAction;
    }

    public void setFormUpdateAction(String formUpdateAction)
    {
        this.formUpdateAction = formUpdateAction;
    }
    
    public abstract XmlElement getMenu();

    public abstract XmlElement getActions();
}
