/*
 * Serves one accepted connection on its own thread, which the constructor starts at once. run
 * optionally arms a Timer that closes the socket after ttl milliseconds. It then hands the socket
 * to the owning server's route method and cancels the timer when route returns. Route code can
 * call stopTimer to drop the deadline, and it can read or set a per-connection flag that this
 * class only stores.
 */
package org.belnofen.stone.soup.server;

import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class RouterThread implements Runnable
  {
  private Timer timer;

  private long ttl;
  private Server server;
  private Socket socket;
  private Thread thread;
  /**
   * Starts as true and is only stored here; route code reads it through
   * prepareForNextTransaction() and changes it with the setter.
   */
  private boolean prepareForNextTransaction = true;

  public class RouterThreadTimeout extends TimerTask
    {
    private RouterThread thread;

    public RouterThreadTimeout(RouterThread thread)
      {
      this.thread = thread;
      }

    public void run()
      {
      thread.close();
      }
    }

  public RouterThread(Server server, Socket socket, long ttl)
    {
    this.server = server;
    this.socket = socket;
    this.ttl = ttl;

    // The thread starts inside the constructor, so every field it reads must be assigned before
    // this point.
    thread = new Thread(this, "Router thread for " + socket);
    thread.start();
    }

  public void close()
    {
    try
      {
      // Closing the socket makes any blocked read or write inside route fail, which is how the
      // timeout ends a stalled connection. The name prefix marks the thread as killed in thread
      // dumps, and any exception here is ignored.
      thread.setName("KILLED " + thread.getName());
      socket.close();
      }
    catch (Exception ex)
      {
      }
    }

  public void run()
    {
    // A ttl of zero or less means the connection has no time limit, and no Timer is created.
    if (ttl > 0)
      {
      timer = new Timer();
      timer.schedule(new RouterThreadTimeout(this), ttl);
      }

    server.route(socket, this);

    // Cancelling drops the pending close and ends the background thread that new Timer() started
    // for this connection.
    if (timer != null)
      {
      timer.cancel();
      timer = null;
      }
    }

  public void stopTimer()
    {
    if (timer != null)
      {
      timer.cancel();
      timer = null;
      }
    }

  public Server getServer()
    {
    return server;
    }

  public void finalize()
    {
    if (timer != null)
      {
      timer.cancel();
      timer = null;
      }
    }

  public boolean prepareForNextTransaction()
    {
    return prepareForNextTransaction;
    }

  public void setPrepareForNextTransaction(boolean prepareForNextTransaction)
    {
    this.prepareForNextTransaction = prepareForNextTransaction;
    }
  }
