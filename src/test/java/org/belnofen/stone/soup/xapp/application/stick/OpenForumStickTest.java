package org.belnofen.stone.soup.xapp.application.stick;

import static org.belnofen.stone.soup.server.http.HttpTestSupport.exchange;
import static org.belnofen.stone.soup.server.http.HttpTestSupport.read;
import static org.belnofen.stone.soup.server.http.HttpTestSupport.write;
import static org.belnofen.stone.soup.xapp.XappTestSupport.WAIT;
import static org.belnofen.stone.soup.xapp.XappTestSupport.definition;
import static org.belnofen.stone.soup.xapp.XappTestSupport.disposeWindows;
import static org.belnofen.stone.soup.xapp.XappTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.swing.JProgressBar;

import org.belnofen.stone.soup.server.http.HttpTestSupport;
import org.belnofen.stone.soup.wiki.WikiTestSupport;
import org.belnofen.stone.soup.wiki.service.WikiService;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.plugin.PluginTestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * OpenForumStick started by its main on a copy of its shipped definition, whose server definition
 * (a copy of the shipped one) is moved to a free port and to a copy of the shipped wiki.
 */
public class OpenForumStickTest
{
  private File folder;
  private File serverDefinition;
  private int port;
  private WikiService service;

  @Before
  public void copyDefinitions() throws Exception
  {
    // the application watches its definition as long as the JVM runs, so the folder stays until then
    folder = PluginTestSupport.newFolder("wiki-stick");
    File wiki = WikiTestSupport.copyShippedWiki(new File(folder, "wiki"));
    port = HttpTestSupport.freePort();
    serverDefinition = new File(folder, "wiki-server.xml");
    write(serverDefinition, read(definition("org/belnofen/stone/soup/wiki/service/wiki-server.xml"))
        .replace("./org/belnofen/stone/soup/wiki/builder", wiki.getPath()).replace("port=\"8181\"", "port=\"" + port + "\""));
  }

  @After
  public void stopServer() throws Exception
  {
    if (service != null)
      service.stop();
    disposeWindows();
  }

  @Test
  public void theStickServesItsWikiAndShowsTheSpaceLeft() throws Exception
  {
    File stick = new File(folder, "wiki-stick.xapp");
    write(stick, read(definition("org/belnofen/stone/soup/xapp/application/stick/wiki-stick.xapp"))
        .replace("./org/belnofen/stone/soup/wiki/service/wiki-server.xml", serverDefinition.getPath()));

    // main reports a failed start in a dialog, so it runs on a thread of its own
    Thread main = new Thread(() -> OpenForumStick.main(new String[] { stick.getPath() }));
    main.start();
    main.join(WAIT);
    Field field = OpenForumStick.class.getDeclaredField("service");
    field.setAccessible(true);
    service = (WikiService) field.get(XappRootApplication.getRoot());
    assertEquals("127.0.0.1", service.getAddress());

    waitFor(() -> get("/Main.html").startsWith("HTTP/1.0 200 OK"));
    assertTrue(get("/Main.html").contains("<b>Welcome to the wiki.</b>"));
    String edit = get("/Edit?page=Main");
    assertTrue(edit, edit.contains("<textarea name=\"source\" rows=\"25\" cols=\"80\">__Welcome to the wiki.__"));

    JProgressBar space = (JProgressBar) XappRootApplication.getComponent("main.space");
    waitFor(() -> space.getString().startsWith("Space Left on Stick: "));
    assertEquals("Space Left on Stick: " + space.getValue() + "%", space.getString());
    assertTrue(space.getToolTipText(), space.getToolTipText().matches("\\d+MB left of \\d+MB"));
  }

  @Test
  public void aServerPortInUseIsReportedAsABindException() throws Exception
  {
    try (ServerSocket taken = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1")))
    {
      new WikiService(".", serverDefinition.getPath(), "wiki", "127.0.0.1", port);
      fail("the server started on a port in use");
    }
    catch (BindException e)
    {
    }
  }

  private String get(String path) throws IOException
  {
    return exchange(port, "GET " + path + " HTTP/1.0\r\n\r\n");
  }
}
