/*
 * Lets a user try an authorisation server by hand from a form holding name, password, domain,
 * subdomain, action, address and port. Each test opens its own bean client to the form's address
 * and port, calls one UserManager method with a request object, and shows the returned result.
 * testLogin stores the pebble from a login, and testDomain and testAction send that pebble with
 * their checks. Run a login test first, or those checks send a null pebble.
 */
package org.belnofen.stone.soup.xapp.plugin.authorisation.server;

import org.belnofen.stone.soup.authentication.server.AccessCheck;
import org.belnofen.stone.soup.authentication.server.Login;
import org.belnofen.stone.soup.authentication.server.UserManager;
import org.belnofen.stone.soup.server.beanserver.BeanClient;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;

public class AuthorisationTest extends XappPlugin {
	// the pebble of the last login, which the domain and action checks present
	private String pebble;

	public AuthorisationTest(String pluginFileName, XmlElement definition) {
		super(pluginFileName,definition);
		buildForm();
	}

	@Override
	public void initialise() {
	}

	@Override
	public XmlElement getMenu() {
		XmlElement xMenu = XappMenuFactory.getMenuDefinition("Authorisation Server");
		XappMenuFactory.addMenuItem(xMenu, "Test Login", "showLogin");
		return xMenu;
	}

	@Override
	public XmlElement getActions() {
		XmlElement xActions = XappPluginFactory.getActionsDefinition();
		XappPluginFactory.addAction(this, xActions, "showLogin");
		XappPluginFactory.addAction(this, xActions, "testLogin");
		XappPluginFactory.addAction(this, xActions, "testDomain");
		XappPluginFactory.addAction(this, xActions, "testAction");
		return xActions;
	}

	@Override
	public XmlElement getData() {
		return form.getData();
	}

	@Override
	public void setData(XmlElement data) {
		form.setData(data);
	}
	
	// Actions

	public void showLogin() {
		frame.show();
	}

	public void testLogin() {
		XmlElement data = form.getData();
		String userId = data.getElementByName("name").getValue();
		String password = data.getElementByName("password").getValue();
		String domain = data.getElementByName("domain").getValue();
		Login login = new Login(domain, userId, password);
		BeanClient client = new BeanClient();
		// A bad port or a failed connection is shown, and the test ends without calling the
		// server.
		try {
			String address = data.getElementByName("address").getValue();
			int port = Integer.parseInt(data.getElementByName("port").getValue());
			client.start(address, port);
		} catch (Exception e) {
			XappRootApplication.displayException(e);
			return;
		}
		// The reply is read as a Login, and its pebble is stored before the outcome is checked, so
		// a failed login still replaces the previous pebble.
		login = (Login) client.getBean(UserManager.class.getName(), "loginUser", login);
		pebble = login.getPebble();
		if (!login.isLoggedIn()) {
			XappRootApplication.displayMessage("Login failed: " + login.getResult());
		} else {
			XappRootApplication.displayMessage("Login passed: " + login.getResult());
		}
		// Each test stops its client after showing the result, so no connection is kept between
		// tests.
		client.stop();
	}

	public void testDomain() {
		XmlElement data = form.getData();
		String userId = data.getElementByName("name").getValue();
		String password = data.getElementByName("password").getValue();
		String domain = data.getElementByName("domain").getValue();
		// This Login carries a fixed domain string and the stored pebble; the domain under test
		// goes into the AccessCheck instead.
		Login login = new Login("xxxx", userId, password);
		login.setPebble(pebble);
		AccessCheck check = new AccessCheck(login, domain);
		BeanClient client = new BeanClient();
		try {
			String address = data.getElementByName("address").getValue();
			int port = Integer.parseInt(data.getElementByName("port").getValue());
			client.start(address, port);
		} catch (Exception e) {
			XappRootApplication.displayException(e);
			return;
		}
		check = (AccessCheck) client.getBean(UserManager.class.getName(), "userAllowedInDomain", check);
		if (!check.isAllowed()) {
			XappRootApplication.displayMessage("Not Allowed: " + check.getResult());
		} else {
			XappRootApplication.displayMessage("Allowed: " + check.getResult());
		}
		client.stop();
	}

	public void testAction() {
		XmlElement data = form.getData();
		String userId = data.getElementByName("name").getValue();
		String password = data.getElementByName("password").getValue();
		String domain = data.getElementByName("domain").getValue();
		String subdomain = data.getElementByName("subdomain").getValue();
		String action = data.getElementByName("action").getValue();
		// Built as in testDomain, but the AccessCheck also carries the form's subdomain and action
		// and is sent to userAllowedToPerformAction.
		Login login = new Login("xxxx", userId, password);
		login.setPebble(pebble);
		AccessCheck check = new AccessCheck(login, domain, subdomain, action);
		BeanClient client = new BeanClient();
		try {
			String address = data.getElementByName("address").getValue();
			int port = Integer.parseInt(data.getElementByName("port").getValue());
			client.start(address, port);
		} catch (Exception e) {
			XappRootApplication.displayException(e);
			return;
		}
		check = (AccessCheck) client.getBean(UserManager.class.getName(), "userAllowedToPerformAction",
				check);
		if (!check.isAllowed()) {
			XappRootApplication.displayMessage("Not Allowed: " + check.getResult());
		} else {
			XappRootApplication.displayMessage("Allowed: " + check.getResult());
		}
		client.stop();
	}
}
