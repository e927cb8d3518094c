package org.belnofen.stone.soup.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This implements a server service.  It is assumed that the user has created an instance of this class to start the <br>
 * service and they will destroy that instance to stop the service.
 * 
 * Users of this server service should extend this class and implement the route method to perform their own
 * processing.
 */
public abstract class Server implements Runnable
{
  /**
   * All of these are set by start before the accept thread runs.
   */
  protected String alias;
  protected String address;
  protected int port;
  protected int bufferSize;
  protected long ttl;

  protected ServerSocket serverSocket;

  protected volatile boolean running = false;

  public Server()
  {
  }

  /**
   * initialize runs on the caller's thread, before the accept thread named after alias is started.
   */
  public void start(String alias, String address, int port, int bufferSize, long ttl)
  {
    this.alias = alias;
    this.address = address;
    this.port = port;
    this.bufferSize = bufferSize;
    this.ttl = ttl;
    initialize();
    running = true;
    new Thread(this, alias).start();
  }

  public abstract void route(Socket socket, RouterThread rt);

  public String getAlias()
  {
    return alias;
  }

  public void stop()
  {
    // The flag is cleared before the wake-up connection, so when accept returns, run sees false
    // and closes both sockets.
    running = false;
    try
    {
      // This self prods this thread so that the stop really happens.
      Socket socket = new Socket(address, port);
      socket.close();
    }
    catch (Exception e)
    {
    }
  }

  public abstract void initialize();

  public void run()
  {
    try
    {
      serverSocket = getServerSocket(port, bufferSize, address);
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
      running = false;
      return;
    }

    System.out.println("Server service started on port " + port + " buffer size = " + bufferSize);

    Socket socket;
    while (running)
    {
      /*
       * Listen for a connection request
       */
      try
      {
        // Any accept failure ends this thread.
        socket = serverSocket.accept();
      }
      catch (IOException ioe)
      {
        System.out.println("Failed to accept Socket.");
        break;
      }

      if (running)
      {
        try
        {
          // Each accepted connection is handled on its own RouterThread, and ttl is passed on as
          // its time limit.
          new RouterThread(this, socket, ttl);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      else
      {
        try
        {
          socket.close();
        }
        catch (Exception e)
        {
        }
        try
        {
          serverSocket.close();
        }
        catch (Exception e1)
        {
        }
        break;
      }
    }

    try
    {
      serverSocket.close();
    }
    catch (Exception e1)
    {
    }
    running = false;
    System.out.println("Server service stopped on port " + port + " buffer size = " + bufferSize);
  }

  /**
   * Subclasses decide how port, bufferSize and address are used and which kind of socket is
   * returned.
   */
  public abstract ServerSocket getServerSocket(int port, int bufferSize, String address) throws Exception;
}
