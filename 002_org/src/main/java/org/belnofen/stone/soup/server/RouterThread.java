package org.belnofen.stone.soup.server;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Socket;

import org.belnofen.stone.soup.util.TimeWatch;

/**
 * This class is used by the server service to create a new server thread. This thread will be destroyed
 * once the processing has been done.
 *
 */
public class RouterThread
  implements Runnable, ActionListener
{
  private TimeWatch timer;
  private long ttl;
  private Server server;
  private Socket socket;
  private Thread thread;

  /**
   * The thread starts inside the constructor, so route may already be running before the caller
   * gets this object back.
   */
  public RouterThread(Server server, Socket socket, long ttl)
  {
    this.server = server;
    this.socket = socket;
    this.ttl = ttl;

    thread = new Thread(this, "Router thread for " + socket);
    thread.start();
  }

  /**
   * Act on a timer timeout.  If we get a timeout we close the socket and let the 
   * processing routine react appropriately.
   */
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // The new name marks the timed-out thread. Closing the socket makes any read or write
      // blocked in route fail.
      thread.setName("KILLED " + thread.getName());
      socket.close();
    }
    catch (Exception ex)
    {
    }
  }

  public void run()
  {
    // The watchdog is only armed for a positive ttl.
    if (ttl > 0)
    {
      timer = new TimeWatch(ttl);
      timer.start();
    }

    server.route(socket, this);

    if (timer != null)
    {
      timer.stop();
    }
  }


  /**
   * Lets route cancel the timeout while it is still running. Later calls do nothing.
   */
  public void stopTimer()
  {
    if (timer != null)
    {
      timer.stop();
      timer = null;
    }
  }
}
