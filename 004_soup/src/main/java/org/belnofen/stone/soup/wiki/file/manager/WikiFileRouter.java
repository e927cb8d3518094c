/*
 * Serves wiki files over HTTP on top of a FileServer. route reads the parsed request header,
 * strips any query string and dispatches on the lowercase method name. A GET maps page-like paths
 * onto a folder's page.html, then answers 404, 304, or 200 with caching headers and optional gzip.
 * A PUT or DELETE first asks the authenticator reached through the WikiRouter whether the caller
 * may act on the path. The result is false only for an HTTP/1.1 request answered with 304 or an
 * uncompressed 200.
 */
package org.belnofen.stone.soup.wiki.file.manager;

import java.io.IOException;
import java.net.Socket;

import org.belnofen.stone.soup.authentication.client.AuthenticationException;
import org.belnofen.stone.soup.authentication.server.Login;
import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.HttpResponseHeader;
import org.belnofen.stone.soup.server.http.helpers.HttpRequestHelper;
import org.belnofen.stone.soup.server.http.routers.HttpRouter;
import org.belnofen.stone.soup.stringhelper.FileNameHelper;
import org.belnofen.stone.soup.wiki.WikiNameHelper;
import org.belnofen.stone.soup.wiki.router.WikiRouter;
import org.belnofen.stone.soup.xml.XmlElement;

public class WikiFileRouter extends HttpRouter {

    /**
     * Used only by the PUT and DELETE branches, to get the login from the header and the file
     * manager's authenticator and domain name.
     */
    private WikiRouter wikiRouter;

    public WikiFileRouter(String protocol, FileServer fileServer, WikiRouter wikiRouter) {
        super(protocol, fileServer);
        this.wikiRouter = wikiRouter;
    }

