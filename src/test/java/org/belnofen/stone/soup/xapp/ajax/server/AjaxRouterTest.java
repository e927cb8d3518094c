package org.belnofen.stone.soup.xapp.ajax.server;

import static org.belnofen.stone.soup.server.http.HttpTestSupport.body;
import static org.belnofen.stone.soup.server.http.HttpTestSupport.exchange;
import static org.belnofen.stone.soup.xapp.XappTestSupport.disposeWindows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.belnofen.stone.soup.server.http.HttpServer;
import org.belnofen.stone.soup.server.http.HttpTestSupport;
import org.belnofen.stone.soup.xapp.application.start.StartXappApplication;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The AjaxRouter serves files on GET and runs a POST to /ajax as JavaScript in a spreadsheet of
 * the running Xapp application.
 */
public class AjaxRouterTest
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void answersAGetAndAPostToAjax() throws Exception
  {
    String userDir = System.getProperty("user.dir");
    File definition = temp.newFile("sheet.xml");
    HttpTestSupport.write(definition, "<xapp title=\"Ajax\"><view><container type=\"spreadsheet\" name=\"sheet\">"
        + "<columns><title>A</title></columns><row><field>21</field></row></container></view>"
        + "<controller/><application/></xapp>");
    new StartXappApplication(definition.getAbsolutePath());

    File root = HttpTestSupport.makeRoot(temp.newFolder("root"));
    HttpTestSupport.write(new File(root, "page.txt"), "ajax page");
    HttpServer server = new HttpServer(HttpTestSupport.mimeTypes(), "ajax", root.getAbsolutePath());
    server.addRoute("ajax", new AjaxRouter("ajax", server.getFileServer()), null, null);
    int port = HttpTestSupport.freePort();
    HttpTestSupport.start(server, port);
    try
    {
      String response = exchange(port, "GET /page.txt HTTP/1.1\r\n\r\n");
      assertTrue(response, response.startsWith("HTTP/1.1 200"));
      assertEquals("ajax page", body(response));

      String script = "sheet:Spreadsheet.getField('A1')*2";
      response = exchange(port, "POST /ajax HTTP/1.1\r\nContent-Length: " + script.length() + "\r\n\r\n" + script);
      assertEquals("42", body(response));
    }
    finally
    {
      server.stop();
      disposeWindows();
      System.setProperty("user.dir", userDir);
    }
  }
}
