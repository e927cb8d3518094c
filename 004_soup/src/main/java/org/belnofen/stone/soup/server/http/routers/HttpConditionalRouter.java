/*
 * Dispatches a request to one of several sub-routers by testing each route's condition against the
 * request header, in the order addRoute stored them; the first route that matches wins. A
 * condition may be wrapped in a "virtual-path" element, which requires the request to start with a
 * given path. That prefix is stripped from the header's request value before the inner condition
 * is tested and the sub-router runs, and it is recorded as a "virtual-path" child of the header. A
 * matched route whose access check fails asks for authorisation instead of routing, and no match
 * at all throws IOException.
 */
package org.belnofen.stone.soup.server.http.routers;

import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

import org.belnofen.stone.soup.authentication.client.AuthenticationException;
import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.authentication.HttpAuthenticator;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.conditionals.XmlCondition;
import org.belnofen.stone.soup.xml.conditionals.XmlConditionProcessor;

public class HttpConditionalRouter extends HttpRouter
{
  /**
   * Shared with the redirect router: each condition names a header child in its "parameter"
   * attribute and a Java regular expression in its "expression" attribute.
   */
  public static class HttpRouteConditionProcessor implements XmlConditionProcessor
  {
    private XmlElement header;

    public HttpRouteConditionProcessor(XmlElement header)
    {
      this.header = header;
    }

    public boolean isTrue(XmlElement condition)
    {
      String pattern = condition.getAttributeValueByName("expression");
      String parameterName = condition.getAttributeValueByName("parameter");
      XmlElement parameter = header.getElementByName(parameterName);

      if (parameter == null)
        return false;
      else
      {
        // String.matches needs the whole value to match, e.g. pattern "/docs/.*" matches request
        // "/docs/a.html" but not "/x/docs/a.html"; a header without the named element yields
        // false.
        return parameter.getValue().matches(pattern);
      }

    }

  }

  private Vector routes = new Vector();

  public HttpConditionalRouter(String name, FileServer server)
  {
    super(name, server);
  }

  public void addRoute(String title, HttpRouter router, XmlElement condition, HttpAuthenticator authenticator)
  {
    HttpConditionalRoute route = new HttpConditionalRoute(title, router, condition, authenticator);
    this.routes.addElement(route);
  }

  public boolean route(Socket socket, RouterThread thread, XmlElement httpRequestHeader)
      throws IOException, AuthenticationException
  {
    HttpConditionalRoute route;

    for (int loop = 0; loop < this.routes.size(); loop++)
    {
      route = (HttpConditionalRoute) this.routes.elementAt(loop);

      HttpRouteConditionProcessor processor = new HttpRouteConditionProcessor(httpRequestHeader);

      // The route's condition is a wrapper whose first child is the real test; a null condition
      // makes the route match every request.
      XmlElement condition = route.getCondition();
      if (condition != null)
        condition = condition.getElementByIndex(0);

      //
      // Take into account the virtual path if it is present
      //
      if (condition != null && condition.getName().equals("virtual-path"))
      {
        String path = condition.getAttributeValueByName("path");
        XmlElement xRequest = httpRequestHeader.getElementByName("request");
        String request = xRequest.getValue();

        // Only requests starting with the path continue, e.g. path "/files" with request
        // "/files/a.txt" leaves the value "/a.txt" for the inner condition and the sub-router.
        if (request.indexOf(path) != 0) // If the request is not for this path then move to next route
          continue;

        // The inner condition is the virtual-path element's first child; when it is null, the path
        // prefix alone selects the route.
        condition = condition.getElementByIndex(0);
        xRequest.setValue(request.substring(path.length()));

        if (condition == null || XmlCondition.isTrue(condition, processor))
        {
          httpRequestHeader.addChild("virtual-path", path);
          return doRoute(socket, httpRequestHeader, thread, route);
        }
        else
          xRequest.setValue(request);
      }

      // After a virtual-path miss, condition still holds the inner condition, so it is tested
      // again here against the restored, unstripped request value.
      if (condition == null || XmlCondition.isTrue(condition, processor))
      {
        return doRoute(socket, httpRequestHeader, thread, route);
      }

    }

    throw new IOException("Failed to find route");

  }

  /**
   * Routes directly when the route allows this header; otherwise obtainAuthorisation runs, and a
   * refusal returns true without calling the sub-router.
   */
  private boolean doRoute(Socket socket, XmlElement httpRequestHeader, RouterThread thread, HttpConditionalRoute route)
      throws IOException, AuthenticationException
  {
    if (route.isAllowed(httpRequestHeader))
      return route.getRouter().route(socket, thread, httpRequestHeader);
    else
    {
      boolean authorised = route.obtainAuthorisation(httpRequestHeader, socket);
      if (authorised)
        return route.getRouter().route(socket, thread, httpRequestHeader);
      else
        return true;
    }
  }

}