    public boolean route(Socket socket, RouterThread thread, XmlElement requestHeader) throws IOException, AuthenticationException {

        // Methods are matched against lowercase names below; anything other than get, put or
        // delete writes no response and returns true.
        String method = requestHeader.getElementByName("method").getValue();
        String request = requestHeader.getElementByName("request").getValue();
        // Cutting at the first '?' turns /Home?edit=1 into /Home, so existence checks, mime lookup
        // and permission checks see only the path.
        if (request.indexOf('?') != -1) {
            request = request.substring(0, request.indexOf('?'));
        }
        // Seconds used for max-age and for expires, which is the modified time plus this value
        // times 1000 ms; page requests drop it to 1.
        int defaultMaxAge = 30;

        if (method.equals("get")) {
            HttpResponseHeader responseHeader = null;
            // The length check skips the root path "/". A folder holding page.html is served as
            // its converted wiki name plus /page.html.
            if (request.length() > 1 && getFileServer().fileExists(request + "/page.html")) {
                request = WikiNameHelper.titleToWikiName(request);
                request += "/page.html";
                defaultMaxAge = 1;
            } else if (request.length() > 1 && !getFileServer().fileExists(request) && (FileNameHelper.getExt(request).equals("html") || FileNameHelper.getExt(request).length() == 0)) {
                request = WikiNameHelper.titleToWikiName(request);
                if (FileNameHelper.getExt(request).equals("html")) {
                    request = request.substring(0, request.length() - 5) + "/page.html";
                } else {
                    request = request.substring(0, request.length()) + "/page.html";
                }
                defaultMaxAge = 1;
            }


            // Any path still missing after the mapping gets a 404 header with the html mime type,
            // then sendFile is called with that path and the method returns true.
            if (!getFileServer().fileExists(request)) {
                responseHeader = new HttpResponseHeader(requestHeader, getFileServer().getMimeTypeForFileExtension("html"),
                        "404 File Not Found");
                long size = responseHeader.writeHeader(socket.getOutputStream());
                size += getFileServer().sendFile(socket, request);
                System.out.println("404 File Not Found sent for request " + request + " to " + socket.getInetAddress());
                return true;
            }

            XmlElement testDate = requestHeader.getElementByName("if-modified-since");
            if (testDate != null) {
                long testTime = HttpRequestHelper.parseHttpDate(testDate.getValue());
                long modified = getFileServer().getFileModified(request);
                // Both times are cut to whole seconds before comparing, since HTTP dates carry no
                // milliseconds: a file modified at 10,500 ms against a header for 10,000 ms gives
                // 10 <= 10 and a 304.
                testTime = testTime / 1000;
                long fileTime = modified / 1000;
                if (fileTime <= testTime) {
                    responseHeader = new HttpResponseHeader(requestHeader, getFileServer().getMimeTypeFor(request), "304 Not Modified");
                    responseHeader.addParameter("last-modified", HttpRequestHelper.getHttpDate(modified));
                    responseHeader.addParameter("expires", HttpRequestHelper.getHttpDate(modified + (1000L * defaultMaxAge)));
                    responseHeader.addParameter("cache-control", " max-age=" + defaultMaxAge + ", must-revalidate ");
                    responseHeader.writeHeader(socket.getOutputStream());
                    System.out.println("304 Not Modified sent to " + socket.getInetAddress() + " for " + request);
                    if (requestHeader.getElementByName("version").getValue().equals("1.1")) return false;
                    return true;
                }
            }

            long modified = getFileServer().getFileModified(request);
            responseHeader = new HttpResponseHeader(requestHeader, getFileServer().getMimeTypeFor(request), "200 OK");

            responseHeader.addParameter("last-modified", HttpRequestHelper.getHttpDate(modified));
            responseHeader.addParameter("expires", HttpRequestHelper.getHttpDate(modified + (1000L * defaultMaxAge)));
            responseHeader.addParameter("cache-control", " max-age=" + defaultMaxAge + ", must-revalidate ");
            boolean compress = false;
            String ext = FileNameHelper.getExt(request);
            // Gzip is considered only for text types (html, htm, txt, js, css, sjs) and used only
            // when accept-encoding contains gzip.
            if (ext != null && (ext.equals("html") || ext.equals("htm") || ext.equals("txt") || ext.equals("js")
                    || ext.equals("css") || ext.equals("sjs"))) {
                XmlElement encoding = requestHeader.getElementByName("accept-encoding");
                if (encoding != null && encoding.getValue().indexOf("gzip") != -1) {
                    responseHeader.addParameter("content-encoding", "gzip");
                    compress = true;
                } else {
                    compress = false;
                }
            }

            // content-length is the file's size on disk, which would not match a gzip body, so it
            // is sent only uncompressed.
            if (!compress) {
                responseHeader.addParameter("content-length", "" + getFileServer().getFileLength(request));
            }
            long size = responseHeader.writeHeader(socket.getOutputStream());
            size += getFileServer().sendFile(socket, request, compress);
            System.out.println("File sent " + request + " to " + socket.getInetAddress() +
                    " Compressed:" + compress);
            // Compressed replies always return true, as do uncompressed replies to anything but
            // HTTP/1.1.
            if (!compress &&
                    requestHeader.getElementByName("version").getValue().equals("1.1")) return false;
            return true;

        } else if (method.equals("put")) {

            // The update right is checked on the domain and the stripped path before any body is
            // read; a refusal throws AuthenticationException instead of writing a response.
            Login login = wikiRouter.getAuthenticator().getLogin(requestHeader);
            if (!wikiRouter.getBuilder().getFileManager().getAuthenticator().userCanPerformAction(login, wikiRouter.getBuilder().getDomainName(), request, "update").isAllowed()) {
                throw new AuthenticationException("No save rights");
            }
            // The helper reads the uploaded data from the socket into the file server; only then
            // is a bare 200 header written, and the method falls through to return true.
            HttpRequestHelper.parseHttpPutFileData(requestHeader, socket.getInputStream(), getFileServer());
            HttpResponseHeader header = new HttpResponseHeader(requestHeader, getFileServer().getMimeTypeFor(request), "200 OK");
            header.writeHeader(socket.getOutputStream());

        } else if (method.equals("delete")) {
            // The delete right is checked the same way as update, against the same domain and
            // path.
            Login login = wikiRouter.getAuthenticator().getLogin(requestHeader);
            if (!wikiRouter.getBuilder().getFileManager().getAuthenticator().userCanPerformAction(login, wikiRouter.getBuilder().getDomainName(), request, "delete").isAllowed()) {
                throw new AuthenticationException("No delete rights");
            }
            throw new AuthenticationException("Not implemented yet");
        }
        return true;
    }

}
