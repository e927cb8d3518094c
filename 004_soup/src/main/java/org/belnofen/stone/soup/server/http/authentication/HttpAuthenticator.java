/*
 * Checks HTTP requests against an Authenticator for one fixed domain, using Basic credentials
 * taken from the parsed request header. The Authenticator is a remote one when the instance is
 * built from an address and port. getLogin and isAllowed fall back to user "anon" with an empty
 * password when no authorization element is present. obtainAuthorisation answers that case with a
 * 401 challenge instead. A successful check adds a "user" attribute to the header.
 * sendLoginRequest counts failed attempts in a "failedLogins" cookie.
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
import org.belnofen.stone.soup.server.http.helpers.HttpRequestHelper;
import org.belnofen.stone.soup.xml.XmlElement;

import java.util.Base64;

public class HttpAuthenticator {
    private String domain;
    private String subDomain;
    private FileServer fileServer;
    private Authenticator authenticator;

    public HttpAuthenticator(FileServer fileServer, String address, int port, String domain, String subDomain) throws IOException{
        this(fileServer, new RemoteAuthenticator(address,port),domain,subDomain);
    }

    public HttpAuthenticator(FileServer fileServer,Authenticator authenticator, String domain, String subDomain) throws IOException {
        this.domain = domain;
        this.subDomain = subDomain;
        this.fileServer = fileServer;
        this.authenticator = authenticator;
    }

    /**
     * Without an authorization element, this returns an "anon" Login and never calls the
     * authenticator. Otherwise it logs in with the decoded credentials and returns the Login built
     * here, not the value that authenticator.login returns.
     */
    public Login getLogin(XmlElement httpHeader) throws IOException{
        XmlElement authorisation = httpHeader.getElementByName("authorization");
        Login login = null;
        KeyValuePair value = null;
        if (authorisation == null) {
            value = new KeyValuePair("anon", "");
            login = new Login(domain, value.key, value.value);
        } else {
            value = decodeBasicAuthorisation(authorisation);
            login = new Login(domain, value.key, value.value);
            this.authenticator.login(login);
        }
        return login;
    }
    
    /**
     * Unlike getLogin, this always calls authenticator.login, even for "anon". A null AccessCheck
     * counts as denied. When allowed, the header gets a "user" attribute with the name and a
     * "session" attribute with the second part of the decoded pair.
     */
    public boolean isAllowed(XmlElement httpHeader) throws IOException {
        XmlElement authorisation = httpHeader.getElementByName("authorization");
        KeyValuePair value = null;
        if (authorisation == null) {
            value = new KeyValuePair("anon", "");
        } else {
            value = decodeBasicAuthorisation(authorisation);

        }
        Login login = new Login(domain, value.key, value.value);
        this.authenticator.login(login);

        System.out.println("Authorising " + value.key + " for " + domain + "." +  httpHeader.getElementByName("request"));
        // The value of the "request" element is the resource whose access is checked in the
        // domain.
        AccessCheck result = this.authenticator.userCanAccess(login, domain, httpHeader.getElementByName("request").getValue());
        if (result == null){
                System.out.println("Authorisation request failed. Not allowed in "
                        + httpHeader.getElementByName("request").getValue());
                return false;
        }
        boolean allowed = result.isAllowed();
        if (allowed) {
            httpHeader.addAttribute("user", value.key);
            httpHeader.addAttribute("session", value.value);
            System.out.println("Authorisation request Passed. Allowed in "
                    + httpHeader.getElementByName("request").getValue());
        } else {
            System.out.println("Authorisation request Rejected. " + result.getResult() + ". Not allowed in "
                    + httpHeader.getElementByName("request").getValue());
        }
        return allowed;

    }

    /**
     * Uses the Login returned by authenticator.login and requires both isLoggedIn and an allowing
     * AccessCheck. The "user" attribute takes the name from that Login's user. A missing header or
     * a failed check sends a 401 through sendLoginRequest and returns false.
     */
    public boolean obtainAuthorisation(XmlElement httpHeader, Socket socket) throws IOException {

        // Get info from header.
        XmlElement authorisation = httpHeader.getElementByName("authorization");
        if (authorisation == null) {
            sendLoginRequest(httpHeader, socket);
            System.out.println("No authorisation parameter. Sent WWW Auth request. Not allowed in "
                    + httpHeader.getElementByName("request").getValue());
            return false;
        }
        KeyValuePair value = decodeBasicAuthorisation(authorisation);
        Login login = new Login(domain, value.key, value.value);
        login = authenticator.login(login);
        AccessCheck result = authenticator.userCanAccess(login, domain, httpHeader.getElementByName("request").getValue());
        boolean allowed = false;
        if (result != null && result.getAllowed()) {
            allowed = true;
        }
        if (login.isLoggedIn() && allowed) {
            httpHeader.addAttribute("user", login.getUser().getName());
            System.out.println("Authorisation request Passed. Sent 307 and cookie. Allowed in "
                    + httpHeader.getElementByName("request").getValue());
            return true;
        }
        sendLoginRequest(httpHeader, socket);
        System.out.println("Not logged in. Sent WWW Auth request. Not allowed in "
                + httpHeader.getElementByName("request").getValue());
        return false;
    }

    /**
     * Reads the user name and password of a Basic authorization header ("Basic " and the Base64 of
     * "name:password").
     */
    private static KeyValuePair decodeBasicAuthorisation(XmlElement authorisation) {
        String data = authorisation.getValue();
        // Drops exactly six characters, the "Basic " prefix. A shorter value throws
        // StringIndexOutOfBoundsException.
        data = data.substring(6);
        // Invalid Base64 throws IllegalArgumentException, and the decoded bytes become text in the
        // platform's default charset.
        data = new String(Base64.getDecoder().decode(data));
        return KeyValuePair.parseKeyValuePair(data, ":");
    }

    /**
     * Returns the bytes written, header plus 401 page. Example: a cookie of failedLogins=2 gives a
     * count of 3, so the challenge is sent with failedLogins=3. The next request sees 3, which is
     * above 2, so it gets a 401 with no WWW-Authenticate challenge and the cookie reset to 0.
     * After that the count starts again at 1.
     */
    private long sendLoginRequest(XmlElement httpHeader, Socket socket) throws IOException {
        XmlElement parameters = HttpRequestHelper.parseHttpCookieParameters(httpHeader);
        XmlElement fails = parameters.getElementByName("failedLogins");
        int count = 0;
        if (fails != null) {
            // A cookie value that is not a number throws NumberFormatException here.
            count = Integer.parseInt(fails.getValue());
            if (count > 2) {
                HttpResponseHeader responseHeader = new HttpResponseHeader(httpHeader, fileServer.getMimeTypeForFileExtension("html"), "401 Unauthorized");
                responseHeader.addParameter("Set-Cookie", "failedLogins=0");
                long size = responseHeader.writeHeader(socket.getOutputStream());
                size += fileServer.send401File(socket);
                return size;
            }
        }
        count++;
        HttpResponseHeader responseHeader = new HttpResponseHeader(httpHeader, fileServer.getMimeTypeForFileExtension("html"), "401 Unauthorized");
        responseHeader.addParameter("WWW-Authenticate", "Basic realm=\"" + domain + "\"");
        responseHeader.addParameter("Set-Cookie", "failedLogins=" + count);
        long size = responseHeader.writeHeader(socket.getOutputStream());
        size += fileServer.send401File(socket);
        return size;
    }
}
