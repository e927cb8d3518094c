package org.belnofen.stone.soup.authentication.client;

import org.belnofen.stone.soup.authentication.server.AccessCheck;
import org.belnofen.stone.soup.authentication.server.Login;

/**
 * Allows access to authenticate and manage access to functions
 */
public interface Authenticator {
	/**
	 * User tries to login to authenticator.
	 * 
	 * The Login object is updated with authentication data and status
	 * 
	 * @param login
	 *            A user login request to swap a password for a pebble
	 * @return The updated Login object response
	 */
	public Login login(Login login);

	/**
	 * User tries to logout
	 * 
	 * @param login
	 *            A user logout request
	 * @return The updated login object indicating logout complete
	 */
	public Login logout(Login login);

	/**
	 * Get the access check object to see if a user can access a domain.
	 * 
	 * @param login
	 *            The login object to say who wants to do the checking
	 * @param domain
	 *            The domain that we want to see if we can access
	 * @param subDomain
	 *            The subdomain that we want to see if we can access
	 * @return The updated AccessCheck object with the results
	 */
	public AccessCheck userCanAccess(Login login, String domain, String subDomain);

	/**
	 * Get the access check object to see if a user can perform an action in a domain.
	 * 
	 * @param login
	 *            The login object to say who wants to do the checking
	 * @param domain
	 *            The domain that we want to see if we can access
	 * @param subDomain
	 *            The subdomain that we want to see if we can access
	 * @param action
	 *            The name of the action to perform in the domain
	 * @return The updated AccessCheck object with the results
	 */
	public AccessCheck userCanPerformAction(Login login, String domain, String subDomain, String action);
}
