/*
 * Runs an accept loop on a dedicated thread. start stores the settings, calls the subclass
 * initialize and obtains the listening socket from the subclass getServerSocket, then launches run
 * on a thread named after the alias. Each accepted socket gets a RouterThread, which calls the
 * subclass route on its own thread. stop clears the running flag and opens a throwaway connection
 * to its own address and port, so that the blocked accept returns and the loop sees the flag and
 * shuts down.
 */
package org.belnofen.stone.soup.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class Server implements Runnable
  {
  protected String alias;
  protected String address;
  protected int port;
  protected int bufferSize;
  protected long ttl;

  protected ServerSocket serverSocket;
  /**
   * volatile because stop writes this flag from another thread while the accept loop reads it.
   */
  protected volatile boolean running = false;

  public void start(String alias, String address, int port, int bufferSize, long ttl) throws Exception
    {
    this.alias = alias;
    this.address = address;
    this.port = port;
    this.bufferSize = bufferSize;
    this.ttl = ttl;
    
    // initialize runs before the socket exists, so subclass setup cannot depend on serverSocket
    // being open.
    initialize();

    serverSocket = getServerSocket(port, bufferSize,address);
    
    running = true;

    Thread thisThread = new Thread(this, alias);

      thisThread.start();
    
    }

  public abstract void route(Socket socket, RouterThread router);

  public String getAlias()
    {
    return alias;
    }

  public void stop()
    {
    running = false;

    try
      {
      // accept has no other wake-up here, so this connection unblocks it. If the connect fails, as
      // when the server is bound to an address unreachable from here, the loop stays blocked until
      // the next real client arrives.
      Socket socket = new Socket(address, port);

      socket.close();
      }
    catch (Exception ex)
      {
      }
    }

  public abstract void initialize();

  public void run()
    {
    Socket socket;

    System.out.println("Server " + alias + " started on " + address + ":" + port + " ttl = " + ttl + " buffer size = " + bufferSize);

    while (running)
      {
      try
        {
        socket = serverSocket.accept();
        }
      catch (IOException ioex)
        {
        System.out.println("Failed to accept Socket.");
        // Any accept failure ends the loop, so the server stops rather than retrying.
        break;
        }

      // The throwaway socket from stop arrives with running already false, so it takes the else
      // branch and is closed instead of routed.
      if (running)
        {
        try
          {
          // No reference is kept; the RouterThread's constructor starts its own thread, which
          // keeps it alive until route returns.
          new RouterThread(this, socket, ttl);
          }
        catch (Exception ex)
          {
          ex.printStackTrace();
          }
        }
      else
        {
        try
          {
          socket.close();
          }
        catch (Exception ex1)
          {
          }
        try
          {
          serverSocket.close();
          }
        catch (Exception ex1)
          {
          }
        break;
        }
      }

    // The closing here is for the path where the loop ended through an accept failure. Running is
    // also cleared so that state matches the stopped loop.
    try
      {
      serverSocket.close();
      }
    catch (Exception ex1)
      {
      }
    running = false;

    System.out.println("Server service stopped on port " + port + " buffer size = " + bufferSize);
    }

  public abstract ServerSocket getServerSocket(int port, int bufferSize, String address) throws Exception;
  }
