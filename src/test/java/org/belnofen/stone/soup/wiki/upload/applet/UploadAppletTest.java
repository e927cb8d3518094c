package org.belnofen.stone.soup.wiki.upload.applet;

import static org.belnofen.stone.soup.server.http.HttpTestSupport.read;
import static org.belnofen.stone.soup.server.http.HttpTestSupport.write;
import static org.belnofen.stone.soup.xapp.XappTestSupport.disposeWindows;
import static org.belnofen.stone.soup.xapp.XappTestSupport.find;
import static org.belnofen.stone.soup.xapp.XappTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.belnofen.stone.soup.server.http.HttpServer;
import org.belnofen.stone.soup.server.http.HttpTestSupport;
import org.belnofen.stone.soup.server.http.routers.HttpFileRouter;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The upload applet in its host, as if embedded in the page /Main of the project's own HTTP
 * server: files dropped on it are PUT into the page's folder.
 */
public class UploadAppletTest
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

  /** A drop as the drag and drop system hands it to the drop target. */
  private static DropTargetDropEvent fileDrop(DropTarget target, List<File> files)
  {
    Transferable transferable = new Transferable()
    {
      public DataFlavor[] getTransferDataFlavors()
      {
        return new DataFlavor[] { DataFlavor.javaFileListFlavor };
      }

      public boolean isDataFlavorSupported(DataFlavor flavor)
      {
        return DataFlavor.javaFileListFlavor.equals(flavor);
      }

      public Object getTransferData(DataFlavor flavor)
      {
        return files;
      }
    };
    return new DropTargetDropEvent(target.getDropTargetContext(), new Point(1, 1), DnDConstants.ACTION_COPY,
        DnDConstants.ACTION_COPY)
    {
      public Transferable getTransferable()
      {
        return transferable;
      }
    };
  }

  @Test
  public void filesDroppedOnTheAppletReachThePagesFolder() throws Exception
  {
    File notes = temp.newFile("notes one.txt");
    write(notes, "first file");
    File list = temp.newFile("list.txt");
    write(list, "second file");

    UploadApplet applet = new UploadApplet();
    new AppletHost(applet, "http://127.0.0.1:" + port, "/Main");
    JProgressBar bar = find(applet, JProgressBar.class, null);
    SwingUtilities.invokeAndWait(() -> bar.getDropTarget().drop(fileDrop(bar.getDropTarget(), Arrays.asList(notes, list))));

    File first = new File(root, "Main/notes one.txt");
    File second = new File(root, "Main/list.txt");
    waitFor(() -> second.exists() && read(second).equals("second file"));
    assertEquals("first file", read(first));

    // once the queue is empty the one queue thread waits for the next drop
    Thread uploader = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Uploader"))
        .reduce((a, b) -> { throw new AssertionError("more than one queue thread"); }).get();
    waitFor(() -> uploader.getState() == Thread.State.WAITING);
    waitFor(() -> "Drop Attachments Here".equals(bar.getString()));
  }
}
