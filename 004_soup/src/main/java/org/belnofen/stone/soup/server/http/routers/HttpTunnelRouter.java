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
	private Hashtable connections = new Hashtable();
	
	private long timeoutTime = 15000;
	private TimeWatch timer = new TimeWatch(1000);
	private Hashtable savedTimes = new Hashtable();
	
	public HttpTunnelRouter(String name, FileServer fileServer)
	{
		super(name, fileServer);
		
		timer.addActionListener(this);
		timer.setActionCommand("checkAlive");
		
		timer.startTimer();
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		checkAlive();
	}
	
	public void checkAlive()
	{
		// Disconnect tunnels whose up and down streams have both been idle longer than the timeout
		Enumeration keys = connections.keys();
		while (keys.hasMoreElements())
		{
			String upHandle = (String)keys.nextElement();
			if (upHandle.indexOf("post.") == 0 || upHandle.indexOf("get.") == 0)
			{
				// A saved socket whose other half never came
				Long saved = (Long)savedTimes.get(upHandle);
				if (saved != null && System.currentTimeMillis() - saved.longValue() > timeoutTime)
				{
					Socket socket = (Socket)connections.remove(upHandle);
					savedTimes.remove(upHandle);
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
				continue;
			}
			if (upHandle.indexOf("up.") != 0)
			{
				continue;
			}
			
			StreamConnection scu = (StreamConnection)connections.get(upHandle);
			StreamConnection scd = (StreamConnection)connections.get("down." + upHandle.substring(3));
			
			if (System.currentTimeMillis() - scu.getLastWriteTime() > timeoutTime && 
				(scd == null || System.currentTimeMillis() - scd.getLastWriteTime() > timeoutTime))
			{
				// Kill them both
				scu.disconnect();
				if (scd != null)
				{
					scd.disconnect();
				}
				
				System.out.println("Closed Stream Connections " + scu.getAlias() + " and " + (scd != null ? scd.getAlias() : "down." + upHandle.substring(3)));
			}
		}
	}
	
	public boolean route(Socket source, RouterThread router, XmlElement httpHeader) throws IOException
	{
		String method = httpHeader.getElementByName("method").getValue();
		String request = httpHeader.getElementByName("request").getValue();
		
		String[] parts = StringArrayHelper.parseFields(request, '/');
		if (parts.length != 5)
			return true;
		
		String ListenerHost = parts[2];
		int ListenerPort = Integer.parseInt(parts[3]);
		String handle = parts[4];
		
		if (method.equals("post"))
		{
			connections.put("post." + handle, source);
			savedTimes.put("post." + handle, new Long(System.currentTimeMillis()));
		}
		else if (method.equals("get"))
		{
			connections.put("get." + handle, source);
			savedTimes.put("get." + handle, new Long(System.currentTimeMillis()));
		}
		
		Socket post = (Socket)connections.get("post." + handle);
		Socket get = (Socket)connections.get("get." + handle);
		
		LogEntry h = null;
		
		if (post != null && get != null)
		{
			Socket listenerSocket = new Socket(ListenerHost, ListenerPort);
			
			// Hook them up
			StreamConnection cu = new StreamConnection(post.getInputStream(), listenerSocket.getOutputStream(), "up." + handle, -1);
			StreamConnection cd = new StreamConnection(listenerSocket.getInputStream(), get.getOutputStream(), "down." + handle, -1);
			
			cu.connect(this, "up." + handle);
			cd.connect(this, "down." + handle);
			
			connections.put("up." + handle, cu);
			connections.put("down." + handle, cd);
			
			connections.remove("post." + handle);
			connections.remove("get." + handle);
			savedTimes.remove("post." + handle);
			savedTimes.remove("get." + handle);
			
			h = new LogEntry("Tunnel connected to " + request + " for " + source.getInetAddress() + " as " + handle);
		}
		else
		{
			h = new LogEntry("Tunnel socket saved " + request + " for " + source.getInetAddress() + " as " + handle);
		}
		
		h.setHttpRequestHeader(httpHeader);
		h.setTime(System.currentTimeMillis());
		HttpServer.log(h);
		
		// The socket now belongs to the tunnel, so the server must not read the next request from it
		router.setPrepareForNextTransaction(false);
		
		return false;
	}

	public void sent(byte[] data, int size, StreamConnection socket) throws IOException
	{
		
	}
	
	public void connectionClosed(Connection c)
	{
		connections.remove(c.getAlias());
		LogEntry b = new LogEntry("Tunnel disconnected. alias " + c.getAlias());
		b.setTime(System.currentTimeMillis());
		HttpServer.log(b);
	}

	public void downStreamConnectionCreated(StreamConnection c) { }
	public void upStreamConnectionCreated(StreamConnection c) { }

}
