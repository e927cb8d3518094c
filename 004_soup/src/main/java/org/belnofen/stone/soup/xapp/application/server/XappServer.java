/*
 * Runs a desktop control application that reads HTTP server definitions from an XML model, builds
 * HttpServer instances whose routes come from shared service definitions, and starts and stops
 * them. initialise starts the logger, creates the server and router tables, then starts every
 * http-server whose autostart is "true". startHttpServer stops any server of the same name first,
 * then assembles routes through buildServer and buildService; buildService caches routers by type
 * and name, so servers naming the same service share one router. Log calls from any thread are
 * queued and written on one low-priority thread, which adds a time prefix and keeps the status
 * area short.
 */
package org.belnofen.stone.soup.xapp.application.server;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.HttpServer;
import org.belnofen.stone.soup.server.http.Logger;
import org.belnofen.stone.soup.server.http.authentication.HttpAuthenticator;
import org.belnofen.stone.soup.server.http.routers.HttpFileRouter;
import org.belnofen.stone.soup.server.http.routers.HttpInversionRouter;
import org.belnofen.stone.soup.server.http.routers.HttpLoadBalancingRouter;
import org.belnofen.stone.soup.server.http.routers.HttpRouter;
import org.belnofen.stone.soup.server.http.routers.HttpTunnelRouter;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.util.Queue;
import org.belnofen.stone.soup.xapp.XappDB;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.ajax.server.AjaxRouter;
import org.belnofen.stone.soup.xapp.components.XappTextArea;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlHelper;

public class XappServer extends XmlApplication implements Logger {

    /**
     * Not final: main replaces it when given one argument. File names are appended directly, so it
     * must end with a separator, e.g. "conf/" + "xapp-server.xapp".
     */
    private static String APP_DEFINITION_PATH = "./org/belnofen/stone/soup/xapp/application/server/";
    /**
     * Running HttpServer objects keyed by the model's name attribute; an entry is added on start
     * and removed on stop.
     */
    private Hashtable     servers;
    /**
     * Routers cached under "type.name", e.g. "http-file-service.docs", shared across every server
     * that routes to that service.
     */
    private Hashtable     services;
    /**
     * Null until initialise, so log calls made before then are dropped.
     */
    private XappLogger    logDethreader;

    // Queues log entries and writes them to the status area on its own low priority thread
    private class XappLogger implements Runnable, Logger {

        private Queue       queue   = new Queue();
        private boolean     running = false;
        private XappServer  server;

        public XappLogger(XappServer xappServer) {
            super();
            this.server = xappServer;
            Thread thread = new Thread(this, "Xapp Server Log Dethreader");
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }

        public void log(XmlElement entry) {
            queue.post(entry);
        }

        public void log(String entry) {
            queue.post(entry);
        }

        /**
         * Drains every queued entry in posting order, then sleeps. XmlElement entries go through
         * the element formatter; anything else is written via toString.
         */
        public void run() {
            running = true;
            server.log("Logger started");
            while (running) {
                try {
                    while (!queue.isEmpty()) {
                        Object entry = queue.get();
                        if (entry instanceof XmlElement) {
                            XappServer.this._log((XmlElement) entry);
                        } else {
                            XappServer.this._log(entry.toString());
                        }
                    }
                    // Waits for more entries without keeping a processor busy
                    Thread.sleep(100);
                } catch (Exception e) {
                    // The entry was already taken from the queue, so a failing entry is lost, but
                    // the loop carries on with the rest.
                    e.printStackTrace();
                }
            }
            running = false;
            server.log("Logger stopped");
        }
    }

    public static void main(String[] args) {

        // Exactly one argument replaces the definition path; any other count keeps the default.
        if (args.length == 1) {
            APP_DEFINITION_PATH = args[0];
        }

        try {
            new XappServer();
        } catch (Exception e) {
            // Any startup failure is shown to the user as a dialog holding the full stack trace.
            JOptionPane.showMessageDialog(null, ExceptionHelper.getStackTrace(e));
        }
    }

