/*
 * Adds a Process menu entry that creates a named tab holding a form built from the plugin's own
 * definition. The definition must supply a tabs element naming the tabs component and a form
 * element describing the form. Each time the user confirms a name, the form description is cloned,
 * built through the root application's component factory with its component store, and added to
 * the tab for that name.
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
    public NativeProcessPlugin (String fileName,XmlElement definition)
    {
        super (fileName,definition);
    }

    public void initialise ()
    {
    }

    public XmlElement getMenu ()
    {
        XmlElement menu = XappMenuFactory.getMenuDefinition ("Process");
        XappMenuFactory.addMenuItem (menu,"Add Process","addProcess");
        return (menu);
    }

    public XmlElement getActions ()
    {
        XmlElement actions = XappPluginFactory.getActionsDefinition ();
        // The action name addProcess, used by the menu item, is registered together with the
        // method name addProcessTable.
        XappPluginFactory.addAction (this,actions,"addProcess","addProcessTable");
        return (actions);
    }

    public void addProcessTable ()
    {
        String name = XappRootApplication.askForValue ("Process Name","");
        // A null or empty answer from the prompt ends the call without touching the tabs.
        if (name != null && name.length () != 0)
        {
            String tabsName = getDefinition ().getElementByName ("tabs").getValue ();
            XappTabs tabs = (XappTabs) XappRootApplication.getComponent (tabsName);

            // each process gets its own copy of the form definition
            XmlElement tabing = XmlCloner.getClone (getDefinition ().getElementByName ("form"));
            XappTab tab = tabs.getTab (name);     
            XForm table = XappRootApplication.getComponentFactory ().buildForm
                                                                                (tabing,XappRootApplication.getComponentStore ());
            tab.add (name,table);                                                
            return;
        }
    }
}
