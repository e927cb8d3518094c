package org.belnofen.stone.soup.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.server.http.HttpServer;
import org.belnofen.stone.soup.server.http.HttpTestSupport;
import org.belnofen.stone.soup.server.http.client.HttpFile;
import org.belnofen.stone.soup.server.http.client.HttpFileSystemView;
import org.belnofen.stone.soup.server.http.routers.HttpFileRouter;
import org.belnofen.stone.soup.util.HashedVector;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Browser facade and the HTTP file system view, both against a local HttpServer.
 */
public class BrowserTest
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  private HttpServer server;
  private File share;
  private String base;

  @Before
  public void startServer() throws Exception
  {
    File root = HttpTestSupport.makeRoot(temp.newFolder("root"));
    share = new File(root, "share");
    HttpTestSupport.write(new File(share, "a.txt"), "file a");
    server = new HttpServer(HttpTestSupport.mimeTypes(), "share", root.getAbsolutePath());
    server.addRoute("files", new HttpFileRouter("files", server.getFileServer(), true), null, null);
    int port = HttpTestSupport.freePort();
    HttpTestSupport.start(server, port);
    base = "http://127.0.0.1:" + port + "/share/";
  }

  @After
  public void stopServer() throws Exception
  {
    server.stop();
    // The view keeps the browser key for good; free it for the next user of the static Browser
    Field key = Browser.class.getDeclaredField("key");
    key.setAccessible(true);
    key.set(null, null);
  }

  @Test
  public void browserReadsAndPostsToTheServer() throws Exception
  {
    String key = Browser.initialize(false, "test-agent");
    Browser.setBaseURL(base, key).close();
    try
    {
      assertEquals("file a", new String(FileHelper.readFile(Browser.getInputStream("a.txt"))));

      HashedVector form = new HashedVector();
      form.put("path", "a.txt");
      assertEquals("true", new String(FileHelper.readFile(Browser.postForm("Exists", form))));

      File upload = temp.newFile("up load.txt");
      HttpTestSupport.write(upload, "uploaded");
      FileHelper.readFile(Browser.postFile(base, upload.getAbsolutePath()));
      assertEquals("uploaded", HttpTestSupport.read(new File(share, "up load.txt")));
    }
    finally
    {
      Browser.releaseKey(key);
    }
  }

  @Test
  public void fileSystemViewListsCreatesAndRenames() throws Exception
  {
    HttpFileSystemView view = new HttpFileSystemView(base);
    File home = view.getHomeDirectory();

    File[] files = view.getFiles(home, false);
    assertEquals(1, files.length);
    assertEquals("a.txt", files[0].getName());
    assertEquals(6, files[0].length());
    assertTrue(files[0].exists());

    File folder = view.createNewFolder(home);
    assertTrue(new File(share, "new-folder").isDirectory());
    assertTrue(view.getFiles(home, false).length == 2);

    assertTrue(files[0].renameTo(view.createFileObject(home, "b.txt")));
    assertTrue(new File(share, "b.txt").exists());

    OutputStream out = view.getOutputStream((HttpFile) view.createFileObject(folder, "c.txt"));
    out.write("written".getBytes());
    out.close();
    assertEquals("written", HttpTestSupport.read(new File(share, "new-folder/c.txt")));

    String[] names = new String[2];
    File[] listed = view.getFiles(home, false);
    for (int loop = 0; loop < 2; loop++)
    {
      names[loop] = listed[loop].getName() + (listed[loop].isDirectory() ? "/" : "");
    }
    Arrays.sort(names);
    assertEquals("[b.txt, new-folder/]", Arrays.toString(names));
  }
}
