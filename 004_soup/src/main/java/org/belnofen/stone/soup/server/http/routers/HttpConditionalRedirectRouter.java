/*
 * Answers a request with a 302 redirect whose target is chosen by testing the request header
 * against an ordered list of conditional routes. Routes are tried in the order addRoute stored
 * them, and the first whose condition holds supplies the location. If none holds, the route given
 * to setDefaultRoute is used. A matching route and the redirect sent are each logged through
 * HttpServer.log. When nothing matches and no default is set, nothing is written to the socket,
 * yet route still returns true.
 */
package org.belnofen.stone.soup.server.http.routers;

import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.HttpResponseHeader;
import org.belnofen.stone.soup.server.http.HttpServer;
import org.belnofen.stone.soup.server.http.LogEntry;
import org.belnofen.stone.soup.server.http.routers.HttpConditionalRouter.HttpRouteConditionProcessor;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.conditionals.XmlCondition;

public class HttpConditionalRedirectRouter extends HttpRouter
{
  /**
   * Holds one redirect target: alias appears only in log messages, and condition is a wrapper
   * element whose first child is the condition actually tested.
   */
  private class Route
  {
    public String alias;
    public String redirectTo;
    public XmlElement condition;
  }

  private Vector routes = new Vector();
  /**
   * Null until setDefaultRoute is called; its condition is never set or read.
   */
  private Route defaultRoot;

  public HttpConditionalRedirectRouter(String name, FileServer server)
  {
    super(name, server);

  }

  /**
   * Routes are appended, so earlier routes take priority; route reads the condition's first child
   * without a null check, so a null condition throws NullPointerException there.
   */
  public void addRoute(String title, String redirectPage, XmlElement condition)
  {
    Route route = new Route();
    route.alias = title;
    route.redirectTo = redirectPage;
    route.condition = condition;
    this.routes.addElement(route);
  }

  /**
   * Replaces any earlier default; only redirectTo is used when routing.
   */
  public void setDefaultRoute(String title, String redirectPage)
  {
    Route route = new Route();
    route.alias = title;
    route.redirectTo = redirectPage;
    defaultRoot = route;
  }

  public boolean route(Socket socket, RouterThread thread, XmlElement httpRequestHeader)
      throws IOException
  {
    Route route;

    String redirectTo = null;
    for (int loop = 0; loop < this.routes.size(); loop++)
    {
      route = (Route) this.routes.elementAt(loop);

      // Resolves each condition's parameter names against child elements of the request header,
      // matching their values as regular expressions.
      HttpRouteConditionProcessor processor = new HttpRouteConditionProcessor(httpRequestHeader);

      if (XmlCondition.isTrue(route.condition.getElementByIndex(0), processor))
      {
        LogEntry entry = new LogEntry("Routing " + httpRequestHeader.getElementByName("request").getValue() + " to " + route.alias);
        entry.setHttpRequestHeader(httpRequestHeader);
        HttpServer.log(entry);

        redirectTo = route.redirectTo;
        break;
      }
    }

    // The default applies only when no conditional route matched.
    if (redirectTo == null && this.defaultRoot != null)
      redirectTo = this.defaultRoot.redirectTo;

    if (redirectTo != null)
    {
      // The redirect target goes in a "location" header parameter; the response carries the html
      // MIME type but no body.
      HttpResponseHeader responseHeader = new HttpResponseHeader(httpRequestHeader, getFileServer()
          .getMimeTypeFor("html"), "302 Redirect");
      responseHeader.addParameter("location", redirectTo);
      responseHeader.writeHeader(socket.getOutputStream());

      LogEntry entry = new LogEntry(httpRequestHeader.getElementByName("request").getValue() + " redirected to " + redirectTo);
      entry.setHttpRequestHeader(httpRequestHeader);
      entry.setHttpResponseHeader(responseHeader.toXml());
      // Size is logged as -1 because only a header is written.
      entry.setSize(-1);
      entry.setTime(System.currentTimeMillis());
      HttpServer.log(entry);
    }

    return true;

  }

}
