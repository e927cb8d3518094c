/*
 * Configures and installs a ProxyController inside an XappServer. The constructor rejects any
 * other root application and builds the settings form, whose data supplies name, source,
 * proxyAddress and proxyPort. initialise copies a non-empty proxy address into the JVM-wide
 * properties that ProxyController reads on every request. pluginProxy runs from the menu action or
 * when the server reports it is ready. It finds the http-inversion-router registered under the
 * form's name, builds a FileServer rooted at source for the log files and registers a new
 * controller with that router.
 */
package org.belnofen.stone.soup.xapp.plugin.proxywatch;

import java.io.File;

import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.routers.HttpInversionRouter;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.application.server.XappServer;
import org.belnofen.stone.soup.xapp.application.server.XappServerListener;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;

public class ProxyWatchPlugin extends XappPlugin implements XappServerListener
{
	/**
	 * Holds the controller from the latest pluginProxy call; each call replaces it with a new one.
	 */
	private ProxyController controller;
	private FileServer fileServer;
	
	public ProxyWatchPlugin(String pluginFileName, XmlElement definition)
	{
		super(pluginFileName, definition);
		
		if (!(XappRootApplication.getRoot() instanceof XappServer))
		{
			throw new RuntimeException("The Proxy plugin is only available in XappServer applications.");
		}
		
		buildForm();
	}
	
	public void initialise()
	{
		// No form data or an empty name means the plugin is not configured, so no properties are
		// set.
		if (this.getData() == null || this.getData().getElementByName("name").getValue().length() == 0)
		{
			return;
		}
		
		String proxyAddress = getData().getElementByName("proxyAddress").getValue();
		String proxyPort = getData().getElementByName("proxyPort").getValue();

		// With a proxy address set, the watched requests go on through that proxy (see ProxyController.useProxy)
		if (proxyAddress.length() != 0)
		{
			// These properties are process-wide and also steer every ProxyController; an empty
			// address leaves values set by an earlier call in place.
			System.setProperty("proxySet", "true");
			System.setProperty("proxyHost", proxyAddress);
			System.setProperty("proxyPort", proxyPort);
		}

	}

	public XmlElement getMenu()
	{
		XmlElement xMenu = XappMenuFactory.getMenuDefinition(getAlias());
		
		XappMenuFactory.addMenuItem(xMenu, "Show Settings", "showProxySettings");
		XappMenuFactory.addMenuItem(xMenu, "Plugin Proxy", "pluginProxy");
		
		return xMenu;
	}


	public XmlElement getActions()
	{	
		XmlElement xActions = XappPluginFactory.getActionsDefinition();

		XappPluginFactory.addAction(this, xActions, "showProxySettings");
		XappPluginFactory.addAction(this, xActions, "updateProxySettings");
		XappPluginFactory.addAction(this, xActions, "pluginProxy");
		
		return xActions;
	}

	
	public XmlElement getData()
	{
		return form.getData();
	}
	
	public void setData(XmlElement data)
	{
		form.setData(data);

	}

	
	public void pluginProxy()
	{
		// The cast holds because the constructor rejected any other root application.
		pluginProxy((XappServer)XappRootApplication.getRoot());
	}
	
	public void pluginProxy(XappServer server)
	{
		
		String name = this.getData().getElementByName("name").getValue();

		
		String source = this.getData().getElementByName("source").getValue();

		// The router is looked up under the form's name; if it is missing, a message is shown and
		// nothing is registered.
		HttpInversionRouter router = (HttpInversionRouter)server.getService("http-inversion-router", name);
		
		
		if (router == null)
		{
			XappRootApplication.displayMessage("http-inversion-router not available for " + name);
			return;
		}
		
		
		// The request-N and response-N logs are created under the source folder, which also holds
		// the 404, 401 and Main.html pages.
		fileServer = new FileServer(new File(source), new File(source + "/404.html"), new File(source + "/401.html"), "Main.html", server.getMimeTypes());
		
		controller = new ProxyController(name + "-controller", fileServer);
		
		// A new controller is added on every call and the earlier one is not removed here, so
		// running both the menu action and the ready callback registers two.
		router.addInversionClient(controller);
		
		server.log("Proxy Controller plugged in");
		
		
	}
	
	public void xappServerIsReady(XappServer server)
	{
		pluginProxy(server);
	}
	
	public void showProxySettings()
	{
		frame.show();
		
	}
	
	public void updateProxySettings()
	{
		update();
	}
}
