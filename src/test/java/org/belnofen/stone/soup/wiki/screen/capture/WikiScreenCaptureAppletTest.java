package org.belnofen.stone.soup.wiki.screen.capture;

import static org.belnofen.stone.soup.xapp.XappTestSupport.answer;
import static org.belnofen.stone.soup.xapp.XappTestSupport.disposeWindows;
import static org.belnofen.stone.soup.xapp.XappTestSupport.find;
import static org.belnofen.stone.soup.xapp.XappTestSupport.waitFor;
import static org.belnofen.stone.soup.xapp.plugin.PluginTestSupport.input;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.belnofen.stone.soup.server.http.HttpServer;
import org.belnofen.stone.soup.server.http.HttpTestSupport;
import org.belnofen.stone.soup.server.http.routers.HttpFileRouter;
import org.belnofen.stone.soup.wiki.upload.applet.AppletHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The screen capture applet in its host, with the parameters url and pageName of a page /Main of
 * the project's own HTTP server: a snap shot is uploaded as a PNG into the page's folder.
 */
public class WikiScreenCaptureAppletTest
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  private HttpServer server;
  private File root;
  private int port;

  @Before
  public void startServer() throws Exception
  {
    root = HttpTestSupport.makeRoot(temp.newFolder("www"));
    server = new HttpServer(HttpTestSupport.mimeTypes(), "files", root.getPath());
    server.addRoute("files", new HttpFileRouter("files", server.getFileServer(), false), null, null);
    port = HttpTestSupport.freePort();
    HttpTestSupport.start(server, port);
  }

  @After
  public void stopServer() throws Exception
  {
    server.stop();
    disposeWindows();
  }

  private static void click(JButton button) throws Exception
  {
    SwingUtilities.invokeAndWait(() -> button.doClick());
  }

  /**
   * Opens the capture window from the applet and clicks its Take Snap Shot button, which it returns.
   */
  private JButton takeSnapShot() throws Exception
  {
    WikiScreenCaptureApplet applet = new WikiScreenCaptureApplet();
    new AppletHost(applet, "http://127.0.0.1:" + port, "/Main");
    click(find(applet, JButton.class, null));
    JButton[] snapShot = new JButton[1];
    waitFor(() -> {
      for (Window window : Window.getWindows())
      {
        snapShot[0] = window.isShowing() ? find(window, JButton.class, null) : null;
        if (snapShot[0] != null && snapShot[0].getText().equals("Take Snap Shot"))
          return true;
      }
      return false;
    });
    click(snapShot[0]);
    return snapShot[0];
  }

  @Test
  public void aSnapShotArrivesOnTheServerAsAPng() throws Exception
  {
    takeSnapShot();

    input("shot.png");
    assertTrue(answer(JOptionPane.OK_OPTION).contains("Snap Shot Saved"));

    BufferedImage shot = ImageIO.read(new File(root, "Main/shot.png"));
    assertEquals(Toolkit.getDefaultToolkit().getScreenSize().width, shot.getWidth());
    assertEquals(Toolkit.getDefaultToolkit().getScreenSize().height, shot.getHeight());
  }

  @Test
  public void cancellingTheFileNameGivesTheButtonBackWithoutAskingForALogin() throws Exception
  {
    JButton snapShot = takeSnapShot();

    answer(JOptionPane.CANCEL_OPTION);
    // the upload is not tried, so no user id is asked before the button comes back
    waitFor(() -> snapShot.isShowing());
  }
}
