/*
 * Implements Authenticator by forwarding each call to a UserManager on another host through a
 * BeanClient. The connection opens in the constructor and is stopped when the object is finalized.
 * Each request names the UserManager class, the method to run and its single argument, and the
 * reply is cast to the expected type.
 */
package org.belnofen.stone.soup.authentication.client;

import java.io.IOException;

import org.belnofen.stone.soup.authentication.server.AccessCheck;
import org.belnofen.stone.soup.authentication.server.Login;
import org.belnofen.stone.soup.authentication.server.UserManager;
import org.belnofen.stone.soup.server.beanserver.BeanClient;

public class RemoteAuthenticator implements Authenticator
  {
  private BeanClient           client            = new BeanClient();

  /**
   * Sent as the target class name with every getBean call, next to the method name string.
   */
  private static String userManagerClassName = UserManager.class.getName();


  public RemoteAuthenticator(String address,int port) throws IOException
    {
    // If start throws IOException the constructor fails, so no instance exists without a started
    // client.
    client.start(address,port);
    }
	
  

  public void finalize()
    {
    client.stop();
    }



  public Login login(Login login)
    {
    return (Login)client.getBean(userManagerClassName,"loginUser",login);    
    }

  public Login logout(Login login)
    {
    return (Login)client.getBean(userManagerClassName,"logoutUser",login);    
    }

  public AccessCheck userCanAccess(Login login,String domain,String subdomain)
    {
    AccessCheck accessCheck = new AccessCheck(login,domain,subdomain);
    
    // The reply from the remote call is returned in place of the local accessCheck, so callers
    // read the decision from that object.
    return (AccessCheck)client.getBean(userManagerClassName,"userAllowedInDomain",accessCheck);    
    }


  public AccessCheck userCanPerformAction(Login login,String domain,String subdomain,String action)
    {
    AccessCheck accessCheck = new AccessCheck(login,domain,subdomain,action);
    
    return (AccessCheck)client.getBean(userManagerClassName,"userAllowedToPerformAction",accessCheck);    
    }
  }
