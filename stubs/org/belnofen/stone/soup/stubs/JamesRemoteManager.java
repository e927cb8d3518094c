package org.belnofen.stone.soup.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;

/**
 * STAND-IN (stubs/): the remote manager (telnet administration port) of an Apache James 2 mail
 * server, for JamesAdminPlugin, since no mail server can be had here. It keeps its users in memory
 * and answers the James prompts and replies for the commands the plugin sends: listusers, adduser,
 * setpassword, deluser (and quit). Lines end with CR LF, as James writes them.
 * <p>
 * Run: java ... org.belnofen.stone.soup.stubs.JamesRemoteManager [port [rootPassword [user=password ...]]]
 * (port 4555 and root password "root" by default; it listens on 127.0.0.1).
 */
public class JamesRemoteManager implements Runnable
{
  private ServerSocket serverSocket;
  private String rootPassword;
  private Map<String, String> users = new TreeMap<String, String>();

  public JamesRemoteManager(String address, int port, String rootPassword) throws IOException
  {
    this.rootPassword = rootPassword;
    serverSocket = new ServerSocket(port, 10, InetAddress.getByName(address));
    new Thread(this, "James remote manager stand-in").start();
  }

  public static void main(String[] args) throws IOException
  {
    JamesRemoteManager manager = new JamesRemoteManager("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 4555,
        args.length > 1 ? args[1] : "root");
    for (int loop = 2; loop < args.length; loop++)
    {
      int equals = args[loop].indexOf('=');
      manager.getUsers().put(args[loop].substring(0, equals), args[loop].substring(equals + 1));
    }
  }

  /**
   * @return the mail users and their passwords (live)
   */
  public synchronized Map<String, String> getUsers()
  {
    return users;
  }

  public void stop() throws IOException
  {
    serverSocket.close();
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
            try
            {
              serve(socket);
            }
            catch (IOException e)
            {
              // the client went away
            }
            finally
            {
              try
              {
                socket.close();
              }
              catch (IOException e)
              {
              }
            }
          }
        }).start();
      }
      catch (IOException e)
      {
        // closed by stop
      }
    }
  }

  private static void write(OutputStream out, String line) throws IOException
  {
    out.write((line + "\r\n").getBytes("ISO-8859-1"));
    out.flush();
  }

  /**
   * A line with telnet negotiation bytes and other control characters taken out.
   */
  private static String readLine(BufferedReader in) throws IOException
  {
    String line = in.readLine();
    if (line == null)
    {
      return null;
    }
    StringBuffer clean = new StringBuffer();
    for (int loop = 0; loop < line.length(); loop++)
    {
      char c = line.charAt(loop);
      if (c >= ' ' && c < 127)
      {
        clean.append(c);
      }
    }
    return clean.toString().trim();
  }

  private void serve(Socket socket) throws IOException
  {
    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
    OutputStream out = socket.getOutputStream();
    write(out, "JAMES Remote Administration Tool 2.3.2");
    write(out, "Please enter your login and password");
    while (true)
    {
      write(out, "Login id:");
      String login = readLine(in);
      write(out, "Password:");
      String password = readLine(in);
      if (login == null || password == null)
      {
        return;
      }
      if (login.equals("root") && password.equals(rootPassword))
      {
        write(out, "Welcome " + login + ". HELP for a list of commands");
        break;
      }
      write(out, "Login failed for " + login);
    }
    String line;
    while ((line = readLine(in)) != null)
    {
      String[] words = line.split(" +");
      String command = words[0].toLowerCase();
      synchronized (this)
      {
        if (command.length() == 0)
        {
          continue;
        }
        else if (command.equals("listusers"))
        {
          write(out, "Existing accounts " + users.size());
          for (String user : users.keySet())
          {
            write(out, "user: " + user);
          }
        }
        else if (command.equals("adduser") && words.length == 3)
        {
          if (users.containsKey(words[1]))
          {
            write(out, "User " + words[1] + " already exists");
          }
          else
          {
            users.put(words[1], words[2]);
            write(out, "User " + words[1] + " added");
          }
        }
        else if (command.equals("setpassword") && words.length == 3)
        {
          if (users.containsKey(words[1]))
          {
            users.put(words[1], words[2]);
            write(out, "Password for " + words[1] + " reset");
          }
          else
          {
            write(out, "No such user " + words[1]);
          }
        }
        else if (command.equals("deluser") && words.length == 2)
        {
          if (users.remove(words[1]) != null)
          {
            write(out, "User " + words[1] + " deleted");
          }
          else
          {
            write(out, "Error deleting user " + words[1]);
          }
        }
        else if (command.equals("quit"))
        {
          write(out, "Bye");
          return;
        }
        else if (command.equals("adduser") || command.equals("setpassword") || command.equals("deluser"))
        {
          write(out, "Usage: " + command + " [username]" + (command.equals("deluser") ? "" : " [password]"));
        }
        else
        {
          write(out, "Unknown command " + line);
        }
      }
    }
  }
}
