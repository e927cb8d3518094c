/*
 * Authenticates users and checks their rights against an XML tree held by a UserAdministrator,
 * under administration/users, groups, domains, sessions and settings. A login succeeds either
 * through an existing session's pebble or through name, domain rights and password, and a new
 * session element stores a generated pebble and timestamps. Access checks first revalidate the
 * pebble, which also refreshes the session's lastActiveAt. They then look for a direct user grant
 * and fall back to any group the user belongs to. A daemon timer drops sessions idle past the
 * configured timeout, and adding users, members or sessions, or removing sessions, is followed by
 * refreshView.
 */
package org.belnofen.stone.soup.authentication.server;

import java.util.Timer;
import java.util.TimerTask;

import org.belnofen.stone.soup.stringhelper.StringGenerator;
import org.belnofen.stone.soup.xml.XmlElement;

public class UserManager
  {
  /**
   * Created as a daemon timer, so it does not keep the JVM alive; it runs SessionChecker.
   */
  private Timer   timer;

  
  /**
   * Holds the user database tree and the log; every lookup and edit goes through it.
   */
  private UserAdministrator administrator;

 
  public UserManager(UserAdministrator administrator)
    {
    super();
    
    this.administrator = administrator;
   
    timer = new Timer(true);
    
    // The check runs every 10000 ms, so a session can outlive its timeout by up to about ten
    // seconds.
    timer.schedule(new SessionChecker(),10000,10000);
    }
  
  
  /**
   * Adds the user to an existing group after checking the password against the stored user
   * element. An existing membership is reported as success and changes nothing.
   */
  public Login createNewGroupUser(Login login,String groupName)
    {
    String password = login.getPassword();
    
    // The password is blanked before any check, so the Login returned on every path no longer
    // carries it.
    login.setPassword("");
    
    XmlElement user = findUser(login.getUser());
    
    if (user == null)
      {
       login.setResult(false,"User does not exist");

       return login;
      }
    
    if (!user.getAttributeValueByName("password").equals(password))
      {
      login.setResult(false,"User password failed");
      
      return login;
      }
      
    XmlElement groups = findUserGroups(login.getUser());
    
    for (int i=0;i<groups.getElementCount();i++)
      {
      XmlElement group = groups.getElementByIndex(i);
      
      if (group.getAttributeValueByName("name").equals(groupName))
        {
        login.setResult(true,"User already member of group");
        
        return login;
        }
      }
    
    XmlElement group = null;
    
    // A group name containing an apostrophe cannot go inside the quoted path literal, so group
    // stays null and the group is reported as missing.
    if (isQuotable(groupName))
      group = administrator.getUserDB().findElement("administration/groups/group[@name='"+groupName+"']");

    if (group == null)
      {
      login.setResult(false,"Group "+groupName+" does not exist");
      
      return login;
      }
    
    // Stores the membership as a member child with a name attribute, the same shape findUserGroups
    // searches for.
    group.addChild("member").addAttribute("name",login.getUser().getName());
    
    administrator.refreshView();
    
    login.setResult(true,"User "+login.getUser().getName()+" added to group "+groupName);
      
    return login;
    }
  
  
  public Login addNewUser(Login login)
    {
    String password = login.getPassword();
    
    login.setPassword("");
    
    if (findUser(login.getUser()) != null)
      {
      login.setResult(false,"User name "+login.getUser().getName()+" is not available");

      return login;
      }
    
    XmlElement users = administrator.getUserDB().findElement("administration/users");
    
    XmlElement user  = users.addChild("user");
    
    user.addAttribute("name",login.getUser().getName());
    user.addAttribute("password",password);
    
    administrator.refreshView();
    
    login.setResult(true,"User "+login.getUser().getName()+" added");
    
    return login;
    }

  
  /**
   * Tries a pebble login first. Otherwise the user must exist, be allowed in the domain directly
   * or through a group, and match the stored password. Each path records a result on login and
   * writes a log line.
   */
  public Login loginUser(Login login)
    {
    if (isLoginValid(login))
      {
      // Because the pebble is valid, createUserSession only refreshes the offset, last access and
      // timeout on login; it creates no new session.
      createUserSession(login);
      
      login.setResult(true,"Login passed. Pebble recognised.");

      login.setLastAccessTime(System.currentTimeMillis());
      
      administrator.log("User Manager logged in "+login.getUser().getName()+
                        " by pebble. Domain: "+login.getDomain()+"."+login.getSubdomain());
      
      return login;
      }
    
    XmlElement user = findUser(login.getUser());
    
    if (user == null)
      {
      login.setResult(false,"Login failed. Name or password not recognised.");

      administrator.log("User Manager failed to login "+login.getUser().getName()+
                        ". Name not recognised");
      
      return login;
      }

    // The group fallback passes an empty subdomain, which groupAllowedInDomain does not consult.
    if (!userAllowedInDomain(login.getUser().getName(),login.getDomain()))
      {
      XmlElement groups = findUserGroups(login.getUser());
      
      boolean allowed = false;
      
      for (int i=0;i<groups.getElementCount();i++)
        {
        XmlElement group = groups.getElementByIndex(i);
        
        // A single allowing group is enough; the loop keeps scanning but cannot clear the flag.
        if (groupAllowedInDomain(group.getAttributeValueByName("name"),login.getDomain(),""))
          allowed = true;
        }

      if (!allowed)
        {
        login.setResult(false,"User not allowed in domain "+login.getDomain()+".");

        administrator.log("User Manager failed to login "+login.getUser().getName()+
            ". User not allowed in domain "+login.getDomain());
        
        return login;
        }
      }
    
    if (user.getAttributeValueByName("password").equals(login.getPassword()))
      {
      createUserSession(login);
      
      // Cleared only after a successful match; the returned Login now carries the pebble set by
      // createUserSession.
      login.setPassword(null);
      
      login.setLastAccessTime(System.currentTimeMillis());
      
      login.setResult(true,"Logged in");
      
      
      administrator.log("User Manager logged in "+login.getUser().getName()+". Domain: "+login.getDomain()+"."+login.getSubdomain());

      return login;
      }
    
    login.setResult(false,"Name or password not recognised.");
    
    administrator.log("User Manager failed to login "+login.getUser().getName()+
                      ". Password not recognised");
      
    return login;
    }
  
  
  /**
   * True only if the user has a session whose pebble equals login's. A Login with no pebble fails,
   * since equals(null) is false. A match stamps the current time on both login and the session's
   * lastActiveAt, which keeps SessionChecker from expiring it.
   */
  public boolean isLoginValid(Login login)
    {
    if (userHasSession(login.getUser()))
      {
      XmlElement userSession = getUserSession(login.getUser());

      if (userSession.getAttributeValueByName("pebble").equals(login.getPebble()))
        {
        login.setLastAccessTime(System.currentTimeMillis());
        userSession.setAttributeValue("lastActiveAt",""+login.getLastAccessTime());
        
        return true;
        }
      }
    
    return false;
    }


  public boolean userIsLoggedIn(Login login)
    {      
    return userHasSession(login.getUser());
    }
  
  
  public AccessCheck userAllowedInDomain(AccessCheck accessCheck)
    {
    // Starting from false makes every early return report a refusal.
    accessCheck.setAllowed(false);
    
    if (!isLoginValid(accessCheck.getLogin()))
      {
      accessCheck.setResult("User not logged in.");
      
      return accessCheck;
      }
    
    // A direct grant sits at domain/allow/member; if there is none, any group listed at
    // domain/allow/memberGroup is accepted.
    if (!userAllowedInDomain(accessCheck.getLogin().getUser().getName(),accessCheck.getDomain()))
      {      
      XmlElement groups = findUserGroups(accessCheck.getLogin().getUser());
      
      boolean allowed = false;
      
      for (int i=0;i<groups.getElementCount();i++)
        {
        XmlElement group = groups.getElementByIndex(i);
        
        if (groupAllowedInDomain(group.getAttributeValueByName("name"),accessCheck.getDomain(),accessCheck.getSubdomain()))
          allowed = true;
        }
      
      if (!allowed)
        {
        accessCheck.setResult("User not allowed in domain "+accessCheck.getDomain()+".");
     
        return accessCheck;
        }
      }
    
    accessCheck.setAllowed(true);
    
    accessCheck.setResult("User allowed in domain "+accessCheck.getDomain()+".");
    
    return accessCheck;
    }
  
  
  public AccessCheck userAllowedToPerformAction(AccessCheck accessCheck)
    {
    accessCheck.setAllowed(false);
    
    if (!isLoginValid(accessCheck.getLogin()))
      {
      accessCheck.setResult("User not logged in.");
      
      return accessCheck;
      }
  
    // The user grant is looked up under the domain's action element, so plain domain membership
    // does not permit an action.
    if (!userAllowedToPerformAction(accessCheck.getLogin().getUser().getName(),accessCheck.getDomain(),accessCheck.getAction()))
      {
      XmlElement groups = findUserGroups(accessCheck.getLogin().getUser());
      
      boolean allowed = false;
      
      for (int i=0;i<groups.getElementCount();i++)
        {
        XmlElement group = groups.getElementByIndex(i);
        
        if (groupAllowedToPerformAction(group.getAttributeValueByName("name"),accessCheck.getDomain(),accessCheck.getSubdomain(),accessCheck.getAction()))
          allowed = true;
        }
      
      if (!allowed)
        {
        accessCheck.setResult("User not allowed to perform action "+accessCheck.getAction()+" in domain "+accessCheck.getDomain()+".");
     
        return accessCheck;
        }
      }
    
    accessCheck.setAllowed(true);

    accessCheck.setResult("User allowed allowed to perform action "+accessCheck.getAction()+" in domain "+accessCheck.getDomain()+".");
    
    return accessCheck;
    }
  
  
  /**
   * After removal, getUserSession finds nothing for this user, so later pebble checks for them
   * fail.
   */
  public Login logoutUser(Login login)
    {
    XmlElement userSession = getUserSession(login.getUser());

    administrator.getUserDB().findElement("administration/sessions").removeChild(userSession);
    
    login.setResult(false,"Logout complete");
    
    administrator.log("User Manager logged out "+login.getUser().getName());
    
    administrator.refreshView();

    return login;
    }
  
  
  /**
   * Names containing an apostrophe return null, so they are treated as unknown users.
   */
  private XmlElement findUser(User user)
    {
    if (!isQuotable(user.getName()))
      return null;
    
    return administrator.getUserDB().findElement("administration/users/user[@name='"+user.getName()+"']");
    }
  
  
  /**
   * True when value has no single quote and can sit inside the quoted literals of the lookup
   * paths; null counts as quotable. For example, "a'b" gives false.
   */
  private static boolean isQuotable(String value)
    {
    return value == null || value.indexOf('\'') < 0;
    }
  
  
  /**
   * Returns a container whose children are the groups with a member child of this name; callers
   * walk it with getElementCount and getElementByIndex.
   */
  private XmlElement findUserGroups(User user)
    {
    return administrator.getUserDB().findElements("administration/groups/group[member[@name='"+user.getName()+"']]");
    }
  
  
  private boolean userAllowedInDomain(String user,String domain)
    {
    if (!isQuotable(user) || !isQuotable(domain))
      return false;
    
    if (administrator.getUserDB().findElement("administration/domains/domain[@name='"+domain+"']/allow/member[@name='"+user+"']") == null)
      return false;
    
    return true;
    }
  
  
  private boolean userAllowedToPerformAction(String user,String domain,String action)
    {
    if (!isQuotable(user) || !isQuotable(domain) || !isQuotable(action))
      return false;
    
    if (administrator.getUserDB().findElement("administration/domains/domain[@name='"+domain+"']/action[@name='"+action+"']/allow/member[@name='"+user+"']") == null)
      return false;
    
    return true;
    }
    

  private boolean groupAllowedToPerformAction(String group,String domain,String subdomain,String action)
    {
    if (!isQuotable(group) || !isQuotable(domain) || !isQuotable(action))
      return false;
    
    if (administrator.getUserDB().findElement("administration/domains/domain[@name='"+domain+"']/action[@name='"+action+"']/allow/memberGroup[@name='"+group+"']") == null)
      return false;
    
    return true;
    }
  
  
  private boolean groupAllowedInDomain(String group,String domain,String subdomain)
    {
    if (!isQuotable(group) || !isQuotable(domain))
      return false;
    
    if (administrator.getUserDB().findElement("administration/domains/domain[@name='"+domain+"']/allow/memberGroup[@name='"+group+"']") == null)
      return false;
    
    return true;
    }
  
  
  private boolean userHasSession(User user)
    {
    if (getUserSession(user) != null)
      return true;
    
    return false;
    }


  /**
   * Sessions are found by their owner child's name. createUserSession adds no second session for a
   * user who already has one, so this finds that session.
   */
  private XmlElement getUserSession(User user)
    {
    if (!isQuotable(user.getName()))
      return null;
    
    return administrator.getUserDB().findElement("administration/sessions/session[owner[@name='"+user.getName()+"']]");
    }
 
  
  /**
   * Has three cases: a valid pebble only refreshes timing fields, an existing session with another
   * pebble hands back the stored pebble, and otherwise a new session element is created.
   */
  private void createUserSession(Login login)
    {
   
    if (isLoginValid(login))
      {
      XmlElement userSession = getUserSession(login.getUser());
     
      // The offset is server time minus client time: a server at 1000500 and a client at 1000000
      // give 500.
      login.setServerTimeOffset(System.currentTimeMillis()-login.getClientTime());
      // isLoginValid has just written lastActiveAt, so this reads back the current time.
      login.setLastAccessTime(Long.parseLong(userSession.getAttributeValueByName("lastActiveAt")));
      // The timeout counts from the original login time, not from now.
      login.setTimeoutTime(login.getLogginTime()+getSessionTimeout());
      
      return;
      }
    
    if (userHasSession(login.getUser()))
      { 
      // A password login while a session exists reuses its pebble; the timing fields on login are
      // left unchanged.
      login.setPebble(getUserSession(login.getUser()).getAttributeValueByName("pebble"));
      
      return;
      }
    
    XmlElement sessions = administrator.getUserDB().getRoot().getElementByName("sessions");
   
    XmlElement userSession = sessions.addChild("session");
    
    userSession.addAttribute("loginAt",""+System.currentTimeMillis());
    // Both stamps start equal; SessionChecker measures idleness from lastActiveAt only.
    userSession.addAttribute("lastActiveAt",""+System.currentTimeMillis());
    
    String pebble = StringGenerator.generateUniqueId();
    
    userSession.addAttribute("pebble",pebble);
    
    XmlElement owner = userSession.addChild("owner");
    
    owner.addAttribute("name",login.getUser().getName());
    
    login.setServerTimeOffset(System.currentTimeMillis()-login.getClientTime());
    login.setLogginTime(System.currentTimeMillis());
    login.setLastAccessTime(System.currentTimeMillis());
    login.setPebble(pebble);
    login.setTimeoutTime(System.currentTimeMillis()+getSessionTimeout());
   
    administrator.refreshView();
    }
  
  
  private XmlElement getSessions()
    {
    XmlElement sessions = administrator.getUserDB().findElements("administration/sessions/session");
    
    return sessions;
    }
  
  
  /**
   * The sessionTimeout attribute is in seconds: "600" gives 600000 ms. Without a settings element
   * it returns -1, which SessionChecker treats as no expiry.
   */
  private long getSessionTimeout()
    {
    XmlElement settings = administrator.getUserDB().findElement("administration/settings");
    
    if (settings != null)
      {
      String sessionTimeout = settings.getAttributeValueByName("sessionTimeout");
      
      return Long.parseLong(sessionTimeout)*1000;
      }
    
    return -1;
    }

  
  /**
   * The running flag makes a run return at once if the previous one has not finished.
   */
  private class SessionChecker extends TimerTask
    {
    private boolean running = false;
    
    
    public void run()
      {
      if (running)
        return;

      running = true;

      boolean changed = false;

      long timeout = getSessionTimeout();

      XmlElement sessions = getSessions();

      for (int i=0;i<sessions.getElementCount();i++)
        {
        XmlElement session = sessions.getElementByIndex(i);

        long lastActive = Long.parseLong(session.getAttributeValueByName("lastActiveAt"));

        // A session with lastActive 1000000 and timeout 600000 is removed once the time reaches
        // 1600000.
        if (timeout >= 0 && lastActive+timeout <= System.currentTimeMillis())
          {
          XmlElement sessionFolder = administrator.getUserDB().getRoot().getElementByName("sessions");
      
          sessionFolder.removeChild(session);
          
          changed = true;
          }
        }
      
      // The view is refreshed once per run, and only when at least one session was removed.
      if (changed)
        administrator.refreshView();
      
      running = false;
      }
    }
  }