    public XappServer() throws Exception {
        super(APP_DEFINITION_PATH + "xapp-server.xapp");
    }

    /**
     * Called after each successful start, so every plugin implementing XappServerListener is told
     * once per started server.
     */
    private void pluginServer() {
        XappPlugin[] plugins = XappRootApplication.getPluginStore().getPlugins();
        for (int loop = 0; loop < plugins.length; loop++) {
            if (plugins[loop] instanceof XappServerListener)
                ((XappServerListener) plugins[loop]).xappServerIsReady(this);
        }
    }

    public void initialise() {
        super.initialise();

        // The logger is created first so that messages from autostarted servers are queued. The
        // tables come next because startHttpServer calls stopHttpServer, which reads the servers
        // table.
        logDethreader = new XappLogger(this);
        openSchema(APP_DEFINITION_PATH + "server.schema", false);
        servers = new Hashtable();
        services = new Hashtable();
        // This local shadows the field; this.servers still refers to the running-server table.
        XmlElement servers = XappDB.findElements("xpath.model:xapp-server/servers/http-server");
        for (int loop = 0; loop < servers.getElementCount(); loop++) {
            XmlElement server = servers.getElementByIndex(loop);
            String autostart = server.getAttributeValueByName("autostart");
            // Skips elements with no autostart attribute and any not named http-server.
            if (autostart == null || !server.getName().equals("http-server"))
                continue;
            // Only the exact string "true" starts a server. "TRUE" or "yes" marks it Stopped
            // unless a server of that name is already running.
            if (autostart.equals("true"))
                startHttpServer(server);
            else {
                if (this.servers == null || this.servers.get(server.getAttributeValueByName("name")) == null) {
                    server.setAttributeValue("status", "Stopped");
                }
            }
        }
    }

    public void log(String entry) {
        if (logDethreader != null)
            logDethreader.log(entry);
    }

    public void log(XmlElement entry) {
        if (logDethreader != null)
            logDethreader.log(entry);
    }

    /**
     * Builds "message size:N" from child elements. A missing message child throws here, and run
     * catches and prints it.
     */
    private void _log(XmlElement entry) {
        String message = entry.getElementByName("message").getValue();
        if (entry.getElementByName("size") != null)
            message += " size:" + entry.getElementByName("size").getValue();
        _log(message);
    }

    /**
     * Prefixes the wall-clock time, e.g. "14:03:09 Server web started ...". When the area holds
     * more than 35 newline-separated fields, it is cut to the last 35 before the new entry is
     * appended.
     */
    private void _log(String entry) {
        entry = new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + entry;
        XappTextArea dataField = (XappTextArea) XappRootApplication.getComponentStore().getXappComponent("status.data");
        String data = dataField.getData();
        String[] lines = StringArrayHelper.parseFields(data, '\n');
        if (lines.length > 35) {
            data = StringArrayHelper.arrayToString(lines, "\n", lines.length - 35, lines.length) + '\n';
            dataField.setData(data);
        }
        dataField.append(entry + '\n');
    }

    /**
     * Acts on whichever server node is selected in the form.
     */
    public void startHttpServer() {
        XmlElement serverNode = getCurrentSelectedNode();
        startHttpServer(serverNode);
    }

    public void stopHttpServer() {
        XmlElement serverNode = getCurrentSelectedNode();
        stopHttpServer(serverNode);
    }

    /**
     * Behaves as a restart: a running server of the same name is stopped before the new one is
     * built. A missing or non-numeric port throws NumberFormatException. If buildServer returns
     * null, nothing starts and the status is left unchanged.
     */
    public void startHttpServer(XmlElement xServer) {
        stopHttpServer(xServer);
        String name = xServer.getAttributeValueByName("name");
        String address = xServer.getAttributeValueByName("address");
        int port = Integer.parseInt(xServer.getAttributeValueByName("port"));
        HttpServer server = buildServer(xServer);
        if (server != null) {
            server.setLogger(this);
            // Stored before start so that getServer finds it while it runs.
            servers.put(name, server);
            server.start(name, address, port, 100, 0L);
            xServer.setAttributeValue("status", "Running");
            // Reopens the form on this server node after its status attribute changes.
            openForm(getXmlData(), xServer);
            log("Server " + name + " started at " + address + " on port " + port);
            pluginServer();
        }
    }

