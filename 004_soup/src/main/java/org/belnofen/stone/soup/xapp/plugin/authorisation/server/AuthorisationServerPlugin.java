/*
 * Plugs into a user administration application and serves its UserManager to remote clients
 * through a bean server. The constructor makes sure the data holds an "Authorisation" domain, then
 * builds the settings form. The form's address, port and autostart values drive
 * startAuthorisationServer, which initialise calls when autostart is "true". beanServer is set
 * once a server is created and cleared by stop, so start opens no second server and apply can
 * restart with new settings.
 */
package org.belnofen.stone.soup.xapp.plugin.authorisation.server;

import org.belnofen.stone.soup.authentication.server.UserAdministrator;
import org.belnofen.stone.soup.authentication.server.UserManager;
import org.belnofen.stone.soup.server.beanserver.BeanServer;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.tree.XTree;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

public class AuthorisationServerPlugin extends XappPlugin {
	private UserManager userManager;
	private BeanServer beanServer;

	public AuthorisationServerPlugin(String pluginFileName, XmlElement definition) {
		super(pluginFileName,definition);
		// Outside a UserAdministrator root the constructor returns before touching the data or
		// building the form.
		if (!(XappRootApplication.getRoot() instanceof UserAdministrator)) {
			XappRootApplication.displayMessage("Authorisation Server Plugin can only plug into a UserAdministration application");
			return;
		}
		XmlElement doc = XmlApplication.getXmlData();
		XmlPathSearch search = new XmlPathSearch(doc);
		// Add Authorisation Domain
		XmlElement domain = search.findElement("administration/domains/domain[@name='Authorisation']");
		// A missing domain is added under the existing or a new domains element, named
		// "Authorisation" with an empty allow child. The tree is then refreshed to show it.
		if (domain == null) {
			XmlElement domains = doc.getElementByName("domains");
			if (domains == null) {
				domains = doc.addChild("domains");
			}
			domain = doc.getElementByName("domains").addChild("domain");
			domain.addAttribute("name", "Authorisation");
			domain.addChild("allow");
		}
		((XTree) XappRootApplication.getComponent("treeView")).refreshView();
		buildForm();
	}

	@Override
	public void initialise() {
		// start server if autostart
		if (getData().getElementByName("autostart").getValue().equals("true")) {
			try {
				startAuthorisationServer();
			} catch (Exception e) {
				XappRootApplication.displayException(e);
			}
		}
	}

	@Override
	public XmlElement getData() {
		return form.getData();
	}

	@Override
	public void setData(XmlElement data) {
		form.setData(data);
	}

	@Override
	public XmlElement getMenu() {
		XmlElement xMenu = XappMenuFactory.getMenuDefinition("Authorisation Server");
		XappMenuFactory.addMenuItem(xMenu, "Show Settings", "showAuthorisationSettings");
		XappMenuFactory.addMenuItem(xMenu, "Start", "startAuthorisationServer");
		XappMenuFactory.addMenuItem(xMenu, "Stop", "stopAuthorisationServer");
		return xMenu;
	}

	@Override
	public XmlElement getActions() {
		XmlElement xActions = XappPluginFactory.getActionsDefinition();
		XappPluginFactory.addAction(this, xActions, "showAuthorisationSettings");
		XappPluginFactory.addAction(this, xActions, "startAuthorisationServer");
		XappPluginFactory.addAction(this, xActions, "stopAuthorisationServer");
		// Each action name matches a public method of this class; apply is registered here but is
		// not on the menu.
		XappPluginFactory.addAction(this, xActions, "applyAuthorisationServerSettings");
		return xActions;
	}

	// Actions

	public void showAuthorisationSettings() {
		frame.show();
	}

	public void startAuthorisationServer() throws Exception {
		if (XappRootApplication.getRoot() instanceof UserAdministrator) {
			userManager = ((UserAdministrator) XappRootApplication.getRoot()).getUserManager();
			if (userManager == null) {
				XappRootApplication.displayMessage("Local UserManager not available");
				return;
			}
		} else {
			XappRootApplication.displayMessage("Authorisation Server Plugin can only plug into a UserAdministration application");
			return;
		}
		// Settings are read and the port parsed before the running check, so a non-numeric port
		// throws even while a server is already up.
		XmlElement settings = form.getData();
		String address = settings.getElementByName("address").getValue();
		int port = Integer.parseInt(settings.getElementByName("port").getValue());
		if (beanServer != null) {
			return;
		}
		beanServer = new BeanServer();
		beanServer.registerFactoryInstance(userManager);
		beanServer.start("authenticationServer", address, port, 100, 1000);
	}

	public void stopAuthorisationServer() {
		if (beanServer != null) {
			beanServer.stop();
			beanServer = null;
		}
	}

	/**
	 * Stopping first clears beanServer, which lets the start below open a new server with the
	 * current form values.
	 */
	public void applyAuthorisationServerSettings() throws Exception {
		stopAuthorisationServer();
		startAuthorisationServer();
	}
}
