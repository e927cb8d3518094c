/*
 * Installs a ScenarioController inside an XappServer so that requests on a named router are
 * answered with recorded step files. The constructor rejects any other root application and builds
 * the settings form. The form's name selects the http-inversion-router, and its target is the
 * folder from which step files are served. pluginScenarioServer runs from the menu action or when
 * the server reports it is ready. initialise sets nothing up; it only returns when the form holds
 * no name.
 */
package org.belnofen.stone.soup.xapp.plugin.scenario.server;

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

public class ScenarioServerPlugin extends XappPlugin implements XappServerListener
{
	private ScenarioController controller;
	
	public ScenarioServerPlugin(String pluginFileName, XmlElement definition)
	{
		super(pluginFileName, definition);
		
		if (!(XappRootApplication.getRoot() instanceof XappServer))
		{
			throw new RuntimeException("The Scenario Server plugin is only available in XappServer applications.");
		}
		
		buildForm();
	}
	
	public void initialise()
	{
		if (this.getData() == null || this.getData().getElementByName("name").getValue().length() == 0)
		{
			return;
		}
	}

	public XmlElement getMenu()
	{
		XmlElement xMenu = XappMenuFactory.getMenuDefinition("Scenario Server");
		
		XappMenuFactory.addMenuItem(xMenu, "Plugin Scenario Server", "pluginScenarioServer");
		
		return xMenu;
	}


	public XmlElement getActions()
	{	
		XmlElement xActions = XappPluginFactory.getActionsDefinition();

		XappPluginFactory.addAction(this, xActions, "pluginScenarioServer");
		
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

	
	public void pluginScenarioServer()
	{
		// The cast holds because the constructor rejected any other root application.
		pluginScenarioServer((XappServer)XappRootApplication.getRoot());
	}
	
	public void pluginScenarioServer(XappServer server)
	{
		
		String name = this.getData().getElementByName("name").getValue();

		
		String target = this.getData().getElementByName("target").getValue();

		// The router is looked up under the form's name; if it is missing, a message is shown and
		// no controller is registered.
		HttpInversionRouter router = (HttpInversionRouter)server.getService("http-inversion-router", name);
		
		
		if (router == null)
		{
			XappRootApplication.displayMessage("http-inversion-router not available for " + name);
			return;
		}
		
		
		// The target folder is the root against which ScenarioController resolves step-N.data and
		// step-N.header.
		FileServer fileServer = new FileServer(new File(target), new File(target + "/404.html"), new File(target + "/401.html"), "Main.html", server.getMimeTypes());
		
		controller = new ScenarioController(name + "-controller", fileServer);
		
		// Each call adds another controller without removing the previous one, so the menu action
		// and the ready callback together register two.
		router.addInversionClient(controller);
		
		server.log("Scenario Controller plugged in");
		
		
	}
	
	public void xappServerIsReady(XappServer server)
	{
		pluginScenarioServer(server);
	}
}
