/*
 * Keeps the Java proxy settings in a form reached from the Settings menu. setProxy copies the
 * form's useProxy, host and port fields into the JVM system properties proxySet, proxyHost and
 * proxyPort, then hides the frame. setData also calls setProxy, so restored settings take effect
 * without the dialog being opened.
 */
package org.belnofen.stone.soup.xapp.plugins;

import java.util.Properties;

import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;

public class ProxyPlugin extends XappPlugin
	{
	public ProxyPlugin(String pluginFileName, XmlElement definition)
		{
		super(pluginFileName, definition);
		buildForm();
		}

	public void initialise()
		{
		// Nothing yet
		}

	public XmlElement getMenu()
		{
		XmlElement xMenu = XappMenuFactory.getMenuDefinition("Settings");
		XappMenuFactory.addMenuItem(xMenu, "Proxy Settings", "showSetProxy");
		return xMenu;
		}

	public XmlElement getActions()
		{
		XmlElement xActions = XappPluginFactory.getActionsDefinition();
		XappPluginFactory.addAction(this, xActions, "showSetProxy");
		XappPluginFactory.addAction(this, xActions, "setProxy");
		return xActions;
		}

	public XmlElement getData()
		{
		return form.getData();
		}

	public void setData(XmlElement data)
		{
		// Null data leaves the form and the system properties untouched.
		if (data != null)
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
		XmlElement data = getData();
		Properties systemSettings = System.getProperties();
		// Only the exact text "true" turns the proxy on; "TRUE", "yes" or an empty value all take
		// the else branch.
		if (data.getElementByName("useProxy").getValue().equals("true"))
			{
			// Host and port are written only when enabled; disabling sets proxySet to "false" but
			// leaves any earlier host and port in the properties.
			systemSettings.put("proxySet", "true");
			systemSettings.put("proxyHost", data.getElementByName("host").getValue());
			systemSettings.put("proxyPort", data.getElementByName("port").getValue());
			}
		else
			systemSettings.put("proxySet", "false");
		// Runs on every call, including the one made from setData.
		frame.hide();
		}

	}
