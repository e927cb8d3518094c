package org.belnofen.stone.soup.wiki;

import static org.belnofen.stone.soup.server.http.HttpTestSupport.exchange;
import static org.belnofen.stone.soup.server.http.HttpTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;

import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.HttpServer;
import org.belnofen.stone.soup.server.http.HttpTestSupport;
import org.belnofen.stone.soup.server.http.routers.HttpFileRouter;
import org.belnofen.stone.soup.server.http.routers.HttpInversionRouter;
import org.belnofen.stone.soup.wiki.builder.WikiBuilder;
import org.belnofen.stone.soup.wiki.controller.WikiController;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * WikiController behind an HttpInversionRouter on 127.0.0.1, beside a file router for the built
 * pages: edit, update, history, differences, search and attach.
 */
public class WikiControllerTest
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  private File target;
  private HttpServer server;
  private int port;

  @Before
  public void startWiki() throws Exception
  {
    File wiki = WikiTestSupport.copyShippedWiki(temp.newFolder("wiki"));
    target = new File(wiki, "target");
    WikiBuilder builder = new WikiBuilder(new File(wiki, "source").getPath(), target.getPath(), false);
    builder.rebuild();

    File root = HttpTestSupport.makeRoot(temp.newFolder("root"));
    server = new HttpServer(HttpTestSupport.mimeTypes(), "wiki", root.getPath());
    FileServer files = new FileServer(target, new File(target, "404.html"), new File(target, "401.html"), "Main.html",
        XmlHelper.getElementAsHashtable(HttpTestSupport.mimeTypes(), "file-extension"));
    HttpInversionRouter controllerRouter = new HttpInversionRouter("wiki-controller", files);
    controllerRouter.addInversionClient(new WikiController("wiki-controller", files, builder));

    XmlElement condition = HttpTestSupport.requestCondition("/(Edit|Update|Search|History|Differences|Attach).*");
    server.addRoute("wiki-controller", controllerRouter, condition, null);
    server.addRoute("wiki", new HttpFileRouter("wiki", files, false), null, null);
    port = HttpTestSupport.freePort();
    HttpTestSupport.start(server, port);
  }

  @After
  public void stopWiki()
  {
    server.stop();
  }

  @Test
  public void editUpdateHistoryDifferencesAndSearch() throws Exception
  {
    String edit = exchange(port, "GET /Edit?page=Main HTTP/1.1\r\n\r\n");
    assertTrue(edit, edit.startsWith("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\n"));
    assertTrue(edit, edit.contains("<title>Edit Main</title>"));
    assertTrue(edit, edit.contains("name=\"source\" rows=\"25\" cols=\"80\">__Welcome to the wiki.__"));

    String update = post("/Update", "page=Main&source=" + URLEncoder.encode("first line\nold line\n", "UTF-8"));
    assertTrue(update, update.startsWith("HTTP/1.1 302 Redirect\r\n"));
    assertTrue(update, update.contains("location: /Main.html\r\n"));
    post("/Update", "page=Main&source=" + URLEncoder.encode("first line\nnew <b>line</b>\n", "UTF-8"));
    String page = exchange(port, "GET /Main.html HTTP/1.1\r\n\r\n");
    assertTrue(page, page.startsWith("HTTP/1.1 200 OK\r\n"));
    assertTrue(page, page.contains("<h1>Main</h1>\nfirst line\nnew "));
    // anonymous changes cannot carry HTML
    assertEquals("first line\nnew [b]line[/b]\n", read(new File(target.getParentFile(), "source/Main.txt")));

    String history = exchange(port, "GET /History?page=Main HTTP/1.1\r\n\r\n");
    assertTrue(history, history.startsWith("HTTP/1.1 200 OK\r\n"));
    String source = new File(target.getParentFile(), "source/Main.txt").getCanonicalPath();
    assertTrue(history, history.contains("Differences?page=Main&version1=" + source + ".1&version2=" + source + ".2\">Changed by anon"));

    String differences = exchange(port, "GET /Differences?page=Main&version1=" + source + ".1&version2=" + source
        + ".2 HTTP/1.1\r\n\r\n");
    assertTrue(differences, differences.startsWith("HTTP/1.1 200 OK\r\n"));
    assertTrue(differences, differences.contains("<font color=\"green\">+ new [b]line[/b]</font>"));
    assertTrue(differences, differences.contains("<font color=\"red\">- old line</font>"));

    String search = exchange(port, "GET /Search?searchTerm=journal HTTP/1.1\r\n\r\n");
    assertTrue(search, search.startsWith("HTTP/1.1 200 OK\r\n"));
    assertTrue(search, search.contains("<a href=\"WikiJournal.html\">Wiki Journal</a>"));
  }

  @Test
  public void attachStoresTheFileAndListsItOnThePage() throws Exception
  {
    String body = "--XYZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"note.txt\"\r\n"
        + "Content-Type: text/plain\r\n\r\nattached text\r\n--XYZ--\r\n";
    String attach = exchange(port, "POST /Attach?page=Main HTTP/1.1\r\nContent-Type: multipart/form-data; boundary=XYZ\r\n"
        + "Content-Length: " + body.length() + "\r\n\r\n" + body);
    assertTrue(attach, attach.startsWith("HTTP/1.1 302 Redirect\r\n"));

    assertEquals("attached text", read(new File(target, "Main/note.txt")));
    assertEquals("attached text", HttpTestSupport.body(exchange(port, "GET /Main/note.txt HTTP/1.1\r\n\r\n")));
    assertTrue(read(new File(target, "Main.html")).contains("<tr><td><a href=\"Main/note.txt\">note.txt</a></td></tr>"));
  }

  private String post(String path, String form) throws Exception
  {
    return exchange(port, "POST " + path + " HTTP/1.1\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: "
        + form.length() + "\r\n\r\n" + form);
  }
}
