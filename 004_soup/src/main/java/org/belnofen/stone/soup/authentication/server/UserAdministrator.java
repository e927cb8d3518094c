package org.belnofen.stone.soup.authentication.server;

import org.belnofen.stone.soup.server.http.Logger;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

/**
 * The user adminiistrator interface should give access to set up security and other objects to the user manager.
 * 
 * 
 */
public interface UserAdministrator extends Logger {
	public XmlPathSearch getUserDB();

	public void refreshView();

	public UserManager getUserManager();
}
