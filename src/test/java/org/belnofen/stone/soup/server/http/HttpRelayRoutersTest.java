package org.belnofen.stone.soup.server.http;

import static org.belnofen.stone.soup.server.http.HttpTestSupport.body;
import static org.belnofen.stone.soup.server.http.HttpTestSupport.exchange;
import static org.belnofen.stone.soup.server.http.HttpTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.server.http.routers.HttpConditionalRedirectRouter;
import org.belnofen.stone.soup.server.http.routers.HttpFileRouter;
import org.belnofen.stone.soup.server.http.routers.HttpInversionRouter;
import org.belnofen.stone.soup.server.http.routers.HttpLoadBalancingRouter;
import org.belnofen.stone.soup.server.http.routers.HttpTunnelRouter;
import org.belnofen.stone.soup.xml.XmlElement;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Routers that hand a request on: to a registered inversion client, through a tunnel, or to a
 * balanced back end.
 */
public class HttpRelayRoutersTest
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /** Takes requests for /hello and answers them itself. */
  private static class HelloClient extends HttpInversionClient
  {
    public HelloClient(FileServer fileServer)
    {
      super("hello", fileServer);
    }

    public boolean requestControl(Socket socket, XmlElement httpHeader)
    {
      return httpHeader.getElementByName("request").getValue().startsWith("/hello");
    }

    public boolean route(Socket socket, RouterThread router, XmlElement httpHeader) throws IOException
    {
      new HttpResponseHeader(httpHeader, "text/plain", "200 OK").writeHeader(socket.getOutputStream());
      socket.getOutputStream().write(("hi " + httpHeader.getElementByName("host").getValue()).getBytes());
      return true;
    }
  }

  private HttpServer newServer(String name) throws IOException
  {
    File root = HttpTestSupport.makeRoot(temp.newFolder(name));
    return new HttpServer(HttpTestSupport.mimeTypes(), name, root.getAbsolutePath());
  }

  @Test
  public void inversionRouterHandsRequestsToItsClients() throws Exception
  {
    HttpServer server = newServer("inversion");
    HttpInversionRouter router = new HttpInversionRouter("controllers", server.getFileServer());
    router.addInversionClient(new HelloClient(server.getFileServer()));
    server.addRoute("controllers", router, null, null);
    int port = HttpTestSupport.freePort();
    HttpTestSupport.start(server, port);
    try
    {
      assertEquals("hi here", body(exchange(port, "GET /hello HTTP/1.1\r\nHost: here\r\n\r\n")));
      String response = exchange(port, "GET /other HTTP/1.1\r\n\r\n");
      assertTrue(response, response.startsWith("HTTP/1.1 404 Inversion Client Not Found"));
    }
    finally
    {
      server.stop();
    }
  }

  @Test
  public void tunnelSplicesAPostAndAGetToAServer() throws Exception
  {
    // the far end echoes what it reads
    final ServerSocket echo = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
    Thread echoThread = new Thread()
    {
      public void run()
      {
        try
        {
          Socket socket = echo.accept();
          InputStream in = socket.getInputStream();
          OutputStream out = socket.getOutputStream();
          int b = in.read();
          while (b != -1)
          {
            out.write(b);
            out.flush();
            b = in.read();
          }
          socket.close();
        }
        catch (IOException e)
        {
        }
      }
    };
    echoThread.start();

    HttpServer server = newServer("tunnel");
    server.addRoute("tunnel", new HttpTunnelRouter("tunnel", server.getFileServer()), null, null);
    int port = HttpTestSupport.freePort();
    HttpTestSupport.start(server, port);
    Socket get = new Socket("127.0.0.1", port);
    Socket post = new Socket("127.0.0.1", port);
    try
    {
      get.setSoTimeout(10000);
      String path = "/tunnel/127.0.0.1/" + echo.getLocalPort() + "/h1";
      get.getOutputStream().write(("GET " + path + " HTTP/1.1\r\n\r\n").getBytes());
      get.getOutputStream().flush();
      Thread.sleep(200);
      post.getOutputStream().write(("POST " + path + " HTTP/1.1\r\n\r\nping").getBytes());
      post.getOutputStream().flush();

      byte[] reply = new byte[4];
      int read = 0;
      while (read < 4)
      {
        read += get.getInputStream().read(reply, read, 4 - read);
      }
      assertEquals("ping", new String(reply, StandardCharsets.US_ASCII));
    }
    finally
    {
      get.close();
      post.close();
      echo.close();
      server.stop();
    }
  }

  @Test
  public void redirectRouterSendsTheFirstMatchingTargetAsItIs() throws Exception
  {
    HttpServer server = newServer("redirect");
    HttpConditionalRedirectRouter router = new HttpConditionalRedirectRouter("redirect", server.getFileServer());
    router.addRoute("old", "http://127.0.0.1/new/page.html", HttpTestSupport.requestCondition("/old.*"));
    router.addRoute("any", "/other", HttpTestSupport.requestCondition("/.*"));
    server.addRoute("redirect", router, null, null);
    int port = HttpTestSupport.freePort();
    HttpTestSupport.start(server, port);
    try
    {
      String response = exchange(port, "GET /old/page.html HTTP/1.1\r\n\r\n");
      assertTrue(response, response.startsWith("HTTP/1.1 302") && response.contains("location: http://127.0.0.1/new/page.html\r\n"));
    }
    finally
    {
      server.stop();
    }
  }

  @Test
  public void loadBalancerPassesRequestsToItsServers() throws Exception
  {
    HttpServer backend = newServer("backend");
    write(new File(backend.getFileServer().getRoot(), "page.txt"), "from the back end");
    backend.addRoute("files", new HttpFileRouter("files", backend.getFileServer(), false), null, null);
    int backendPort = HttpTestSupport.freePort();
    HttpTestSupport.start(backend, backendPort);

    HttpServer server = newServer("balancer");
    HttpLoadBalancingRouter balancer = new HttpLoadBalancingRouter("balancer", server.getFileServer());
    balancer.addBalancingServer("127.0.0.1", backendPort);
    server.addRoute("balancer", balancer, null, null);
    int port = HttpTestSupport.freePort();
    HttpTestSupport.start(server, port);
    try
    {
      String response = HttpTestSupport.exchangeOne(port, "GET /page.txt HTTP/1.1\r\nHost: front\r\n\r\n");
      assertTrue(response, response.startsWith("HTTP/1.1 200 OK"));
      assertEquals("from the back end", body(response));
    }
    finally
    {
      server.stop();
      backend.stop();
    }
  }
}
