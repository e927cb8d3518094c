/*
 * Base class for request routers, holding a name, the FileServer whose files and helpers
 * subclasses use, and an optional HttpAuthenticator. Subclasses implement route. isAllowed and
 * obtainAuthorisation pass to the authenticator when one is set and otherwise allow the request.
 */
package org.belnofen.stone.soup.server.http.routers;

import java.io.IOException;
import java.net.Socket;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.authentication.HttpAuthenticator;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xml.XmlElement;

public abstract class HttpRouter
{

	private FileServer fileServer;
	private String name;
	private HttpAuthenticator authenticator;

	public HttpRouter(String name, FileServer fileServer)
	{
		this.name=name;
		this.fileServer=fileServer;
	}
	
	public void setAuthenticator(HttpAuthenticator authenticator)
	{
		this.authenticator=authenticator;
	}
	
	public String getName()
	{
		return name;
	}

	public abstract boolean route(Socket socket, RouterThread routerThread, XmlElement httpRequest) throws IOException;

	public FileServer getFileServer()
	{
		return fileServer;
	}
	
	public boolean isAllowed(XmlElement httpRequest) throws IOException
	{
		// Without an authenticator, every request is allowed.
		if (authenticator==null)
		{
			// without an authenticator, take the user name from the "user" cookie if present
			XmlElement cookie = httpRequest.getElementByName("cookie");
			if (cookie!=null)
			{
				// For "a=1; user=bob", the fields are "a=1" and " user=bob". The trimmed key
				// "user" matches, and "bob" is added as the request's "user" attribute.
				String[] values = StringArrayHelper.parseFields(cookie.getValue(), ";");
				for (int i=0;i<values.length;i++)
				{
					KeyValuePair kvp = KeyValuePair.parseKeyValuePair(values[i], "=");
					if (kvp.key.trim().equals("user"))
					{
						httpRequest.addAttribute("user", kvp.value.trim());
					}
				}
			}
			
			return true;
		}
		return authenticator.isAllowed(httpRequest);
	}
	
	
	public boolean obtainAuthorisation(XmlElement header, Socket socket) throws IOException
	{
		if (authenticator!=null)
		{
			// With no authenticator, authorisation is granted at once and nothing is written to
			// the socket.
			return authenticator.obtainAuthorisation(header, socket);
		}
		return true;
	}
	

}
