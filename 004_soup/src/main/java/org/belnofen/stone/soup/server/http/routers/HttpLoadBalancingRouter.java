package org.belnofen.stone.soup.server.http.routers;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.io.Connection;
import org.belnofen.stone.soup.io.ConnectionListener;
import org.belnofen.stone.soup.io.StreamConnection;
import org.belnofen.stone.soup.net.SocketConnection;
import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.HttpServer;
import org.belnofen.stone.soup.server.http.LogEntry;
import org.belnofen.stone.soup.server.http.helpers.HttpRequestHelper;
import org.belnofen.stone.soup.stringhelper.StringOutputStream;
import org.belnofen.stone.soup.xml.XmlElement;

public class HttpLoadBalancingRouter
	extends HttpRouter
	implements ConnectionListener
{
	private static Hashtable connections = new Hashtable();
	
	private Vector balanceConnections = new Vector();
	private int balanceCursor = 0;
	
	public HttpLoadBalancingRouter(String name, FileServer fileServer)
	{
		super(name, fileServer);
	}
	
	public boolean route(Socket source, RouterThread router, XmlElement httpHeader) throws IOException
	{
		Socket balanceSocket = getBalanceSocket();
		boolean handedOver = false;
		try
		{
		LogEntry b = new LogEntry("Balancing from " + source.getInetAddress() + " to " + balanceSocket.getInetAddress());
		b.setHttpRequestHeader(httpHeader);
		HttpServer.log(b);
		
		// Change the host to be external to the cluster.
		httpHeader.getElementByName("host").setValue("cluster-host.example", 0);
		
		StringOutputStream oStream = new StringOutputStream();
		HttpRequestHelper.writeHeader(httpHeader, oStream);
		System.out.println("Header:\n" + oStream.getData());
		
		// Make a copy of the request header and send it to the balancing connection
		long size = HttpRequestHelper.writeHeader(httpHeader, balanceSocket.getOutputStream());
		
		b = new LogEntry("Balance Header sent from " + source.getInetAddress() + " to " + balanceSocket.getInetAddress());
		b.setHttpRequestHeader(httpHeader);
		b.setSize(size);
		HttpServer.log(b);
		
		// Hook the source socket connection to the balancing socket
		SocketConnection socketConnection = new SocketConnection(source, balanceSocket, balanceSocket.getInetAddress().toString(), this);
		handedOver = true;
		
		LoadBalancingConnection lbc = new LoadBalancingConnection(socketConnection, httpHeader);
		connections.put(socketConnection, lbc);
		
		router.stopTimer();
		// The socket now belongs to the connection, so the server must not read the next request from it
		router.setPrepareForNextTransaction(false);
		}
		finally
		{
			if (!handedOver)
			{
				try
				{
					balanceSocket.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		
		return false;
	}
	
	public void sent(byte[] data, int size, StreamConnection socket) throws IOException
	{
		
	}
	
	public void addBalancingServer(String address, int port)
	{
		balanceConnections.addElement(new KeyValuePair(address, "" + port));
	}
	
	private Socket getBalanceSocket() throws IOException
	{
		KeyValuePair kvp;
		synchronized (this)
		{
			kvp = (KeyValuePair)balanceConnections.elementAt(balanceCursor);
			
			balanceCursor++;
			if (balanceCursor >= balanceConnections.size())
			{
				balanceCursor = 0;
			}
		}
		
		Socket balanceSocket = new Socket(kvp.key, Integer.parseInt(kvp.value));
		
		return balanceSocket;
	}

	public void connectionClosed(Connection c)
	{
		LoadBalancingConnection lbc = (LoadBalancingConnection)connections.get(c);
		if (connections.get(c) == null)
		{
			// Was previously removed.
			return;
		}
		connections.remove(c);
		// The idle connection is only reported, so close its sockets here
		lbc.socketConnection.close();
		
		String request = lbc.httpHeader.getElementByName("request").getValue();
		LogEntry b = new LogEntry("Balanced " + request + " to " + c.getAlias());
		b.setHttpRequestHeader(lbc.httpHeader);
		b.setSize(c.getDataSentSize());
		b.setTime(System.currentTimeMillis());
		HttpServer.log(b);
	}

	public void downStreamConnectionCreated(StreamConnection c) { }
	public void upStreamConnectionCreated(StreamConnection c) { }
}
