package org.belnofen.stone.soup.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * This implements a Plain text Server service.
 * 
 * Users of this Plain server should extend this class and implement the route method to perform their own processing.
 */
public abstract class PlainServer extends Server
{

  public PlainServer()
  {
  }

  /**
   * Binds to the given port on the named address, and passes bufferSize as the backlog of pending
   * connections.
   */
  public ServerSocket getServerSocket(int port, int bufferSize, String address) throws IOException
  {

    return new ServerSocket(port, bufferSize, InetAddress.getByName(address));
  }
}
