package org.belnofen.stone.soup.authentication;

import static org.belnofen.stone.soup.server.http.HttpTestSupport.body;
import static org.belnofen.stone.soup.server.http.HttpTestSupport.exchange;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Base64;

import org.belnofen.stone.soup.authentication.server.AccessCheck;
import org.belnofen.stone.soup.authentication.server.Login;
import org.belnofen.stone.soup.authentication.server.UserAdministrator;
import org.belnofen.stone.soup.authentication.server.UserManager;
import org.belnofen.stone.soup.server.beanserver.BeanClient;
import org.belnofen.stone.soup.server.beanserver.BeanServer;
import org.belnofen.stone.soup.server.http.HttpServer;
import org.belnofen.stone.soup.server.http.HttpTestSupport;
import org.belnofen.stone.soup.server.http.authentication.HttpAuthenticator;
import org.belnofen.stone.soup.server.http.routers.HttpFileRouter;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;
import org.belnofen.stone.soup.xml.stream.XmlLoader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The UserManager served by a BeanServer, used over the bean RPC by a BeanClient and by the
 * HttpAuthenticator guarding a route.
 */
public class RemoteAuthenticationTest
{
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();

  private static final String USERS = "<administration>"
      + "<users><user name=\"ann\" password=\"secret\"/><user name=\"bob\" password=\"pw\"/></users>"
      + "<groups><group name=\"staff\"><member name=\"bob\"/></group></groups>"
      + "<domains><domain name=\"site\"><allow><member name=\"ann\"/></allow></domain>"
      + "<domain name=\"open\"><allow><member name=\"anon\"/></allow></domain>"
      + "<domain name=\"ops\"><allow><memberGroup name=\"staff\"/></allow>"
      + "<action name=\"restart\"><allow><memberGroup name=\"staff\"/></allow></action></domain></domains>"
      + "<sessions/><settings sessionTimeout=\"600\"/></administration>";

  /** The user administration: here only the user DB in memory. */
  private static class Administrator implements UserAdministrator
  {
    private XmlPathSearch db;

    public Administrator(XmlElement users)
    {
      db = new XmlPathSearch(users);
    }

    public XmlPathSearch getUserDB()
    {
      return db;
    }

    public void refreshView()
    {
    }

    public UserManager getUserManager()
    {
      return null;
    }

    public void log(String message)
    {
    }

    public void log(XmlElement entry)
    {
    }
  }

  private static Administrator administrator;
  private static BeanServer beanServer;
  private static int beanPort;
  private static HttpServer httpServer;
  private static int httpPort;

  @BeforeClass
  public static void startServers() throws Exception
  {
    administrator = new Administrator(XmlLoader.getStandardParser().parseDocument(USERS));
    UserManager userManager = new UserManager(administrator);
    beanServer = new BeanServer();
    beanServer.registerFactoryInstance(userManager);
    beanPort = HttpTestSupport.freePort();
    HttpTestSupport.start(beanServer, beanPort);

    File root = HttpTestSupport.makeRoot(temp.newFolder("root"));
    HttpTestSupport.write(new File(root, "site/page.txt"), "for ann");
    HttpTestSupport.write(new File(root, "open/page.txt"), "for all");
    httpServer = new HttpServer(HttpTestSupport.mimeTypes(), "guarded", root.getAbsolutePath());
    httpServer.addRoute("site", new HttpFileRouter("site", httpServer.getFileServer(), false), HttpTestSupport.requestCondition("/site.*"),
        new HttpAuthenticator(httpServer.getFileServer(), "127.0.0.1", beanPort, "site", null));
    httpServer.addRoute("open", new HttpFileRouter("open", httpServer.getFileServer(), false), HttpTestSupport.requestCondition("/open.*"),
        new HttpAuthenticator(httpServer.getFileServer(), "127.0.0.1", beanPort, "open", null));
    httpPort = HttpTestSupport.freePort();
    HttpTestSupport.start(httpServer, httpPort);
  }

  @AfterClass
  public static void stopServers()
  {
    httpServer.stop();
    beanServer.stop();
  }

  private static String get(String path, String credentials) throws Exception
  {
    String authorization = credentials == null ? ""
        : "Authorization: Basic " + Base64.getEncoder().encodeToString(credentials.getBytes()) + "\r\n";
    return exchange(httpPort, "GET " + path + " HTTP/1.1\r\n" + authorization + "\r\n");
  }

  @Test
  public void guardedRouteNeedsALogin() throws Exception
  {
    String response = get("/site/page.txt", null);
    assertTrue(response, response.startsWith("HTTP/1.1 401"));
    assertTrue(response, response.contains("WWW-Authenticate: Basic realm=\"site\"\r\n"));
    assertEquals("unauthorised page", body(response));

    response = get("/site/page.txt", "ann:secret");
    assertTrue(response, response.startsWith("HTTP/1.1 200 OK"));
    assertEquals("for ann", body(response));

    // ann now has a session, but a wrong password is still refused
    assertTrue(get("/site/page.txt", "ann:wrong").startsWith("HTTP/1.1 401"));
    // bob is a user, but not allowed in the domain
    assertTrue(get("/site/page.txt", "bob:pw").startsWith("HTTP/1.1 401"));
    // a domain open to anon needs no login
    assertEquals("for all", body(get("/open/page.txt", null)));
  }

  @Test
  public void beanClientCallsTheUserManager() throws Exception
  {
    String userManager = UserManager.class.getName();
    BeanClient client = new BeanClient();
    client.start("127.0.0.1", beanPort);
    try
    {
      Login login = (Login) client.getBean(userManager, "loginUser", new Login("ops", "bob", "pw"));
      assertTrue(login.getResult(), login.isLoggedIn());
      assertEquals("bob", login.getUser().getName());
      assertNotNull(login.getPebble());

      // Each validated request keeps the session active.
      String session = "administration/sessions/session[owner[@name='bob']]";
      long loggedInAt = Long.parseLong(administrator.getUserDB().findElement(session).getAttributeValueByName("lastActiveAt"));
      Thread.sleep(20);
      AccessCheck check = (AccessCheck) client.getBean(userManager, "userAllowedToPerformAction",
          new AccessCheck(login, "ops", "", "restart"));
      assertTrue(check.getResult(), check.isAllowed());
      assertTrue(Long.parseLong(administrator.getUserDB().findElement(session).getAttributeValueByName("lastActiveAt")) > loggedInAt);
      check = (AccessCheck) client.getBean(userManager, "userAllowedToPerformAction", new AccessCheck(login, "ops", "", "stop"));
      assertFalse(check.getResult(), check.isAllowed());

      login = (Login) client.getBean(userManager, "logoutUser", login);
      check = (AccessCheck) client.getBean(userManager, "userAllowedInDomain", new AccessCheck(login, "ops"));
      assertFalse(check.isAllowed());
      assertEquals("User not logged in.", check.getResult());
    }
    finally
    {
      client.stop();
    }
  }
}
