package org.belnofen.stone.soup.authentication.server;

import java.util.Timer;
import java.util.TimerTask;

import org.belnofen.stone.soup.stringhelper.StringGenerator;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

/**
 * @see UserAdministrator
 * 
 */
public class UserManager {
	private UserAdministrator administrator;
	private Timer timer;

	private class SessionChecker extends TimerTask {
		private boolean running = false;

		@Override
		public void run() {
			if (running) {
				return;
			}
			running = true;
			long timeout = getSessionTimeout();
			XmlElement sessions = getSessions();
			boolean hasChanges = false;
			for (int loop = 0; loop < sessions.getElementCount(); loop++) {
				XmlElement session = sessions.getElementByIndex(loop);

				long lastActiveAt = Long.parseLong(session.getAttributeValueByName("lastActiveAt"));

				if (timeout >= 0 && lastActiveAt + timeout <= System.currentTimeMillis()) {
					administrator.getUserDB().getRoot().getElementByName("sessions").removeChild(session);
					hasChanges = true;
				}
			}
			if (hasChanges) {
				administrator.refreshView();
			}
			running = false;

		}
	}

	public UserManager(UserAdministrator administrator) {
		this.administrator = administrator;

		this.timer = new Timer(true);
		this.timer.schedule(new SessionChecker(), 10000, 10000);
	}

	/**
	 * If the user is authenticated in the login then add the user to an existing group
	 * 
	 * @param login
	 *            The user login object
	 * @param group
	 *            The group that the user must be added to
	 * @return The updated login object
	 */
	public Login createNewGroupUser(Login login, String group) {
		String password = login.getPassword();
		login.setPassword("");
		XmlElement xUser = findUser(login.getUser());
		if (xUser != null) {

			if (xUser.getAttributeValueByName("password").equals(password)) {
				XmlElement groups = findUserGroups(login.getUser());
				for (int loop = 0; loop < groups.getElementCount(); loop++) {
					if (groups.getElementByIndex(loop).getAttributeValueByName("name").equals(group)) {
						login.setResult(true, "User already member of group");
						return login;
					}
				}
				XmlElement xGroup = administrator.getUserDB().findElement("administration/groups/group[@name='" + group + "']");
				if (xGroup == null) {
					login.setResult(false, "Group " + group + " does not exist");
					return login;
				}
				xGroup.addChild("member").addAttribute("name", login.getUser().getName());
				administrator.refreshView();
				login.setResult(true, "User " + login.getUser().getName() + " added to group " + group);
				return login;
			}
			login.setResult(false, "User password failed");
			return login;
		}
		login.setResult(false, "User does not exist");
		return login;
	}

	/**
	 * Add a new user
	 * 
	 * @param login
	 *            The user login with current name and password
	 * @return The login object indicating the result.
	 */
	public Login addNewUser(Login login) {
		String password = login.getPassword();
		login.setPassword("");
		XmlElement xUser = findUser(login.getUser());
		if (xUser != null) {
			login.setResult(false, "User name " + login.getUser().getName() + " is not available");
			return login;
		}
		xUser = administrator.getUserDB().findElement("administration/users").addChild("user");
		xUser.addAttribute("name", login.getUser().getName());
		xUser.addAttribute("password", password);
		administrator.refreshView();
		login.setResult(true, "User " + login.getUser().getName() + " added");
		return login;
	}

	/**
	 * Login a user
	 * 
	 * @param login
	 *            The user name and password and some extra information with particular reference to the domain the user wishes
	 *            to access.
	 * @return The Login with status of the login attempt.
	 */
	public Login loginUser(Login login) {
		if (isLoginValid(login)) {
			createUserSession(login);
			login.setResult(true, "Login passed. Pebble recognised.");
			login.setLastAccessTime(System.currentTimeMillis());
			administrator
					.log("User Manager logged in " + login.getUser().getName() + " by pebble. Domain: " + login.getDomain() + "."
							+ login.getSubdomain());
			return login;
		}
		XmlElement xUser = findUser(login.getUser());
		if (xUser == null) {
			login.setResult(false, "Login failed. Name or password not recognised.");
			administrator.log("User Manager failed to login " + login.getUser().getName()
					+ ". Name not recognised");
			return login;

		}

		if (xUser.getAttributeValueByName("password").equals(login.getPassword())) {
			createUserSession(login);
			login.setPassword(null);
			login.setLastAccessTime(System.currentTimeMillis());
			login.setResult(true, "Logged in");
			administrator.log("User Manager logged in " + login.getUser().getName() + ". Domain: " + login.getDomain() + "."
					+ login.getSubdomain());
		} else {
			login.setResult(false, "Name or password not recognised.");
			administrator.log("User Manager failed to login " + login.getUser().getName()
					+ ". Password not recognised");
		}
		if (!userAllowedInDomain(login.getUser().getName(), login.getDomain(), login.getSubdomain())) {
			XmlElement groups = findUserGroups(login.getUser());
			boolean found = false;
			for (int loop = 0; loop < groups.getElementCount(); loop++) {
				if (groupAllowedInDomain(groups.getElementByIndex(loop).getAttributeValueByName("name"), login.getDomain(), "")) {
					found = true;
					break;
				}
			}
			if (!found) {
				login.setResult(false, "User not allowed in domain " + login.getDomain() + ".");
				administrator.log("User Manager failed to login " + login.getUser().getName()
						+ ". User not allowed in domain " + login.getDomain());
			}
			return login;
		}
		return login;
	}

