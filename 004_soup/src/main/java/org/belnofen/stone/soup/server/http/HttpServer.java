/*
 * Reads one HTTP request header from a socket and hands it to a conditional router built around a
 * file server. That file server also answers any request whose routing throws an IOException, with
 * a 404 header followed by the requested file. Routes must be registered through addRoute before
 * requests arrive. The router's return value decides whether route closes the socket or hands it
 * to a new RouterThread for another transaction. The logger is static, so every instance shares it
 * and setLogger on any one of them replaces it for all.
 */
package org.belnofen.stone.soup.server.http;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

import org.belnofen.stone.soup.server.PlainServer;
import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.server.http.authentication.HttpAuthenticator;
import org.belnofen.stone.soup.server.http.helpers.HttpRequestHelper;
import org.belnofen.stone.soup.server.http.routers.HttpConditionalRouter;
import org.belnofen.stone.soup.server.http.routers.HttpRouter;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlHelper;

/**
 * Routes HTTP requests through a conditional router. Each route may carry a
 * condition and an authenticator. When routing fails with an IO error the
 * request is answered by the file server.
 */
public class HttpServer extends PlainServer {
    /**
     * Static and shared by every HttpServer; the static log method writes through whichever logger
     * was set last.
     */
    private static Logger logger = new PrintStreamLogger();
    private FileServer fileServer;
    private HttpConditionalRouter httpRouter;
    private String name;

    public static void log(XmlElement entry) {
        logger.log(entry);
    }

    public HttpServer(XmlElement mimeTypes, String name, String fileServerRoute) {
        // The MIME type table is built from the "file-extension" elements of the given XML.
        Hashtable types = XmlHelper.getElementAsHashtable(mimeTypes, "file-extension");
        this.name = name;
        // The error pages sit under the served root: a root of "web" gives "web/404/page.html" and
        // "web/401/page.html".
        fileServer = new FileServer(new File(fileServerRoute), new File(fileServerRoute + "/404/page.html"), new File(fileServerRoute + "/401/page.html"), "index.html", types);
        this.httpRouter = new HttpConditionalRouter(name,fileServer);
    }

    public FileServer getFileServer() {
        return fileServer;
    }

    public void setLogger(Logger newLogger) {
        logger = newLogger;
    }
    
    public void addRoute(String alias, HttpRouter router,XmlElement condition, HttpAuthenticator authenticator) {        
        httpRouter.addRoute(alias, router,condition,authenticator);
    }
    
    public void route(Socket socket, RouterThread router) {

        boolean closeOnReturn = true;
        XmlElement header = null;
        try {
            // A null header means nothing usable was read, so the socket is closed without any
            // response.
            header = HttpRequestHelper.parseHttpHeader(socket.getInputStream());

            if (header == null) {
                socket.close();
                return;
            }

            try {
                // True means the connection ends after this request; false asks to keep it open
                // for another one.
                closeOnReturn = this.httpRouter.route(socket,router, header);

            } catch (IOException ioe) {
                // Routing failed with an IO error, so a 404 header with the html MIME type is
                // written, then the file server is asked to send the requested path.
                HttpResponseHeader responseHeader = new HttpResponseHeader(header, getFileServer().getMimeTypeForFileExtension("html"), "404 File Not Found");
                String request = header.getElementByName("request").getValue();
                long size = responseHeader.writeHeader(socket.getOutputStream());
                size += this.getFileServer().sendFile(socket, request);
            }
        } catch (Exception e) {
            try {
                socket.getOutputStream().flush();
                socket.close();
            } catch (Exception e2) {
            }
            router.stopTimer();
            return;
        }

        if (closeOnReturn){
            try {
                socket.getOutputStream().flush();
                socket.close();
            } catch (Exception e) {
            }
        } else {
            // When the thread is ready for another transaction, a new RouterThread takes over the
            // same socket with the same server, passing 300000L.
            if (router.prepareForNextTransaction()){
                new RouterThread(router.getServer(),socket,300000L);
            }            
        }
        
    // The timer is stopped on both the normal path and the exception path.
    router.stopTimer();
    
    }

    public void initialize() {
    }
    
}
