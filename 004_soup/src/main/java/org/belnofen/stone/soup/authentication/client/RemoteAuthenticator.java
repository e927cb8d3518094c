/*
 * Answers the same requests as the local version, but calls the UserManager's methods by name
 * through a BeanClient. The client is connected at construction and stopped when the object is
 * finalized. Each call sends either the Login or a new AccessCheck, then casts the returned object
 * back to that type.
 */
package org.belnofen.stone.soup.authentication.client;

import java.io.IOException;

import org.belnofen.stone.soup.authentication.server.AccessCheck;
import org.belnofen.stone.soup.authentication.server.Login;
import org.belnofen.stone.soup.authentication.server.UserManager;
import org.belnofen.stone.soup.server.beanserver.BeanClient;

public class RemoteAuthenticator implements Authenticator {
	private BeanClient client = new BeanClient();
	private static String userManagerClassName = UserManager.class.getName();

	public RemoteAuthenticator(String address, int port) throws IOException {
		client.start(address, port);
	}

	public void finalize() {
		client.stop();
	}

	public Login login(Login login) {
		login = (Login) client.getBean(userManagerClassName, "loginUser", login);

		return login;
	}

	public Login logout(Login login) {
		login = (Login) client.getBean(userManagerClassName, "logoutUser", login);
		return login;
	}

	public AccessCheck userCanAccess(Login login, String domain, String subdomain) {
		AccessCheck check = new AccessCheck(login, domain, subdomain);
		// Unlike the local version, the check is replaced by the reply rather than relied on to be
		// updated in place.
		check = (AccessCheck) client.getBean(userManagerClassName, "userAllowedInDomain", check);
		return check;

	}

	public AccessCheck userCanPerformAction(Login login, String domain, String subdomain, String action) {
		AccessCheck check = new AccessCheck(login, domain, subdomain, action);
		check = (AccessCheck) client.getBean(userManagerClassName, "userAllowedToPerformAction", check);
		return check;
	}

}