    /**
     * The port is parsed before the table is checked, so a bad port throws even when nothing is
     * running. When no server of that name runs, nothing changes.
     */
    public void stopHttpServer(XmlElement xServer) {
        String name = xServer.getAttributeValueByName("name");
        String address = xServer.getAttributeValueByName("address");
        int port = Integer.parseInt(xServer.getAttributeValueByName("port"));
        if (this.servers == null) {
            return;
        }
        HttpServer server = (HttpServer) this.servers.get(name);
        if (server != null) {
            server.stop();
            servers.remove(name);
            xServer.setAttributeValue("status", "Stopped");
            openForm(getXmlData(), xServer);
            log("Server " + name + " stopped at " + address + " on port " + port);
        }
    }

    /**
     * Adds one route per http-service child: the alias, the shared router, an optional
     * authenticator and the condition child. If any authenticator fails, the whole server is
     * abandoned and null is returned; routers already built stay in the cache.
     */
    private HttpServer buildServer(XmlElement xServer) {
        String name = xServer.getAttributeValueByName("name");
        String root = xServer.getAttributeValueByName("root");
        HttpServer server = new HttpServer(XappDB.findElement("xpath.model:xapp-server/mime-types"), name, root);
        Vector services = xServer.getElementsByName("http-service");
        for (int loop = 0; loop < services.size(); loop++) {
            XmlElement xService = (XmlElement) services.elementAt(loop);
            String serviceAlias = xService.getAttributeValueByName("name");
            String serviceName = xService.getAttributeValueByName("service");
            XmlElement authentication = xService.getElementByName("authentication-server");
            // Matches any child of services whose name attribute equals the service name, whatever
            // its element type. buildService then picks the router kind from that element's name.
            XmlElement xServiceDefinition = XappDB.findElement("xpath.model:xapp-server/services/node()[@name=\""
                    + serviceName + "\"]");
            HttpRouter service = buildService(server, serviceName, xServiceDefinition);
            HttpAuthenticator authenticator = null;
            if (authentication != null) {
                String address = authentication.getAttributeValueByName("address");
                int port = Integer.parseInt(authentication.getAttributeValueByName("port"));
                String domain = authentication.getAttributeValueByName("domain");
                String subDomain = authentication.getAttributeValueByName("subdomain");
                try {
                    authenticator = new HttpAuthenticator(server.getFileServer(), address, port, domain, subDomain);
                } catch (Exception e) {
                    XappRootApplication.displayException(e);
                    XappRootApplication.displayMessage("Server " + name + " not built as HttpAuthenticator failed");
                    return null;
                }
            }
            server.addRoute(serviceAlias, service, xService.getElementByName("condition"), authenticator);
        }
        return server;
    }

