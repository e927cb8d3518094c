/*
 * Callbacks reporting when a session between an owner and a user opens or closes.
 */
package org.belnofen.stone.soup.xapp.plugin.hubserver;

public interface SessionListener
{
  public void sessionOpened(String ownerName,String userName);
  
  public void sessionClosed(String ownerName,String userName);
}
