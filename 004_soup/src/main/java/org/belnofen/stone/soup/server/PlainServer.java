/*
 * Supplies Server with a plain, unencrypted listening socket bound to the given host name or
 * address, with bufferSize passed as the ServerSocket connection backlog.
 */
package org.belnofen.stone.soup.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public abstract class PlainServer extends Server
  {
  public ServerSocket getServerSocket(int port, int bufferSize, String address) throws IOException
    {
    return new ServerSocket(port, bufferSize, InetAddress.getByName(address));
    }
  }