	/**
	 * Get the status of a login to ensure that it is valid.
	 * 
	 * If a session can be found for the user and the login carries the session's pebble then update the last access
	 * time of the login and of the session, and say the Login is valid.
	 * 
	 * @param login
	 *            The login to check.
	 * @return True if there is a session for the user with the login's pebble.
	 */
	public boolean isLoginValid(Login login) {
		XmlElement session = getUserSession(login.getUser());
		if (session != null && session.getAttributeValueByName("pebble").equals(login.getPebble())) {
			login.setLastAccessTime(System.currentTimeMillis());
			session.setAttributeValue("lastActiveAt", "" + login.getLastAccessTime());
			return true;
		}
		return false;
	}

	/**
	 * Is the user logged in
	 * 
	 * @param login
	 *            The user to lookup
	 * @return True if the user is logged in
	 */
	public boolean userIsLoggedIn(Login login) {
		return userHasSession(login.getUser());
	}

	/**
	 * Can the user access the particular domain
	 * 
	 * @param check
	 *            The domain check object the user wishes to do the check with
	 * @return The updated AccessCheck sent by the user
	 */
	public AccessCheck userAllowedInDomain(AccessCheck check) {
		check.setAllowed(false);
		if (!check.getLogin().getUser().getName().equals("anon")) {
			if (!isLoginValid(check.getLogin())) {
				check.setResult("User not logged in.");
				return check;
			}
		}
		if (!userAllowedInDomain(check.getLogin().getUser().getName(), check.getDomain(), check.getSubdomain())) {
			XmlElement groups = findUserGroups(check.getLogin().getUser());
			boolean found = false;

			for (int loop = 0; loop < groups.getElementCount(); loop++) {
				if (groupAllowedInDomain(groups.getElementByIndex(loop).getAttributeValueByName("name"), check.getDomain(),
						check.getSubdomain())) {
					found = true;
					break;
				}
			}
			if (!found) {
				administrator.log("User " + check.getLogin().getUser().getName() + " not allowed in domain " + check.getDomain()
						+ ".");
				check.setResult("User not allowed in domain " + check.getDomain() + ".");
				return check;
			}
		}
		administrator.log("User " + check.getLogin().getUser().getName() + " allowed in domain " + check.getDomain() + ".");
		check.setAllowed(true);
		check.setResult("User allowed in domain " + check.getDomain() + ".");
		return check;

	}

	/**
	 * Is the user allowed to perform a particular action in the domain
	 * 
	 * @param check
	 *            The AccessCheck that the user is using
	 * @return The updated AccessCheck
	 */
	public AccessCheck userAllowedToPerformAction(AccessCheck check) {
		check.setAllowed(false);
		if (!isLoginValid(check.getLogin())) {
			check.setResult("User not logged in.");
			return check;
		}
		if (!userAllowedToPerformAction(check.getLogin().getUser().getName(), check.getDomain(), check.getAction())) {
			XmlElement groups = findUserGroups(check.getLogin().getUser());
			boolean found = false;
			for (int loop = 0; loop < groups.getElementCount(); loop++) {
				if (groupAllowedToPerformAction(groups.getElementByIndex(loop).getAttributeValueByName("name"), check.getDomain(),
						check.getSubdomain(), check.getAction())) {
					found = true;
				}
			}
			if (!found) {
				administrator.log("User " + check.getLogin().getUser().getName() + " not allowed to perform action "
						+ check.getAction() + " in domain " + check.getDomain() + ".");
				check.setResult("User not allowed to perform action " + check.getAction() + " in domain " + check.getDomain()
						+ ".");
				return check;
			}
		}
		administrator.log("User " + check.getLogin().getUser().getName() + " allowed to perform action " + check.getAction()
				+ " in domain " + check.getDomain() + ".");
		check.setAllowed(true);
		check.setResult("User allowed allowed to perform action " + check.getAction() + " in domain " + check.getDomain() + ".");
		return check;
	}

	/**
	 * Logout a user. The user will not be able to access any secure method until the user has logged in.
	 * 
	 * @param login
	 *            The login for the user that wishes to logout
	 * @return The login object indicating that a logout has happened
	 */
	public Login logoutUser(Login login) {
		XmlElement session = getUserSession(login.getUser());
		administrator.getUserDB().findElement("administration/sessions").removeChild(session);
		login.setResult(false, "Logout complete");
		administrator.log("User Manager logged out " + login.getUser().getName());
		administrator.refreshView();
		return login;
	}

