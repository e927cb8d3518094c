package org.belnofen.stone.soup.server.http;

import java.net.Socket;

import org.belnofen.stone.soup.server.http.routers.HttpRouter;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A router that registers with an HttpInversionRouter. The inversion router offers each request
 * to its clients through requestControl, and routes it to the first client that takes it.
 */
public abstract class HttpInversionClient extends HttpRouter
{
  public HttpInversionClient(String name, FileServer fileServer)
  {
    super(name, fileServer);
  }

  /**
   * @return true if this client will route the request
   */
  public abstract boolean requestControl(Socket socket, XmlElement httpHeader);
}
