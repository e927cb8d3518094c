/*
 * Pairs two HTTP requests that name the same alias in their path, a POST whose body carries bytes
 * upstream and a GET whose response carries bytes back, and once both have arrived opens a TCP
 * socket to the host and port in the path and relays data both ways with two StreamConnections.
 * Waiting sockets and active relays share one table, keyed by a "post.", "get.", "up." or "down."
 * prefix plus the alias. A timer tick calls checkAlive, which closes waiting sockets and idle
 * relay pairs after the timeout.
 */
package org.belnofen.stone.soup.server.http.routers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

import org.belnofen.stone.soup.io.Connection;
import org.belnofen.stone.soup.io.ConnectionListener;
import org.belnofen.stone.soup.io.StreamConnection;
import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.HttpServer;
import org.belnofen.stone.soup.server.http.LogEntry;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.util.TimeWatch;
import org.belnofen.stone.soup.xml.XmlElement;

public class HttpTunnelRouter 
extends HttpRouter
implements ConnectionListener, ActionListener
{
	/**
	 * Holds Socket values under "post.<alias>"/"get.<alias>" and StreamConnection values under
	 * "up.<alias>"/"down.<alias>"; route, checkAlive and connectionClosed all read or change it.
	 */
	private Hashtable connections = new Hashtable();
	/**
	 * Milliseconds a waiting socket, or a relay pair with no writes, may last before checkAlive
	 * closes it.
	 */
	private long timeoutTime = 15000; 
	private TimeWatch timer = new TimeWatch(1000);
	/**
	 * Arrival time of each waiting "post."/"get." key; relay entries have no time here.
	 */
	private Hashtable savedTimes = new Hashtable();
	
	public void connectionClosed(Connection connection)
	{
		// Works only if the connection's alias equals its table key, as with the "up."/"down."
		// aliases given in route.
		connections.remove(connection.getAlias());
	    LogEntry entry = new LogEntry("Tunnel disconnected. alias "+connection.getAlias());
	    entry.setTime(System.currentTimeMillis());
	    HttpServer.log(entry);
	}

	public HttpTunnelRouter(String path, FileServer server)
	{
		super(path, server);
		timer.addActionListener(this);
		timer.setActionCommand("checkAlive");
		timer.start();
	}

	public boolean route(Socket socket, RouterThread thread, XmlElement output)
	throws IOException
	{
		String method = output.getElementByName("method").getValue();
		String request = output.getElementByName("request").getValue();
		
		// The path must split into exactly five fields, with host at index 2, port at 3 and alias
		// at 4; any other count returns true without storing the socket.
		String[] fields = StringArrayHelper.parseFields(request, '/');
		if (fields.length != 5) 
		{
			return true;
		}
		
		String hostName = fields[2];
		// A non-numeric port throws NumberFormatException before anything is stored.
		int port = Integer.parseInt(fields[3]);
		String alias = fields[4];
		
		// A repeated POST or GET for one alias overwrites the earlier socket and time; any other
		// method stores nothing but still runs the pairing check.
		if (method.equals("post"))
		{
			connections.put("post."+alias, socket);
			savedTimes.put("post."+alias, new Long(System.currentTimeMillis()));
		}
		else if (method.equals("get"))
		{
			connections.put("get."+alias, socket);
			savedTimes.put("get."+alias, new Long(System.currentTimeMillis()));
		}
		
		Socket postSocket = (Socket) connections.get("post."+alias);
		Socket getSocket = (Socket) connections.get("get."+alias);
		
		Socket hostSocket = null;
		StreamConnection up = null;
		StreamConnection down = null;
		LogEntry entry = null;
		
		if (postSocket != null && getSocket != null)
		{	
		    // If this connect fails, the IOException leaves route and both waiting sockets stay in
		    // the table until checkAlive times them out.
		    hostSocket = new Socket(hostName, port);

		    up = new StreamConnection(postSocket.getInputStream(), hostSocket.getOutputStream(), "up."+alias, -1);
		    down = new StreamConnection(hostSocket.getInputStream(), getSocket.getOutputStream(), "down."+alias, -1);

		    up.connect(this, "up."+alias);
		    down.connect(this, "down."+alias);
		    
		    connections.put("up."+alias, up);
		    connections.put("down."+alias, down);
		    
		    // Dropping the waiting keys stops checkAlive from closing these sockets, which the
		    // relays now use.
		    connections.remove("post."+alias);
		    connections.remove("get."+alias);
		    savedTimes.remove("post."+alias);
		    savedTimes.remove("get."+alias);
		    entry = new LogEntry("Tunnel connected to "+request +" for "+ socket.getInetAddress() + " as " + alias);
		}
		else
		{
		    entry = new LogEntry("Tunnel socket saved "+request +" for "+ socket.getInetAddress() + " as " + alias);
		}
		entry.setHttpRequestHeader(output);
		entry.setTime(System.currentTimeMillis());
		HttpServer.log(entry);

		return false;
	}
	
	public void actionPerformed(ActionEvent event)
	{
		checkAlive();
	}
	
	public void checkAlive()
	{
		Enumeration enumeration = connections.keys();
		while (enumeration.hasMoreElements())
		{
			String key = (String) enumeration.nextElement();
			// The pair closes only when both halves have been idle past the timeout: up idle 20 s
			// with down idle 5 s keeps both. This loop does not remove the relay entries.
			if (key.indexOf("up.") == 0)
			{
				StreamConnection up = (StreamConnection) connections.get(key);
				StreamConnection down = (StreamConnection) connections.get("down."+key.substring(3));
				
				if (System.currentTimeMillis() - up.getLastWriteTime() > timeoutTime &&
					(down == null || System.currentTimeMillis() - down.getLastWriteTime() > timeoutTime))
				{
					up.disconnect();
					if (down != null)
					{
						down.disconnect();
					}
					System.out.println("Closed Stream Connections "+up.getAlias()+" and " +(down != null ? down.getAlias() : "down."+key.substring(3)));
				}
			}
			else if (key.indexOf("post.") == 0 || key.indexOf("get.") == 0)
			{
				Long saved = (Long) savedTimes.get(key);
				if (saved != null && System.currentTimeMillis() - saved.longValue() > timeoutTime)
				{
					Socket socket = (Socket) connections.remove(key);
					savedTimes.remove(key);
					try
					{
						if (socket != null)
						{
							socket.close();
						}
					}
					catch (IOException e)
					{
					}
				}
			}
		}
	}
	
	/**
	 * ConnectionListener callbacks this router takes no action on.
	 */
	public void sent(byte[] bytes, int length, StreamConnection connection) throws IOException
	{
	}

	public void upStreamConnectionCreated(StreamConnection connection)
	{
	}

	public void downStreamConnectionCreated(StreamConnection connection)
	{
	}
}
