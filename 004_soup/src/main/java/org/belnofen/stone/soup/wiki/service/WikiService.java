package org.belnofen.stone.soup.wiki.service;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Vector;

import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.HttpServer;
import org.belnofen.stone.soup.server.http.routers.HttpFileRouter;
import org.belnofen.stone.soup.server.http.routers.HttpInversionRouter;
import org.belnofen.stone.soup.server.http.routers.HttpRouter;
import org.belnofen.stone.soup.wiki.builder.WikiBuilder;
import org.belnofen.stone.soup.wiki.controller.WikiController;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.XmlParseException;
import org.belnofen.stone.soup.xml.XmlParser;
import org.belnofen.stone.soup.xml.helper.XmlHelper;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

/**
 * Serves a wiki without a window: the named http-server of a server definition file (an
 * xapp-server document, as XappServer's model) is built with its routes and started, and the wiki
 * of its wiki element (name, source, target) is built and its controller plugged into the
 * inversion router named name + "-controller", as WikiPlugin does.
 * <p>
 * Relative paths, of the definition file and inside it, are taken from root. The server listens
 * on the address and port of its definition; the address and port given are used only where the
 * definition has none.
 */
public class WikiService
{
  private File root;
  private XmlPathSearch definition;
  private Hashtable mimeTypes;
  private Hashtable routers = new Hashtable();
  private HttpServer server;
  private String address;
  private int port;

  /**
   * @throws java.net.BindException when the address and port are in use or cannot be had
   */
  public WikiService(String root, String serverDefinitionFile, String serverName, String address, int port)
      throws IOException, XmlParseException
  {
    this.root = new File(root);
    definition = new XmlPathSearch(new XmlParser().parseElement(getFile(serverDefinitionFile)));
    XmlElement xServer = definition.findElement("xapp-server/servers/http-server[@name='" + serverName + "']");
    if (xServer == null)
      throw new IOException("No http-server " + serverName + " in " + serverDefinitionFile);

    this.address = address;
    if (xServer.getAttributeValueByName("address") != null)
      this.address = xServer.getAttributeValueByName("address");
    this.port = port;
    if (xServer.getAttributeValueByName("port") != null)
      this.port = Integer.parseInt(xServer.getAttributeValueByName("port"));

    // The server binds on its own thread, so a port in use is found out here first
    new ServerSocket(this.port, 1, InetAddress.getByName(this.address)).close();

    XmlElement xMimeTypes = definition.findElement("xapp-server/mime-types");
    mimeTypes = XmlHelper.getElementAsHashtable(xMimeTypes, "file-extension");
    server = new HttpServer(xMimeTypes, serverName, getFile(xServer.getAttributeValueByName("root")).getPath());
    Vector services = xServer.getElementsByName("http-service");
    for (int loop = 0; loop < services.size(); loop++)
    {
      XmlElement xService = (XmlElement) services.elementAt(loop);
      HttpRouter router = buildService(xService.getAttributeValueByName("service"));
      server.addRoute(xService.getAttributeValueByName("name"), router, xService.getElementByName("condition"), null);
    }

    XmlElement xWiki = xServer.getElementByName("wiki");
    if (xWiki != null)
      startWiki(xWiki);

    server.start(serverName, this.address, this.port, 100, 0L);
  }

  /**
   * The definition of a service, any element under services with the name, gives its router.
   * Routers are kept by name, so the routes and the wiki that name one service share its router.
   */
  private HttpRouter buildService(String name) throws IOException
  {
    HttpRouter router = (HttpRouter) routers.get(name);
    if (router != null)
      return router;

    XmlElement xService = definition.findElement("xapp-server/services/node()[@name='" + name + "']");
    if (xService == null)
      throw new IOException("No service " + name + " in the server definition");

    String type = xService.getName();
    FileServer fileServer = buildFileServer(xService.getAttributeValueByName("root"),
        xService.getAttributeValueByName("404-file"), xService.getAttributeValueByName("401-file"),
        xService.getAttributeValueByName("index-page"));
    if (type.equals("http-file-service"))
      router = new HttpFileRouter(name, fileServer, "true".equals(xService.getAttributeValueByName("show-directory-listings")));
    else if (type.equals("http-inversion-router"))
      router = new HttpInversionRouter(name, fileServer);
    else
      throw new IOException("Service " + name + " is an " + type + ", which a wiki service does not serve");
    routers.put(name, router);
    return router;
  }

  /**
   * Builds the wiki from its source into its target (on the builder's thread) and hands the
   * requests of its inversion router to a controller of it.
   */
  private void startWiki(XmlElement xWiki) throws IOException
  {
    String wikiName = xWiki.getAttributeValueByName("name");
    String targetPath = getFile(xWiki.getAttributeValueByName("target")).getPath();
    WikiBuilder builder = new WikiBuilder(getFile(xWiki.getAttributeValueByName("source")).getPath(), targetPath, true);

    HttpInversionRouter router = (HttpInversionRouter) buildService(wikiName + "-controller");
    FileServer wikiFileServer = buildFileServer(targetPath, targetPath + "/404.html", targetPath + "/401.html", "Main.html");
    router.addInversionClient(new WikiController(wikiName + "-controller", wikiFileServer, builder));
  }

  private FileServer buildFileServer(String root, String page404, String page401, String indexPage)
  {
    return new FileServer(getFile(root), getFile(page404), getFile(page401), indexPage, mimeTypes);
  }

  private File getFile(String path)
  {
    File file = new File(path);
    if (file.isAbsolute())
      return file;
    return new File(root, path);
  }

  public String getAddress()
  {
    return address;
  }

  public int getPort()
  {
    return port;
  }

  public void stop()
  {
    server.stop();
  }
}
