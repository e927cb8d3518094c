/*
 * Starts and stops a hub server from a plugin whose settings form supplies the alias, address,
 * port and authentication options. Each start picks a remote or local authenticator, builds a
 * HubServer with it and registers this plugin as its session listener. If the administration data
 * has a domains element, the start also makes sure a domain named after the alias exists with four
 * standard actions, then refreshes the tree view. When a session closes, the owner and user are
 * logged out through the authenticator stored by the latest start, so sessionClosed relies on a
 * start having set that field first.
 */
package org.belnofen.stone.soup.xapp.plugin.hubserver;

import org.belnofen.stone.soup.authentication.client.Authenticator;
import org.belnofen.stone.soup.authentication.client.LocalAuthenticator;
import org.belnofen.stone.soup.authentication.client.RemoteAuthenticator;
import org.belnofen.stone.soup.authentication.server.Login;
import org.belnofen.stone.soup.authentication.server.UserAdministrator;
import org.belnofen.stone.soup.authentication.server.UserManager;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.tree.XTree;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;

public class HubServerPlugin extends XappPlugin implements SessionListener
{
  private HubServer hubServer;
  /**
   * Replaced on every start that gets past the settings, and read by sessionClosed; it stays null
   * until then.
   */
  private Authenticator authenticator = null;
  
  public HubServerPlugin(String pluginFileName,XmlElement definition)
  {
    super(pluginFileName,definition);
    buildForm();
  }
  
  public void initialise()
  {
    // Autostart happens only when the element exists and its value is exactly "true". The start
    // shows no message, and a failure is displayed here rather than thrown.
    if (getData().getElementByName("autostart") != null)
      if (getData().getElementByName("autostart").getValue().equals("true")) 
        try
        {
          startHubServer(false);
        }
        catch (Exception e)
        {
          XappRootApplication.displayException(e);
        }
  }

  public XmlElement getData()
  {
    return form.getData();
  }
  
  public void setData(XmlElement data)
  {
    form.setData(data);
  }

  public XmlElement getMenu()
  {
    // The third argument of each item names an action that getActions registers under the same
    // string.
    XmlElement xMenu = XappMenuFactory.getMenuDefinition("Hub Server");
    XappMenuFactory.addMenuItem(xMenu,"Show Settings","showHubSettings");
    XappMenuFactory.addMenuItem(xMenu,"Start","startHubServer");
    XappMenuFactory.addMenuItem(xMenu,"Stop","stopHubServer");
    return xMenu;
  }
  
  public XmlElement getActions()
  {
    XmlElement xActions = XappPluginFactory.getActionsDefinition();
    // Each action name matches a public no-argument method of this class.
    XappPluginFactory.addAction(this,xActions,"showHubSettings");
    XappPluginFactory.addAction(this,xActions,"startHubServer");
    XappPluginFactory.addAction(this,xActions,"stopHubServer");
    return xActions;
  }
  
  public void showHubSettings()
  {
    frame.show();
  }
  
  public void startHubServer() throws Exception
  {
    // The menu path shows a confirmation message; autostart passes false instead.
    startHubServer(true);
  }
  
  /**
   * A missing settings element or a non-numeric port throws to the caller before any server is
   * created.
   */
  private void startHubServer(boolean showMessage) throws Exception
  {
    XmlElement data = form.getData();
    String alias = data.getElementByName("alias").getValue();
    String address = data.getElementByName("address").getValue();
    int port = Integer.parseInt(data.getElementByName("port").getValue());
    // The Boolean string constructor gives true only for "true" in any letter case, so any other
    // value selects local authentication.
    boolean remoteAuthentication = (new Boolean(data.getElementByName("remoteAuth").getValue())).booleanValue();
    if (remoteAuthentication)
    {
      try
      {
        String authAddress = data.getElementByName("authAddress").getValue();
        int authPort = Integer.parseInt(data.getElementByName("authPort").getValue());
        authenticator = new RemoteAuthenticator(authAddress,authPort);
      }
      catch (Exception e)
      {
        // When the remote authenticator cannot be built, no server is created and hubServer keeps
        // whatever value it had before.
        XappRootApplication.displayException(e);
        XappRootApplication.displayMessage("Hub Server not started as authentication connection to "+address+" failed");
        return;
      }
    }
    else
    {
      // The root application must implement UserAdministrator, or this cast throws.
      UserManager userManager = ((UserAdministrator)XappRootApplication.getRoot()).getUserManager();
      authenticator = new LocalAuthenticator(userManager);
    }
    hubServer = new HubServer(address,port,alias,authenticator);
    // Registering here makes sessionClosed run for this server's sessions.
    hubServer.setSessionListener(this);
    XmlElement doc = XmlApplication.getXmlData();
    if (doc.getElementByName("domains") != null)
    {
      XmlPathSearch search = new XmlPathSearch(doc);
      // For the alias "hub1" the path is administration/domains/domain[@name='hub1']; a missing
      // domain is created with an empty allow list.
      XmlElement domain = search.findElement("administration/domains/domain[@name='"+alias+"']");
      if ((domain == null) && (doc.getElementByName("domains") != null))
      {
        domain = doc.getElementByName("domains").addChild("domain");
        domain.addAttribute("name",alias);
        domain.addChild("allow");
      }
      XmlElement action = null;
      // Each action name gets an action child with its own empty allow list only if the search
      // finds none, so repeated starts add no duplicates.
      String actions[] = {"client.screen","client.control","server.screen","server.control"};
      for (int loop = 0;loop < actions.length;loop++)
      {
        action = search.findElement("administration/domains/domain[@name='"+alias+"']/action[@name='"+actions[loop]+"']");
        if (action == null)
        {
          action = domain.addChild("action");
          action.addAttribute("name",actions[loop]);
          action.addChild("allow");
        }
      }
      ((XTree)XappRootApplication.getComponent("treeView")).refreshView();      
    }
    if (showMessage) XappRootApplication.displayMessage("Hub Server Started");
  }
  
  public void sessionOpened(String ownerName,String userName)
  {
  }

  public void sessionClosed(String ownerName,String userName)
  {
    // The Login objects carry only the name, which is what logout receives. The user is logged out
    // only when userName is not null.
    Login ownerLogin = new Login(null,ownerName,null);
    Login userLogin = new Login(null,userName,null);
    authenticator.logout(ownerLogin);
    if (userName != null) authenticator.logout(userLogin);
    ((XTree)XappRootApplication.getComponent("treeView")).refreshView();
  }
  
  public void stopHubServer()
  {
    // A stop before any start does nothing. hubServer is not cleared afterwards, so a later stop
    // calls stop on the same server again.
    if (hubServer == null) return;
    hubServer.stop();
    XappRootApplication.displayMessage("Hub Server Stopped");
  }
}
