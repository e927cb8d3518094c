package org.belnofen.stone.soup.server.http;

import static org.belnofen.stone.soup.server.http.HttpTestSupport.body;
import static org.belnofen.stone.soup.server.http.HttpTestSupport.exchange;
import static org.belnofen.stone.soup.server.http.HttpTestSupport.read;
import static org.belnofen.stone.soup.server.http.HttpTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.belnofen.stone.soup.server.http.helpers.HttpRequestHelper;
import org.belnofen.stone.soup.server.http.routers.HttpFileRouter;
import org.belnofen.stone.soup.xml.XmlElement;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * HttpServer with an HttpFileRouter on 127.0.0.1: files, 304, directory index, upload, PUT, 404,
 * and route conditions.
 */
public class HttpFileServerTest
{
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();

  private static HttpServer server;
  private static int port;
  private static File root;

  @BeforeClass
  public static void startServer() throws Exception
  {
    root = HttpTestSupport.makeRoot(temp.newFolder("root"));
    write(new File(root, "docs/a.txt"), "hello file");
    write(new File(root, "docs/b c.txt"), "spaced");
    write(new File(root, "other/page.txt"), "other page");

    server = new HttpServer(HttpTestSupport.mimeTypes(), "files", root.getAbsolutePath());
    // /v/... is served from /docs by a virtual path, and only to the agent "ok"
    XmlElement condition = new XmlElement("condition");
    XmlElement virtual = condition.addChild("virtual-path");
    virtual.addAttribute("path", "/v");
    XmlElement agent = virtual.addChild("regex");
    agent.addAttribute("parameter", "user-agent");
    agent.addAttribute("expression", "ok.*");
    server.addRoute("virtual", new HttpFileRouter("virtual", server.getFileServer(), false), condition, null);

    XmlElement docsOnly = HttpTestSupport.requestCondition("/docs.*");
    server.addRoute("files", new HttpFileRouter("files", server.getFileServer(), true), docsOnly, null);

    port = HttpTestSupport.freePort();
    HttpTestSupport.start(server, port);
  }

  @AfterClass
  public static void stopServer()
  {
    server.stop();
  }

  @Test
  public void servesFilesListingsUploadsAndPuts() throws Exception
  {
    String response = exchange(port, "GET /docs/a.txt HTTP/1.1\r\nHost: x\r\n\r\n");
    assertTrue(response, response.startsWith("HTTP/1.1 200 OK\r\n"));
    assertTrue(response, response.contains("Content-Type: text/plain\r\n"));
    assertEquals("hello file", body(response));

    // escaped paths are decoded
    assertEquals("spaced", body(exchange(port, "GET /docs/b%20c.txt HTTP/1.1\r\n\r\n")));

    String modified = HttpRequestHelper.getHttpDate(new File(root, "docs/a.txt").lastModified());
    response = exchange(port, "GET /docs/a.txt HTTP/1.1\r\nIf-Modified-Since: " + modified + "\r\n\r\n");
    assertTrue(response, response.startsWith("HTTP/1.1 304 Not Modified\r\n"));
    assertEquals("", body(response));

    response = exchange(port, "GET /docs/ HTTP/1.1\r\n\r\n");
    assertTrue(response, response.startsWith("HTTP/1.1 200 OK"));
    // links and forms point at the folder's own path
    assertTrue(response, body(response).contains("href=\"/docs//a.txt\"") && body(response).contains("action=\"/docs/\""));

    response = exchange(port, "GET /docs/index.xml HTTP/1.1\r\n\r\n");
    assertTrue(response, body(response).contains("a.txt") && body(response).contains("b c.txt"));

    String multipart = "--XyZ\r\nContent-Disposition: form-data; name=\"f\"; filename=\"up.txt\"\r\n"
        + "Content-Type: text/plain\r\n\r\nline one\r\n--XyQ near\r\n--XyZ--\r\n";
    response = exchange(port, "POST /docs HTTP/1.1\r\nContent-Type: multipart/form-data; boundary=XyZ\r\n"
        + "Content-Length: " + multipart.length() + "\r\n\r\n" + multipart);
    assertTrue(response, response.startsWith("HTTP/1.1 302"));
    assertEquals("line one\r\n--XyQ near", read(new File(root, "docs/up.txt")));

    response = exchange(port, "PUT /docs/new/put.txt HTTP/1.1\r\nContent-Length: 6\r\n\r\nput it");
    assertTrue(response, response.startsWith("HTTP/1.1 200 OK"));
    assertEquals("put it", read(new File(root, "docs/new/put.txt")));

    response = exchange(port, "GET /docs/missing.txt HTTP/1.0\r\n\r\n");
    assertTrue(response, response.startsWith("HTTP/1.0 404"));
    assertEquals("not found page", body(response));
  }

  @Test
  public void sendsTheXmlListingAsXml() throws Exception
  {
    String response = exchange(port, "GET /docs/index.xml HTTP/1.1\r\n\r\n");
    assertTrue(response, response.contains("Content-Type: text/xml\r\n"));
  }

  @Test
  public void routesByCondition() throws Exception
  {
    // the virtual path maps /v/docs/a.txt to /docs/a.txt when its condition holds
    assertEquals("hello file", body(exchange(port, "GET /v/docs/a.txt HTTP/1.1\r\nUser-Agent: ok\r\n\r\n")));
    // no route takes /other: the server answers 404 itself
    String response = exchange(port, "GET /v/other/page.txt HTTP/1.1\r\nUser-Agent: no\r\n\r\n");
    assertTrue(response, response.startsWith("HTTP/1.1 404"));
    assertEquals("not found page", body(response));
  }
}
