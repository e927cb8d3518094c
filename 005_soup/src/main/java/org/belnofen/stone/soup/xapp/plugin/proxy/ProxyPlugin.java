/*
 * Adds a "Settings > Proxy Settings" menu item that shows the plugin's form, and a setProxy action
 * that copies the form's useProxy, host and port values into JVM system properties and then hides
 * the frame. setData loads the given data into the form and applies it through setProxy at once,
 * so the settings take effect without the dialog being opened.
 */
package org.belnofen.stone.soup.xapp.plugin.proxy;

import java.util.Properties;

import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;

public class ProxyPlugin extends XappPlugin
  {
  public ProxyPlugin(String pluginFileName,XmlElement definition)
    {
    super(pluginFileName,definition);
    buildForm();
    }

  public void initialise()
    {
    }

  public XmlElement getMenu()
    {
    XmlElement xMenu=XappMenuFactory.getMenuDefinition("Settings");
    XappMenuFactory.addMenuItem(xMenu,"Proxy Settings","showSetProxy");
    return xMenu;
    }

  public XmlElement getActions()
    {
    XmlElement xActions=XappPluginFactory.getActionsDefinition();
    XappPluginFactory.addAction(this,xActions,"showSetProxy");
    XappPluginFactory.addAction(this,xActions,"setProxy");
    return xActions;
    }

  public XmlElement getData()
    {
    return form.getData();
    }

  public void setData(XmlElement data)
    {
    // A null argument is ignored, leaving both the form and the system properties unchanged.
    if(data!=null)
      {
      form.setData(data);
      setProxy();
      }
    }

  public void showSetProxy()
    {
    frame.show();
    }

  public void setProxy()
    {
    XmlElement data=getData();
    Properties systemSettings=System.getProperties();
    // Only the exact text "true" turns the proxy on; any other value, "TRUE" included, takes the
    // else branch.
    if(data.getElementByName("useProxy").getValue().equals("true"))
      {
      systemSettings.put("proxySet","true");
      systemSettings.put("proxyHost",data.getElementByName("host").getValue());
      systemSettings.put("proxyPort",data.getElementByName("port").getValue());
      }
    else
      {
      // Only proxySet changes here; proxyHost and proxyPort keep whatever values they had before.
      systemSettings.put("proxySet","false");
      }
    frame.hide();
    }
  }