    /**
     * The lookup key uses the name argument and the stored key uses the definition's name
     * attribute. buildServer passes the same value it matched in its XPath, so the two keys agree.
     * An unknown type yields a null router that is neither cached nor rejected.
     */
    private HttpRouter buildService(HttpServer server, String name, XmlElement xServiceDefinition) {
        HttpRouter router = null;
        String type = xServiceDefinition.getName();
        router = (HttpRouter) this.services.get(type + "." + name);
        if (router != null)
            return router;

        if (type.equals("http-file-service")) {
            String root = xServiceDefinition.getAttributeValueByName("root");
            String page404 = xServiceDefinition.getAttributeValueByName("404-file");
            String page401 = xServiceDefinition.getAttributeValueByName("401-file");
            String indexPage = xServiceDefinition.getAttributeValueByName("index-page");
            String showDirectoryListings = xServiceDefinition.getAttributeValueByName("show-directory-listings");
            boolean directoryListings = false;
            // Boolean parsing gives true only for "true" in any letter case; anything else, such
            // as "yes", gives false.
            if (showDirectoryListings != null)
                directoryListings = new Boolean(showDirectoryListings).booleanValue();
            // The file, ajax, inversion and tunnel services each wrap a new FileServer built from
            // the same root, 404 and 401 files and index page. Mime types are reread from the
            // model each time.
            router = new HttpFileRouter(name, new FileServer(new File(root), new File(page404), new File(
                    page401), indexPage, getMimeTypes()), directoryListings);
        } else if (type.equals("http-ajax-service")) {
            String root = xServiceDefinition.getAttributeValueByName("root");
            String page404 = xServiceDefinition.getAttributeValueByName("404-file");
            String page401 = xServiceDefinition.getAttributeValueByName("401-file");
            String indexPage = xServiceDefinition.getAttributeValueByName("index-page");
            router = new AjaxRouter(name, new FileServer(new File(root), new File(page404), new File(page401),
                    indexPage, getMimeTypes()));
        } else if (type.equals("http-inversion-router")) {
            String root = xServiceDefinition.getAttributeValueByName("root");
            String page404 = xServiceDefinition.getAttributeValueByName("404-file");
            String page401 = xServiceDefinition.getAttributeValueByName("401-file");
            String indexPage = xServiceDefinition.getAttributeValueByName("index-page");
            router = new HttpInversionRouter(name, new FileServer(new File(root), new File(page404),
                    new File(page401), indexPage, getMimeTypes()));
        } else if (type.equals("http-tunnel-service")) {
            String root = xServiceDefinition.getAttributeValueByName("root");
            String page404 = xServiceDefinition.getAttributeValueByName("404-file");
            String page401 = xServiceDefinition.getAttributeValueByName("401-file");
            String indexPage = xServiceDefinition.getAttributeValueByName("index-page");
            router = new HttpTunnelRouter(name, new FileServer(new File(root), new File(page404),
                    new File(page401), indexPage, getMimeTypes()));
        } else if (type.equals("http-load-balance-service")) {
            // Uses the file server of the server being built. Because the router is cached, later
            // servers reuse the one built for the first.
            HttpLoadBalancingRouter balancingRouter = new HttpLoadBalancingRouter(name, server.getFileServer());
            router = balancingRouter;
            XmlElement balancingServers = xServiceDefinition.getElementByName("http-balance-servers");
            // Each child of http-balance-servers adds one address and port target.
            for (int loop = 0; loop < balancingServers.getElementCount(); loop++) {
                XmlElement balancingServer = balancingServers.getElementByIndex(loop);
                balancingRouter.addBalancingServer(balancingServer.getAttributeValueByName("address"), Integer
                        .parseInt(balancingServer.getAttributeValueByName("port")));
            }
        }
        if (router != null)
            this.services.put(type + "." + xServiceDefinition.getAttributeValueByName("name"), router);
        return router;
    }

    /**
     * Uses the same "type.name" key as the cache, and returns null before initialise has run.
     */
    public HttpRouter getService(String type, String name) {
        if (services == null)
            return null;
        return (HttpRouter) services.get(type + "." + name);
    }

    /**
     * Finds only servers that are currently started; stopped ones were removed from the table.
     */
    public HttpServer getServer(String name) {
        return (HttpServer) servers.get(name);
    }

    /**
     * Converts the model's mime-types element into a Hashtable via its file-extension entries,
     * read afresh on every call.
     */
    public Hashtable getMimeTypes() {
        XmlElement mimeTypes = XappDB.findElement("xpath.model:xapp-server/mime-types");
        Hashtable types = XmlHelper.getElementAsHashtable(mimeTypes, "file-extension");
        return types;
    }
}
