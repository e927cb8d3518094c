/*
 * Hands a request to the first registered HttpInversionClient whose requestControl accepts it,
 * returning that client's route result. If no client accepts, it answers with a 404 "Inversion
 * Client Not Found" header followed by the body from send404, and logs the bytes sent. Clients are
 * keyed by name, so adding a client whose name is already registered replaces the earlier one.
 */
package org.belnofen.stone.soup.server.http.routers;

import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

import org.belnofen.stone.soup.authentication.client.AuthenticationException;
import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.HttpInversionClient;
import org.belnofen.stone.soup.server.http.HttpResponseHeader;
import org.belnofen.stone.soup.server.http.HttpServer;
import org.belnofen.stone.soup.server.http.LogEntry;
import org.belnofen.stone.soup.xml.XmlElement;

public class HttpInversionRouter extends HttpRouter
{
  private Hashtable clients = new Hashtable();

  public HttpInversionRouter(String name, FileServer server)
  {
    super(name, server);
  }

  public void addInversionClient(HttpInversionClient client)
  {
    this.clients.put(client.getName(), client);
  }

  public boolean route(Socket socket, RouterThread thread, XmlElement httpRequestHeader)
      throws IOException, AuthenticationException
  {

    // Hashtable key order is unspecified, so when several clients would accept, which one is asked
    // first does not follow the order they were added.
    Enumeration enumeration = this.clients.keys();
    while (enumeration.hasMoreElements())
    {
      HttpInversionClient client = (HttpInversionClient) this.clients.get(enumeration.nextElement());

      if (client.requestControl(socket, httpRequestHeader))
      {
        return client.route(socket, thread, httpRequestHeader);
      }

    }

    HttpResponseHeader responseHeader = new HttpResponseHeader(httpRequestHeader, getFileServer().getMimeTypeForFileExtension(
        "html"), "404 Inversion Client Not Found");

    String message = "404 File not found " + httpRequestHeader.getElementByName("request").getValue() + " for "
        + socket.getInetAddress();

    long size = responseHeader.writeHeader(socket.getOutputStream());

    // The logged size adds the bytes send404 reports to the header bytes.
    size += getFileServer().send404(socket);

    LogEntry entry = new LogEntry(message);
    entry.setHttpRequestHeader(httpRequestHeader);
    entry.setHttpResponseHeader(responseHeader.toXml());
    entry.setSize(size);
    entry.setTime(System.currentTimeMillis());
    HttpServer.log(entry);

    // Returns true even after the 404, the same as when a client handled the request.
    return true;
  }
}
