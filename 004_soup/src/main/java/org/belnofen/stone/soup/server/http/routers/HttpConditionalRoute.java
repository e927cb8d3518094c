package org.belnofen.stone.soup.server.http.routers;

import java.io.IOException;
import java.net.Socket;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.server.http.authentication.HttpAuthenticator;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * One route of an HttpConditionalRouter: a router, the condition that selects it (an element
 * whose first child is the condition) and an optional authenticator guarding it.
 */
public class HttpConditionalRoute
{
  private String title;
  private HttpRouter router;
  private XmlElement condition;
  private HttpAuthenticator authenticator;

  public HttpConditionalRoute(String title, HttpRouter router, XmlElement condition, HttpAuthenticator authenticator)
  {
    this.title = title;
    this.router = router;
    this.condition = condition;
    this.authenticator = authenticator;
  }

  public XmlElement getCondition()
  {
    return condition;
  }

  public HttpRouter getRouter()
  {
    return router;
  }

  public boolean isAllowed(XmlElement httpRequest) throws IOException
  {
    if (authenticator == null)
    {
      // without an authenticator, take the user name from the "user" cookie if present
      XmlElement cookie = httpRequest.getElementByName("cookie");
      if (cookie != null)
      {
        String[] values = StringArrayHelper.parseFields(cookie.getValue(), ";");
        for (int i = 0; i < values.length; i++)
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
    if (authenticator != null)
    {
      return authenticator.obtainAuthorisation(header, socket);
    }
    return true;
  }
}
