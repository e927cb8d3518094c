/*
 * Implements Authenticator by calling a UserManager in the same process. Login and logout pass the
 * Login straight through, and the access checks build an AccessCheck, let the manager fill in its
 * allowed flag and result text, then return that same object.
 */
package org.belnofen.stone.soup.authentication.client;

import org.belnofen.stone.soup.authentication.server.AccessCheck;
import org.belnofen.stone.soup.authentication.server.Login;
import org.belnofen.stone.soup.authentication.server.UserManager;

public class LocalAuthenticator implements Authenticator
  {
  private UserManager  userManager;
  
  
  public LocalAuthenticator(UserManager userManager)
    {
    this.userManager = userManager;
    }

  public Login login(Login login)
    {
    return userManager.loginUser(login);
    }

  public Login logout(Login login)
    {
    return userManager.logoutUser(login);
    }

  public AccessCheck userCanAccess(Login login,String domain,String subdomain)
    {
    AccessCheck accessCheck = new AccessCheck(login,domain,subdomain);
    
    // The return value is not needed here, because the manager sets the flag and result on
    // accessCheck itself and returns that same instance.
    userManager.userAllowedInDomain(accessCheck);
    
    return accessCheck;
    }


  public AccessCheck userCanPerformAction(Login login,String domain,String subdomain,String action)
    {
    AccessCheck accessCheck = new AccessCheck(login,domain,subdomain,action);
    
    userManager.userAllowedToPerformAction(accessCheck);
    
    return accessCheck;
    }
  }
