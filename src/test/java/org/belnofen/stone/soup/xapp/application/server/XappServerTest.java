package org.belnofen.stone.soup.xapp.application.server;

import static org.belnofen.stone.soup.server.http.HttpTestSupport.body;
import static org.belnofen.stone.soup.server.http.HttpTestSupport.exchange;
import static org.belnofen.stone.soup.server.http.HttpTestSupport.exchangeOne;
import static org.belnofen.stone.soup.server.http.HttpTestSupport.read;
import static org.belnofen.stone.soup.server.http.HttpTestSupport.write;
import static org.belnofen.stone.soup.xapp.XappTestSupport.WAIT;
import static org.belnofen.stone.soup.xapp.XappTestSupport.disposeWindows;
import static org.belnofen.stone.soup.xapp.XappTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URLEncoder;

import org.belnofen.stone.soup.server.http.HttpTestSupport;
import org.belnofen.stone.soup.wiki.WikiTestSupport;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.XappTextArea;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.plugin.PluginTestSupport;
import org.belnofen.stone.soup.xml.XmlElement;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * XappServer started by its main on a copy of the shipped definition (its model moved to a free
 * port on 127.0.0.1 and to the copied folders), with its wiki, scenario and proxy watch plugins.
 */
public class XappServerTest
{
  private File folder;
  private int port;
  private XappServer application;

  @Before
  public void startServer() throws Exception
  {
    // the application watches its definition files as long as the JVM runs, so the folder stays until then
    File temp = PluginTestSupport.newFolder("xapp-server");
    folder = PluginTestSupport.copy("org/belnofen/stone/soup/xapp/application/server/xapp-server.xapp", new File(temp, "server"));
    File wiki = WikiTestSupport.copyShippedWiki(new File(temp, "wiki"));
    port = HttpTestSupport.freePort();
    for (String name : new String[] { "xapp-server.xapp", "plugins/wiki.plugin", "plugins/scenario.plugin",
        "plugins/proxywatch.plugin" })
    {
      File file = new File(folder, name);
      write(file, read(file).replace("./org/belnofen/stone/soup/xapp/application/server", folder.getPath())
          .replace("./org/belnofen/stone/soup/wiki/builder", wiki.getPath()).replace("port=\"8080\"", "port=\"" + port + "\""));
    }

    // main reports a failed start in a dialog, so it runs on a thread of its own
    Thread main = new Thread(() -> XappServer.main(new String[] { folder.getPath() + "/" }));
    main.start();
    main.join(WAIT);
    application = (XappServer) XappRootApplication.getRoot();
    waitFor(() -> log().contains("Server main started at 127.0.0.1 on port " + port));
  }

  @After
  public void stopServer() throws Exception
  {
    application.stopHttpServer(httpServer());
    disposeWindows();
  }

  private XmlElement httpServer()
  {
    return XmlApplication.getXmlData(application).getElementByName("servers").getElementByName("http-server");
  }

  private String log()
  {
    return ((XappTextArea) XappRootApplication.getComponentStore().getXappComponent("status.data")).getData();
  }

  private String get(String path) throws IOException
  {
    return exchange(port, "GET " + path + " HTTP/1.0\r\n\r\n");
  }

  @Test
  public void theModelsServerServesAFileAndStops() throws Exception
  {
    String index = get("/files/index.html");
    assertTrue(index, index.startsWith("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n"));
    assertTrue(index, body(index).contains("<h1>Xapp Server</h1>"));
    assertEquals("Running", httpServer().getAttributeValueByName("status"));

    application.stopHttpServer(httpServer());
    assertEquals("Stopped", httpServer().getAttributeValueByName("status"));
    waitFor(() -> log().contains("Server main stopped at 127.0.0.1 on port " + port));
    try
    {
      new Socket("127.0.0.1", port).close();
      fail("the server still accepts connections");
    }
    catch (IOException e)
    {
    }
  }

  @Test
  public void theWikiPluginServesTheWikiAndItsController() throws Exception
  {
    waitFor(() -> log().contains("Wiki wiki Controller plugged in"));
    waitFor(() -> get("/Main.html").startsWith("HTTP/1.0 200 OK"));
    assertTrue(get("/Main.html").contains("<b>Welcome to the wiki.</b>"));

    String edit = get("/Edit?page=Main");
    assertTrue(edit, edit.startsWith("HTTP/1.0 200 OK\r\n"));
    assertTrue(edit, edit.contains("<textarea name=\"source\" rows=\"25\" cols=\"80\">__Welcome to the wiki.__"));

    String form = "page=Main&source=" + URLEncoder.encode("Changed through the server.", "UTF-8");
    String update = exchange(port, "POST /Update HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\n"
        + "Content-Length: " + form.length() + "\r\n\r\n" + form);
    assertTrue(update, update.contains("location: /Main.html\r\n"));
    assertTrue(get("/Main.html").contains("<h1>Main</h1>\nChanged through the server.\n"));
  }

  @Test
  public void theScenarioPluginReplaysItsStepsInOrder() throws Exception
  {
    waitFor(() -> log().contains("Scenario Controller plugged in"));
    assertTrue(body(get("/scenario/any")).contains("<h1>Step 1</h1>"));
    assertTrue(body(get("/scenario/other")).contains("<h1>Step 2</h1>"));
    assertTrue(body(get("/scenario/any")).contains("<h1>Step 1</h1>"));
  }

  @Test
  public void theProxyWatchPluginRecordsARequestAndItsResponse() throws Exception
  {
    waitFor(() -> log().contains("Proxy Controller plugged in"));
    String response = exchangeOne(port, "GET http://127.0.0.1:" + port + "/files/index.html HTTP/1.1\r\nHost: 127.0.0.1:"
        + port + "\r\n\r\n");
    assertTrue(response, response.startsWith("HTTP/1.1 200 OK\r\n"));
    assertTrue(response, body(response).contains("<h1>Xapp Server</h1>"));

    File request = new File(folder, "proxywatch/request-1.data");
    File recorded = new File(folder, "proxywatch/response-1.data");
    waitFor(() -> recorded.exists() && read(recorded).contains("<h1>Xapp Server</h1>"));
    assertTrue(read(request), read(request).startsWith("GET /files/index.html HTTP/1.1\r\n"));
    assertTrue(read(recorded).startsWith("HTTP/1.1 200 OK\r\n"));
  }
}
