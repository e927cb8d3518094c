/*
 * Edits network proxy settings in a form and copies them into the JVM system properties. The
 * Settings menu opens the form through showSetProxy. setProxy reads the form back, writes the
 * proxy properties and hides the frame. setData runs setProxy straight after loading data, so
 * stored values take effect without the user opening the form.
 */
package org.belnofen.stone.soup.xapp.plugins;

import java.util.Properties;

import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;

public class ProxyPlugin extends XappPlugin
{
    public ProxyPlugin (String pluginFileName, XmlElement pluginDefinition)
    {
        super (pluginFileName, pluginDefinition);
        buildForm ();
    }

    public void initialise ()
    {}

    public XmlElement getMenu ()
    {
        XmlElement menu = XappMenuFactory.getMenuDefinition ("Settings");
        XappMenuFactory.addMenuItem (menu, "Proxy Settings", "showSetProxy");
        return (menu);
    }

    public XmlElement getActions ()
    {
        XmlElement actions = XappPluginFactory.getActionsDefinition ();
        XappPluginFactory.addAction (this, actions, "showSetProxy");
        XappPluginFactory.addAction (this, actions, "setProxy");
        return (actions);
    }

    public XmlElement getData ()
    {
        return (form.getData ());
    }

    public void setData (XmlElement data)
    {
        // Null data leaves both the form and the system properties untouched.
        if (data != null)
        {   
            form.setData (data);
            setProxy ();
        }
    }

    public void showSetProxy ()
    {
        frame.show ();
    }

    public void setProxy ()
    {
        XmlElement data = getData ();
        Properties systemSettings = System.getProperties ();
        // Only the exact text true turns the proxy on. Any other value changes only proxySet, so
        // proxyHost and proxyPort set earlier stay in the properties.
        if (data.getElementByName ("useProxy").getValue ().equals ("true"))
        {
            systemSettings.put ("proxySet", "true");
            systemSettings.put ("proxyHost", data.getElementByName ("host").getValue ());
            systemSettings.put ("proxyPort", data.getElementByName ("port").getValue ());
        }
        else
        {
            systemSettings.put ("proxySet", "false");
        }
        frame.hide ();
    }
}
