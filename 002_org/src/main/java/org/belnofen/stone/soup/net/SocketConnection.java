/*
 * Relays bytes between two sockets in both directions and reports the pair as closed once both
 * directions sit idle. The constructor builds two StreamConnection relays, one reading socket1 and
 * writing socket2 and one doing the reverse, announces them to the ConnectionListener, then
 * connects them. A looped TimeWatch fires actionPerformed, which runs checkAlive; once both relays
 * have gone longer than TIMEOUT without writing, the listener's connectionClosed is called with
 * this connection. close shuts both sockets, stops the timer and disconnects both relays.
 */
package org.belnofen.stone.soup.net;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.Socket;

import org.belnofen.stone.soup.io.Connection;
import org.belnofen.stone.soup.io.ConnectionListener;
import org.belnofen.stone.soup.io.StreamConnection;
import org.belnofen.stone.soup.util.TimeWatch;

public class SocketConnection implements Connection, ActionListener
{

  /**
   * Idle limit in milliseconds: 1000 * 60 = 60000.
   */
  private long TIMEOUT = 1000 * 60;

  private TimeWatch timer;

  private Socket socket1;
  private Socket socket2;
  private ConnectionListener listener;
  private String alias;

  private StreamConnection up;
  private StreamConnection down;

  public SocketConnection(final Socket socket1, final Socket socket2, String alias, ConnectionListener listener) throws IOException
  {
    this.alias = alias;
    this.listener = listener;
    this.socket1 = socket1;
    this.socket2 = socket2;
    timer = new TimeWatch(1000);
    timer.addActionListener(this);
    timer.setActionCommand("checkAlive");
    timer.setLooped(true);
    timer.start();

    up = new StreamConnection(socket1.getInputStream(),socket2.getOutputStream(),alias+".up",10000);
    down = new StreamConnection(socket2.getInputStream(),socket1.getOutputStream(),alias+".down",10000);

    // The listener hears of both relays before connect is called on either of them.
    listener.upStreamConnectionCreated(up);
    listener.downStreamConnectionCreated(down);
    up.connect(listener,"Up Stream Connection for "+alias);
    down.connect(listener,"Down Stream Connection for "+alias);
  }

  public String getAlias()
  {
    return alias;
  }

  public long getDataSentSize()
  {
    return up.getDataSentSize();
  }
  

  public long getDataReceivedSize()
  {
    // Counts the bytes the down relay has written out to socket1.
    return down.getDataSentSize();
  }
  

  public void close()
  {
    try { socket1.close(); socket2.close(); } catch (Exception e) { }
    timer.stop();
    up.disconnect();
    down.disconnect();
  }
  
  public void actionPerformed(ActionEvent e)
  {
    checkAlive();
  }

  public void checkAlive()
  {
    // Both directions must be idle, so traffic either way within the last 60000 ms keeps the
    // connection open.
    if (System.currentTimeMillis() - up.getLastWriteTime() > TIMEOUT && System.currentTimeMillis() - down.getLastWriteTime() > TIMEOUT)
    {
      System.out.println("Closed Socket Connection from "+socket1.getInetAddress()+" to "+socket2.getInetAddress());
      try
      {
        listener.connectionClosed(this);
      }
      catch (Exception e) {}

    }
  }

 
}
