package org.belnofen.stone.soup.server.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.server.Server;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Shared plumbing for the HTTP tests: free ports, waiting for a server, raw requests.
 */
public class HttpTestSupport
{
  public static int freePort() throws IOException
  {
    ServerSocket socket = new ServerSocket(0);
    int port = socket.getLocalPort();
    socket.close();
    return port;
  }

  /** Start a server on 127.0.0.1 and wait (at most 5 s) until it accepts connections. */
  public static void start(Server server, int port) throws Exception
  {
    server.start("test-" + port, "127.0.0.1", port, 100, 0);
    connect(port).close();
  }

  /** Connect to a server starting on 127.0.0.1, trying again for at most 5 s until it accepts. */
  public static Socket connect(int port) throws Exception
  {
    long end = System.currentTimeMillis() + 5000;
    while (true)
    {
      try
      {
        return new Socket("127.0.0.1", port);
      }
      catch (IOException e)
      {
        if (System.currentTimeMillis() > end)
        {
          throw e;
        }
        Thread.sleep(20);
      }
    }
  }

  /** A document root holding the 404 and 401 pages. */
  public static File makeRoot(File root) throws IOException
  {
    write(new File(root, "404/page.html"), "not found page");
    write(new File(root, "401/page.html"), "unauthorised page");
    return root;
  }

  /** A route condition: the request path matches the regular expression. */
  public static XmlElement requestCondition(String requestPattern)
  {
    XmlElement condition = new XmlElement("condition");
    XmlElement regex = condition.addChild("regex");
    regex.addAttribute("parameter", "request");
    regex.addAttribute("expression", requestPattern);
    return condition;
  }

  public static XmlElement mimeTypes()
  {
    XmlElement mime = new XmlElement("mime-types");
    addType(mime, "txt", "text/plain");
    addType(mime, "xml", "text/xml");
    addType(mime, "DEFAULT", "application/octet-stream");
    return mime;
  }

  private static void addType(XmlElement mime, String extension, String type)
  {
    XmlElement entry = mime.addChild("type");
    entry.addAttribute("file-extension", extension);
    entry.addValue(type);
  }

  public static void write(File file, String text) throws IOException
  {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  public static String read(File file) throws IOException
  {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /** Send raw bytes and read the whole reply (the server closes the connection). */
  public static String exchange(int port, String request) throws IOException
  {
    return exchange(port, request.getBytes(StandardCharsets.UTF_8));
  }

  public static String exchange(int port, byte[] request) throws IOException
  {
    Socket socket = new Socket("127.0.0.1", port);
    try
    {
      socket.setSoTimeout(10000);
      OutputStream out = socket.getOutputStream();
      out.write(request);
      out.flush();
      return readAll(socket.getInputStream());
    }
    finally
    {
      socket.close();
    }
  }

  /**
   * Send a request and read one response of content-length bytes, for servers that keep the
   * connection open.
   */
  public static String exchangeOne(int port, String request) throws IOException
  {
    Socket socket = new Socket("127.0.0.1", port);
    try
    {
      socket.setSoTimeout(10000);
      socket.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
      socket.getOutputStream().flush();
      InputStream in = socket.getInputStream();
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      while (!data.toString("UTF-8").contains("\r\n\r\n"))
      {
        data.write(in.read());
      }
      String header = data.toString("UTF-8").toLowerCase();
      int start = header.indexOf("content-length:") + 15;
      int length = Integer.parseInt(header.substring(start, header.indexOf("\r\n", start)).trim());
      for (int loop = 0; loop < length; loop++)
      {
        data.write(in.read());
      }
      return new String(data.toByteArray(), StandardCharsets.UTF_8);
    }
    finally
    {
      socket.close();
    }
  }

  public static String readAll(InputStream in) throws IOException
  {
    return new String(FileHelper.readFile(in), StandardCharsets.UTF_8);
  }

  public static String body(String response)
  {
    return response.substring(response.indexOf("\r\n\r\n") + 4);
  }
}