	private XmlElement findUser(User user) {
		if (!isQuotable(user.getName())) {
			return null;
		}
		XmlElement xUser = administrator.getUserDB().findElement("administration/users/user[@name='" + user.getName() + "']");
		return xUser;
	}

	/**
	 * A name holding a quote would end the quoted value in a query, so it matches nothing.
	 */
	private static boolean isQuotable(String value) {
		return value == null || value.indexOf('\'') < 0;
	}

	private XmlElement findUserGroups(User user) {
		XmlElement groups = administrator.getUserDB().findElements(
				"administration/groups/group[member[@name='" + user.getName() + "']]");
		return groups;
	}

	private boolean userAllowedInDomain(String name, String domain, String subdomain) {
		XmlPathSearch xDomain = getDomainAccessXPath(domain, subdomain);
		if (xDomain == null) {
			return false;
		}
		if (xDomain.findElement("result-set/allow/member[@name='" + name + "']") != null) {
			return true;
		}
		if (xDomain.findElement("result-set/allow/member[@name='All Users']") != null) {
			return true;
		}
		return false;
	}

	private boolean userAllowedToPerformAction(String name, String domain, String action) {
		if (administrator.getUserDB().findElement(
				"administration/domains/domain[@name='" + domain + "']/action[@name='" + action + "']/allow/member[@name='" + name
						+ "']") != null) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("unused")
	private boolean groupAllowedToPerformAction(String name, String domain, String subdomain, String action) {
		if (administrator.getUserDB().findElement(
				"administration/domains/domain[@name='" + domain + "']/action[@name='" + action
						+ "']/allow/memberGroup[@name='" + name + "']") != null) {
			return true;
		}
		return false;
	}

	private boolean groupAllowedInDomain(String name, String domain, String subdomain) {
		XmlPathSearch xDomain = getDomainAccessXPath(domain, subdomain);
		if (xDomain == null) {
			return false;
		}
		if (xDomain.findElement("result-set/allow/memberGroup[@name='" + name + "']") != null) {
			return true;
		}
		if (xDomain.findElement("result-set/allow/memberGroup[@name='All Groups and Users']") != null) {
			return true;
		}
		return false;
	}

	private XmlPathSearch getDomainAccessXPath(String domain, String subdomain) {

		XmlElement xDomain = null;
		if (subdomain != null) {
			xDomain = administrator.getUserDB().findElements(
					"administration/domains/domain[@name?<'" + domain + "']/subdomain[@name?<'" + subdomain + "']/allow");
		}
		if (subdomain == null || xDomain != null) {
			// no subdomain rules, fall back to the domain's own rules
			if (xDomain == null || xDomain.getElementCount() == 0) {
				xDomain = administrator.getUserDB().findElements("administration/domains/domain[@name?<'" + domain + "']/allow");
			}
		}
		if (xDomain != null) {
			return new XmlPathSearch(xDomain);
		}
		return null;
	}

	private boolean userHasSession(User user) {

		if (getUserSession(user) != null) {
			return true;
		}
		return false;
	}

	private XmlElement getUserSession(User user) {
		if (!isQuotable(user.getName())) {
			return null;
		}
		return administrator.getUserDB().findElement("administration/sessions/session[owner[@name='" + user.getName() + "']]");
	}

	private void createUserSession(Login login) {
		if (isLoginValid(login)) {
			XmlElement session = getUserSession(login.getUser());
			login.setServerTimeOffset(System.currentTimeMillis() - login.getClientTime());
			login.setLastAccessTime(Long.parseLong(session.getAttributeValueByName("lastActiveAt")));
			login.setTimeoutTime(login.getLogginTime() + getSessionTimeout());
			return;
		}

		if (userHasSession(login.getUser())) {
			String pebble = getUserSession(login.getUser()).getAttributeValueByName("pebble");
			login.setPebble(pebble);
			return;
		}

		XmlElement session = administrator.getUserDB().getRoot().getElementByName("sessions").addChild("session");
		session.addAttribute("loginAt", "" + System.currentTimeMillis());
		session.addAttribute("lastActiveAt", "" + System.currentTimeMillis());
		String pebble = StringGenerator.generateUniqueId();
		session.addAttribute("pebble", pebble);
		XmlElement usersession = session.addChild("owner");
		usersession.addAttribute("name", login.getUser().getName());

		login.setServerTimeOffset(System.currentTimeMillis() - login.getClientTime());
		login.setLogginTime(System.currentTimeMillis());
		login.setLastAccessTime(System.currentTimeMillis());
		login.setPebble(pebble);
		login.setTimeoutTime(System.currentTimeMillis() + getSessionTimeout());
		administrator.refreshView();
	}

	private XmlElement getSessions() {
		XmlElement sessions = administrator.getUserDB().findElements("administration/sessions/session");
		return sessions;
	}

	private long getSessionTimeout() {
		XmlElement xTimeout = administrator.getUserDB().findElement("administration/settings");
		if (xTimeout != null) {
			return Long.parseLong(xTimeout.getAttributeValueByName("sessionTimeout")) * 1000L;
		}

		return -1L;
	}

}
