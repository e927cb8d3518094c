/*
 * Keeps user accounts in step between the application's administration data and a mail server's
 * remote admin console, reached over a telnet session that a scripted login opens. Updating pulls
 * the server's user list with "listusers" and adds any missing users and domain members locally.
 * Committing pushes the domain's members back, whether listed directly or through groups, by
 * setting passwords or adding users. It then offers to delete server users that were not matched.
 * Each fetch or commit opens its own connection. The Hashtable from getJamesUserList maps server
 * user names to a marker that commit changes to USER_UPDATED when a match is found.
 */
package org.belnofen.stone.soup.xapp.plugin.jamesmail.admin;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.belnofen.stone.soup.process.interactive.script.InteractiveScriptRunner;
import org.belnofen.stone.soup.process.monitor.GrabberWait;
import org.belnofen.stone.soup.process.monitor.TimeoutGrabber;
import org.belnofen.stone.soup.process.monitor.telnet.Telnet;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.components.tree.XTree;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.factories.XappMenuFactory;
import org.belnofen.stone.soup.xapp.factories.XappPluginFactory;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;
import org.belnofen.stone.soup.xml.helper.XmlSort;

public class JamesAdminPlugin extends XappPlugin
{
  /**
   * During a commit this marks server users that have a local counterpart. Entries still holding
   * any other value are offered for deletion.
   */
  private static final String USER_UPDATED = "updated";
  /**
   * This is the placeholder password for users created from the server list, and the starting
   * value of every entry in the fetched user table. Commit skips setpassword for matched users
   * whose password still equals it.
   */
  private static final String PASSWORD_NOT_SET = "not set";
  
  public JamesAdminPlugin(String pluginFileName,XmlElement definition)
  {
    super(pluginFileName,definition);
    XmlElement doc = XmlApplication.getXmlData();
    XmlPathSearch search = new XmlPathSearch(doc);
    // If the domain is missing, the data must already contain a domains element to add it to.
    XmlElement domain = search.findElement("administration/domains/domain[@name='James']");
    if (domain == null)
    {
      domain = doc.getElementByName("domains").addChild("domain");
      domain.addAttribute("name","James");
      domain.addChild("allow");
    }
    ((XTree)XappRootApplication.getComponent("treeView")).refreshView();      
    buildForm();
  }
  
  public void initialise()
  {    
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
    XmlElement xMenu = XappMenuFactory.getMenuDefinition("James");
    XappMenuFactory.addMenuItem(xMenu,"Show Settings","showJamesSettings");
    XappMenuFactory.addMenuItem(xMenu,"Update Users","updateJamesUsers");
    XappMenuFactory.addMenuItem(xMenu,"Commit Users","commitJamesUsers");
    return xMenu;
  }
  
  public XmlElement getActions()
  {
    XmlElement xActions = XappPluginFactory.getActionsDefinition();
    XappPluginFactory.addAction(this,xActions,"showJamesSettings");
    XappPluginFactory.addAction(this,xActions,"updateJamesUsers");
    XappPluginFactory.addAction(this,xActions,"commitJamesUsers");
    return xActions;
  }
  
  public void showJamesSettings()
  {
    frame.show();
  }

  public void updateJamesUsers()
  {
    Hashtable userList = getJamesUserList();
    // A null table means the fetch failed and the error has already been shown, so nothing is
    // changed.
    if (userList == null) return;
    XmlElement doc = XmlApplication.getXmlData();
    XmlPathSearch search = new XmlPathSearch(doc);
    XmlElement xUsers = search.findElement("administration/users");
    XmlElement xMembers = search.findElement("administration/domains/domain[@name='James']/allow");
    XmlPathSearch userSearch = new XmlPathSearch(xUsers);
    XmlPathSearch memberSearch = new XmlPathSearch(xMembers);
    String user;
    XmlElement xUser;
    XmlElement xMember;
    // For each server user, a missing user element is added with the placeholder password and an
    // empty lastLoggedIn, and a missing member entry is added to the domain's allow list. For
    // example, a server user "alice" unknown locally gains both entries.
    for (Enumeration users = userList.keys();users.hasMoreElements();)
    {
      user = (String)users.nextElement(); 
      // userSearch is rooted at the users element, so its paths begin with "users/".
      xUser = userSearch.findElement("users/user[@name='"+user+"']");
      if (xUser == null) 
      {
        xUser = xUsers.addChild("user");
        xUser.addAttribute("name",user);
        xUser.addAttribute("password",PASSWORD_NOT_SET);
        xUser.addAttribute("lastLoggedIn","");
      }
      xMember = memberSearch.findElement("allow/member[@name='"+user+"']");
      if (xMember == null) xMembers.addChild("member").addAttribute("name",user);
    }
    // Both lists are sorted by their name attribute, so new entries do not stay at the end.
    XmlSort.sortElement(xMembers,"name");
    XmlSort.sortElement(xUsers,"name");
    ((XTree)XappRootApplication.getComponent("treeView")).refreshView();      
  }

