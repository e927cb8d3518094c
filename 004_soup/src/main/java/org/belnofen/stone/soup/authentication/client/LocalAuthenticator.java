/*
 * Answers authentication requests in the same process by handing each one straight to the
 * UserManager given at construction. The two access methods wrap their arguments in a new
 * AccessCheck for the manager to fill in.
 */
package org.belnofen.stone.soup.authentication.client;

import org.belnofen.stone.soup.authentication.server.AccessCheck;
import org.belnofen.stone.soup.authentication.server.Login;
import org.belnofen.stone.soup.authentication.server.UserManager;

public class LocalAuthenticator implements Authenticator {
	private UserManager userManager;

	public LocalAuthenticator(UserManager userManager) {
		this.userManager = userManager;
	}

	public Login login(Login login) {
		login = userManager.loginUser(login);
		return login;
	}

	public Login logout(Login login) {
		login = userManager.logoutUser(login);
		return login;
	}

	public AccessCheck userCanAccess(Login login, String domain, String subdomain) {
		AccessCheck check = new AccessCheck(login, domain, subdomain);
		// The return value is not needed here, because the manager sets the allowed flag and the
		// result text on this same check object.
		userManager.userAllowedInDomain(check);
		return check;

	}

	public AccessCheck userCanPerformAction(Login login, String domain, String subdomain, String action) {
		AccessCheck check = new AccessCheck(login, domain, subdomain, action);
		userManager.userAllowedToPerformAction(check);

		return check;
	}

}
