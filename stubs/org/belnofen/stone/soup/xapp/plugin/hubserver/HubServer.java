package org.belnofen.stone.soup.xapp.plugin.hubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.belnofen.stone.soup.authentication.client.Authenticator;
import org.belnofen.stone.soup.authentication.server.Login;

/**
 * STAND-IN (stubs/): the hub server that HubServerPlugin starts. The real hub shares screens and
 * control between machines; it is not in the project and is not rebuilt. This stand-in keeps the
 * part the plugin relies on: it takes connections on its address and port, logs each one in
 * through the Authenticator it is given (to the domain named by the hub's alias) and reports the
 * session to its SessionListener when it opens and when it closes.
 * <p>
 * Protocol, one line each way: the client sends "name password"; the hub answers
 * "OK result" and keeps the connection as the session of that user until the client closes it
 * (or sends "quit"), or answers "FAILED result" and closes.
 */
public class HubServer implements Runnable
{
  private String alias;
  private Authenticator authenticator;
  private SessionListener listener;
  private ServerSocket serverSocket;
  private Vector sessions = new Vector();

  public HubServer(String address, int port, String alias, Authenticator authenticator) throws IOException
  {
    this.alias = alias;
    this.authenticator = authenticator;
    serverSocket = new ServerSocket(port, 10, InetAddress.getByName(address));
    new Thread(this, "Hub server " + alias).start();
  }

  public void setSessionListener(SessionListener listener)
  {
    this.listener = listener;
  }

  public void run()
  {
    while (!serverSocket.isClosed())
    {
      try
      {
        final Socket socket = serverSocket.accept();
        new Thread(new Runnable()
        {
          public void run()
          {
            session(socket);
          }
        }, "Hub session " + socket).start();
      }
      catch (IOException e)
      {
        // closed by stop
      }
    }
  }

  private void session(Socket socket)
  {
    String name = null;
    try
    {
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
      OutputStream out = socket.getOutputStream();
      String line = in.readLine();
      if (line == null)
      {
        return;
      }
      line = line.trim();
      int space = line.indexOf(' ');
      String user = space < 0 ? line : line.substring(0, space);
      String password = space < 0 ? "" : line.substring(space + 1);
      Login login = authenticator.login(new Login(alias, user, password));
      if (login == null || !login.isLoggedIn())
      {
        out.write(("FAILED " + (login == null ? "" : login.getResult()) + "\r\n").getBytes("UTF-8"));
        out.flush();
        return;
      }
      name = user;
      sessions.add(socket);
      if (listener != null)
      {
        listener.sessionOpened(name, null);
      }
      out.write(("OK " + login.getResult() + "\r\n").getBytes("UTF-8"));
      out.flush();
      while ((line = in.readLine()) != null && !line.trim().equals("quit"))
      {
      }
    }
    catch (IOException e)
    {
      // the client went away
    }
    finally
    {
      sessions.remove(socket);
      try
      {
        socket.close();
      }
      catch (IOException e)
      {
      }
      if (name != null && listener != null)
      {
        listener.sessionClosed(name, null);
      }
    }
  }

  /**
   * Stop taking connections and close the open sessions.
   */
  public void stop()
  {
    try
    {
      serverSocket.close();
    }
    catch (IOException e)
    {
    }
    Object[] open = sessions.toArray();
    for (int loop = 0; loop < open.length; loop++)
    {
      try
      {
        ((Socket) open[loop]).close();
      }
      catch (IOException e)
      {
      }
    }
  }
}