  public void commitJamesUsers()
  {
    // This fetch uses its own connection, which getJamesUserList closes, and a second connection
    // is opened for the changes.
    Hashtable userList = getJamesUserList();
    if (userList == null) return;
    Telnet adminProcess = null;
    try
    {
      adminProcess = connectToJamesAdmin();
    }
    catch (Exception e)
    {
      XappRootApplication.displayException(e);
      return;
    }
    XmlElement doc = XmlApplication.getXmlData();
    XmlPathSearch search = new XmlPathSearch(doc);
    Vector users = new Vector();
    // findElements returns a container whose children are the matches. getUserForMember gives null
    // for a member with no user entry.
    XmlElement xMembers = search.findElements("administration/domains/domain[@name='James']/allow/member");
    for (int loop = 0;loop < xMembers.getElementCount();loop++)
    {
      users.addElement(getUserForMember(search,xMembers.getElementByIndex(loop)));
    }    
    // Group members are appended as well, so a user listed both directly and through a group is
    // processed once per listing.
    XmlElement xMemberGroups = search.findElements("administration/domains/domain[@name='James']/allow/memberGroup");
    for (int loop = 0;loop < xMemberGroups.getElementCount();loop++)
    {
      xMembers = getMembersForGroup(search,xMemberGroups.getElementByIndex(loop));
      for (int loopM = 0;loopM < xMembers.getElementCount();loopM++)
      {
        users.addElement(getUserForMember(search,xMembers.getElementByIndex(loopM)));
      }      
    }
    XmlElement xUser;
    for (int loop = 0;loop < users.size();loop++)
    {
      xUser = (XmlElement)users.elementAt(loop);
      if (xUser == null)
        continue;
      // For a user already on the server, a password is sent only when it is not the placeholder
      // and has no line break. The entry is marked updated even when no password is sent.
      if (userList.get(xUser.getAttributeValueByName("name")) != null) 
      {
        if (!xUser.getAttributeValueByName("password").equals(PASSWORD_NOT_SET) && isSingleLine(xUser.getAttributeValueByName("password")))
        {
          adminProcess.sendInstruction("setpassword "+xUser.getAttributeValueByName("name")+" "+xUser.getAttributeValueByName("password"));
        }
        userList.put(xUser.getAttributeValueByName("name"),USER_UPDATED);
      }
      else if (isSingleLine(xUser.getAttributeValueByName("name")) && isSingleLine(xUser.getAttributeValueByName("password")))
      {
        adminProcess.sendInstruction("adduser "+xUser.getAttributeValueByName("name")+" "+xUser.getAttributeValueByName("password"));
      }
    }
    // Entries still not marked updated are server users with no local member. Each one needs
    // confirmation before deluser is sent.
    Enumeration userEnumeration = userList.keys();
    String userName;
    while (userEnumeration.hasMoreElements())
    {
      userName = (String)userEnumeration.nextElement();
      if (!userList.get(userName).equals(USER_UPDATED))
      {
        if (XappRootApplication.askForConfirmation("Delete the James Mail user "+userName+"?")) adminProcess.sendInstruction("deluser "+userName);  
      }
    }
    adminProcess.kill();
  }
  
  private boolean isSingleLine(String value)
  {
    // A null value counts as not being a single line.
    return value != null && value.indexOf('\n') < 0 && value.indexOf('\r') < 0;
  }

  private XmlElement getMembersForGroup(XmlPathSearch search,XmlElement group)
  {
    // For a group named "staff" the path is administration/groups/group[@name='staff']/member.
    return search.findElements("administration/groups/group[@name='"+group.getAttributeValueByName("name")+"']/member");
  }

  private XmlElement getUserForMember(XmlPathSearch search,XmlElement member)
  {
    return search.findElement("administration/users/user[@name='"+member.getAttributeValueByName("name")+"']");
  }
  
  /**
   * Host and port come from the settings form. The login script runs to completion before the
   * session is returned, so callers send instructions only after logging in.
   */
  private Telnet connectToJamesAdmin() throws Exception
  {
    Telnet adminProcess;
    XmlElement settings = form.getData();
    adminProcess = new Telnet(settings.getElementByName("host").getValue(),Integer.parseInt(settings.getElementByName("port").getValue()));
    InteractiveScriptRunner script = new InteractiveScriptRunner(adminProcess,getLoginScript(),false);
    script.start();
    script.waitForEnd();
    return adminProcess;
  }
  
  private Vector getLoginScript()
  {
    // Entries alternate between a prompt pattern and the reply sent to it: the login id, then the
    // password.
    Vector script = new Vector();
    XmlElement settings = form.getData();
    script.addElement(".*Login id:");
    script.addElement(settings.getElementByName("login").getValue());
    script.addElement(".*Password:");
    script.addElement(settings.getElementByName("password").getValue());
    return script;
  }
  
  private Hashtable getJamesUserList()
  {
    Hashtable userList = new Hashtable();
    Telnet adminProcess = null;
    try
    {
      adminProcess = connectToJamesAdmin();
      GrabberWait waiter = new GrabberWait();
      TimeoutGrabber timeout = new TimeoutGrabber(waiter,"Grab User List",2000,adminProcess);
      adminProcess.sendInstruction("listusers");
      // If the wait ends without a grab, the table comes back empty rather than null. Commit then
      // treats every local member as absent from the server.
      waiter.waitForGrab(20000);
      if (waiter.isGrabbed())
      {
        String users[] = StringArrayHelper.parseFields(waiter.getData().toString(),"\n");
        for (int loop = 0;loop < users.length;loop++)
        {
          // Only lines starting with "user: " count. For example, "user: alice " loses its
          // six-character prefix and is trimmed, so "alice" maps to PASSWORD_NOT_SET.
          if (users[loop].indexOf("user: ") == 0) userList.put(users[loop].substring(6).trim(),PASSWORD_NOT_SET);
        }
      }
    }
    catch (Exception e)
    {
      // On any failure the error is shown, any opened connection is killed, and null tells callers
      // to stop.
      XappRootApplication.displayException(e);
      if (adminProcess != null) adminProcess.kill();
      return null;      
    }
    adminProcess.kill();
    return userList;
  }
}
