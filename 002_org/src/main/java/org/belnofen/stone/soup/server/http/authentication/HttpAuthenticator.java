/*
 * Decides whether an HTTP request may pass, first from a session cookie and then from a Basic
 * Authorization header. Both are checked against a remote Authenticator built from the given
 * address and port. HttpServer calls isAllowed first and calls obtainAuthorisation only when that
 * returns false. obtainAuthorisation either logs the user in or writes a 401 challenge to the
 * socket itself. On success each method records the user on the request element as a user
 * attribute.
 */
package org.belnofen.stone.soup.server.http.authentication;

import java.io.IOException;
import java.net.Socket;

import org.belnofen.stone.soup.authentication.client.Authenticator;
import org.belnofen.stone.soup.authentication.client.RemoteAuthenticator;
import org.belnofen.stone.soup.authentication.server.AccessCheck;
import org.belnofen.stone.soup.authentication.server.Login;
import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.HttpResponseHeader;
import org.belnofen.stone.soup.xml.XmlElement;

import sun.misc.BASE64Decoder;

public class HttpAuthenticator {
	private String domain;
	private String subDomain;
	private String address;
	private int port;
	private FileServer fileServer;
	private Authenticator authenticator;

	public HttpAuthenticator(FileServer fileServer,String address,int port,String domain,String subDomain) throws IOException
	{
		this.address=address;
		this.port=port;
		this.domain=domain;
		this.subDomain=subDomain;
		this.fileServer=fileServer;
		
		authenticator=new RemoteAuthenticator(address,port);
	}

	public boolean isAllowed(XmlElement requestElement) throws IOException
	{
		XmlElement cookie=requestElement.getElementByName("cookie");
		if (cookie==null)
		{
			System.out.println("No Cookie set. Not allowed in "+requestElement.getElementByName("request").getValue());
			return false;
		}
		
		// The cookie value is split at = into name and value. Only the value part is used, and it
		// must Base64-decode to user:session text, or the request is refused.
		KeyValuePair pair=KeyValuePair.parseKeyValuePair(cookie.getValue(),"=");
		if (pair==null)
		{
			System.out.println("Invalid Cookie format. Not allowed in "+requestElement.getElementByName("request").getValue());
			return false;
		}
		
		BASE64Decoder decoder = new BASE64Decoder();  
		byte[] bytes = decoder.decodeBuffer(pair.value);
		String str = new String(bytes);
		
		KeyValuePair loginPair=KeyValuePair.parseKeyValuePair(str,":");
		
		if (loginPair==null)
		{
			System.out.println("Invalid Cookie data. Not allowed in "+requestElement.getElementByName("request").getValue());
			return false;
		}
		
		System.out.println("Authorising "+loginPair.key+" for " +domain+"."+subDomain);
		// The login carries no password; the session part travels as the pebble and is checked for
		// access to domain.subDomain.
		Login login=new Login(domain,loginPair.key,null);
		login.setPebble(loginPair.value);
		
		AccessCheck check=authenticator.userCanAccess(login,domain,subDomain);
		// A null AccessCheck is treated as a refusal, the same as a rejected check.
		if (check==null)
		{
			System.out.println("Authorisation request failed. Not allowed in "+requestElement.getElementByName("request").getValue());
			return false;
		}
		
		boolean allowed=check.isAllowed();
		if (allowed)
		{
			// Copies the user and session onto the request so the router that receives this
			// element can read them.
			requestElement.addAttribute("user",loginPair.key);
			requestElement.addAttribute("session",loginPair.value);
			System.out.println("Authorisation request Passed. Allowed in "+requestElement.getElementByName("request").getValue());
		} else
			System.out.println("Authorisation request Rejected. "+check.getResult()+". Not allowed in "+requestElement.getElementByName("request").getValue());
		return allowed;
	}
	
	public boolean obtainAuthorisation(XmlElement requestElement,Socket socket) throws IOException
	{
		// Without an Authorization header the client is sent a 401 with a WWW-Authenticate
		// challenge, so it can ask the user for credentials.
		XmlElement auth=requestElement.getElementByName("authorization");
		if (auth==null)
		{
			sendLoginRequest(requestElement,socket);
			System.out.println("No authorisation parameter. Sent WWW Auth request. Not allowed in "+requestElement.getElementByName("request").getValue());
			return false;
		}
		String str=auth.getValue();
		// strip the "Basic " prefix
		str=str.substring(6);
		 
		BASE64Decoder decoder = new BASE64Decoder();  
		byte[] bytes = decoder.decodeBuffer(str);
		str = new String(bytes);
		
		// The decoded text is split at : into user name and password, which are passed to the
		// remote authenticator's login.
		KeyValuePair pair=KeyValuePair.parseKeyValuePair(str,":");
		
		Login login=new Login(domain,pair.key,pair.value);
		login=authenticator.login(login);
		if (login.isLoggedIn())
		{
			requestElement.addAttribute("user",login.getUser().getName());
			System.out.println("Authorisation request Passed. Sent 307 and cookie. Allowed in "+requestElement.getElementByName("request").getValue());
			return true;
		} else
		{
			sendLoginRequest(requestElement,socket);
			System.out.println("Not logged in. Sent WWW Auth request. Not allowed in "+requestElement.getElementByName("request").getValue());
		}
		
		return false;
	}
	
	private long sendLoginRequest(XmlElement requestElement,Socket socket) throws IOException
	{
		// Writes only the response header, with an HTML content type and status 401, and returns
		// what writeHeader returns. The socket is left for HttpServer to flush and close, since a
		// false result keeps its flush flag true.
		HttpResponseHeader responseHeader=new HttpResponseHeader(requestElement,fileServer.getMimeTypeForFileExtension("html"),"401 Unauthorized");
		
		responseHeader.addParameter("WWW-Authenticate", "Basic realm=\"Editing One Stone Soup Wiki\"");
		return responseHeader.writeHeader(socket.getOutputStream());
	}
}
