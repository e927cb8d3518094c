package org.belnofen.stone.soup.authentication.server;

/**
 * A user's request to log in to a domain, and the user manager's answer. It is a bean that
 * travels through the bean server, so each property has a public get and set pair.
 */
public class Login
{
  private String domain;
  private String subdomain = "";
  private User user;
  private String password;
  private String pebble;
  private boolean loggedIn = false;
  private String result;
  private long lastAccessTime;
  private long logginTime;
  private long clientTime;
  private long serverTimeOffset;
  private long timeoutTime;

  public Login()
  {
  }

  /**
   * @param domain the domain to log in to
   * @param userName the name of the user
   * @param password the user's password
   */
  public Login(String domain, String userName, String password)
  {
    this.domain = domain;
    this.user = new User(userName);
    this.password = password;
    this.clientTime = System.currentTimeMillis();
  }

  /**
   * Set the outcome of a login or logout.
   * 
   * @param loggedIn true if the user is now logged in
   * @param result a message saying why
   */
  public void setResult(boolean loggedIn, String result)
  {
    this.loggedIn = loggedIn;
    this.result = result;
  }

  public boolean isLoggedIn()
  {
    return loggedIn;
  }

  public boolean getLoggedIn()
  {
    return loggedIn;
  }

  public void setLoggedIn(boolean loggedIn)
  {
    this.loggedIn = loggedIn;
  }

  public String getResult()
  {
    return result;
  }

  public void setResult(String result)
  {
    this.result = result;
  }

  public String getDomain()
  {
    return domain;
  }

  public void setDomain(String domain)
  {
    this.domain = domain;
  }

  /**
   * @return the subdomain, or "" for the domain as a whole
   */
  public String getSubdomain()
  {
    if (subdomain == null)
    {
      return "";
    }
    return subdomain;
  }

  public void setSubdomain(String subdomain)
  {
    this.subdomain = subdomain;
  }

  public User getUser()
  {
    return user;
  }

  public void setUser(User user)
  {
    this.user = user;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  /**
   * @return the id of the user's session, handed out at login
   */
  public String getPebble()
  {
    return pebble;
  }

  public void setPebble(String pebble)
  {
    this.pebble = pebble;
  }

  public long getLastAccessTime()
  {
    return lastAccessTime;
  }

  public void setLastAccessTime(long lastAccessTime)
  {
    this.lastAccessTime = lastAccessTime;
  }

  public long getLogginTime()
  {
    return logginTime;
  }

  public void setLogginTime(long logginTime)
  {
    this.logginTime = logginTime;
  }

  /**
   * @return the client's clock when the login was made
   */
  public long getClientTime()
  {
    return clientTime;
  }

  public void setClientTime(long clientTime)
  {
    this.clientTime = clientTime;
  }

  public long getServerTimeOffset()
  {
    return serverTimeOffset;
  }

  public void setServerTimeOffset(long serverTimeOffset)
  {
    this.serverTimeOffset = serverTimeOffset;
  }

  /**
   * @return the server time at which the session runs out
   */
  public long getTimeoutTime()
  {
    return timeoutTime;
  }

  public void setTimeoutTime(long timeoutTime)
  {
    this.timeoutTime = timeoutTime;
  }
}
