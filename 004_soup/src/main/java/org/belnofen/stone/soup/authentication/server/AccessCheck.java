package org.belnofen.stone.soup.authentication.server;

/**
 * A question to the user manager: may this login enter a domain (and subdomain), or perform an
 * action there. The user manager fills in the answer. It is a bean that travels through the bean
 * server, so each property has a public get and set pair.
 */
public class AccessCheck
{
  private Login login;
  private String domain;
  private String subdomain = "";
  private String action;
  private boolean allowed = false;
  private String result;

  public AccessCheck()
  {
  }

  public AccessCheck(Login login, String domain)
  {
    this.login = login;
    this.domain = domain;
  }

  public AccessCheck(Login login, String domain, String subdomain)
  {
    this(login, domain);
    this.subdomain = subdomain;
  }

  public AccessCheck(Login login, String domain, String subdomain, String action)
  {
    this(login, domain, subdomain);
    this.action = action;
  }

  public boolean isAllowed()
  {
    return allowed;
  }

  public boolean getAllowed()
  {
    return allowed;
  }

  public void setAllowed(boolean allowed)
  {
    this.allowed = allowed;
  }

  /**
   * @return a message saying why access was or was not allowed
   */
  public String getResult()
  {
    return result;
  }

  public void setResult(String result)
  {
    this.result = result;
  }

  public Login getLogin()
  {
    return login;
  }

  public void setLogin(Login login)
  {
    this.login = login;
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

  public String getAction()
  {
    return action;
  }

  public void setAction(String action)
  {
    this.action = action;
  }
}
