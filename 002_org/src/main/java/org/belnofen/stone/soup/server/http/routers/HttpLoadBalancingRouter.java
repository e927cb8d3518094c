/*
 * Forwards each incoming HTTP request to a backend server chosen round-robin from the list built
 * by addBalancingServer. route rewrites the host header, writes the request header to a new
 * backend socket, then joins the client and backend sockets in a SocketConnection with this router
 * as listener. The static connections table links each SocketConnection to its request header
 * until connectionClosed removes it and logs the amount of data sent.
 */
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

public class HttpLoadBalancingRouter extends HttpRouter implements ConnectionListener
{


	/**
	 * Static, so it is shared by every instance of this router. Its key is the SocketConnection
	 * and its value is the LoadBalancingConnection holding the request header, so the request can
	 * still be logged when the connection closes.
	 */
	private static Hashtable connections=new Hashtable();

	private Vector balanceConnections=new Vector();
	private int balanceCursor=0;

	public HttpLoadBalancingRouter(String name,FileServer fileServer)
	{
		super(name,fileServer);
	}

	public boolean route(Socket socket, RouterThread routerThread, XmlElement httpHeader) throws IOException
	{
		Socket balancingSocket=getBalanceSocket();
		// Stays false until the SocketConnection owns the backend socket. If anything earlier
		// throws, the finally block closes the backend socket so it is not left open.
		boolean handedOver=false;
		try
		{
		LogEntry logEntry = new LogEntry("Balancing from "+socket.getInetAddress()+" to "+balancingSocket.getInetAddress());
		logEntry.setHttpRequestHeader(httpHeader);
		HttpServer.log(logEntry);
		long size =0;
		XmlElement host = httpHeader.getElementByName("host");
		// The host header is overwritten before the header is written out, so the backend sees the
		// fixed host name and not the client's.
		host.setValue("backend.example", 0);
		StringOutputStream sout = new StringOutputStream();
		// The header is written twice: once into a string for printing to standard output, and
		// once to the backend socket, where the returned byte count is used for the log.
		HttpRequestHelper.writeHeader(httpHeader, sout);
		System.out.println("Header:\n"+sout.getData());
		size = size + HttpRequestHelper.writeHeader(httpHeader, balancingSocket.getOutputStream());
		logEntry = new LogEntry("Balance Header sent from "+socket.getInetAddress()+" to "+balancingSocket.getInetAddress());
		logEntry.setHttpRequestHeader(httpHeader);
		logEntry.setSize(size);
		HttpServer.log(logEntry);
		SocketConnection socketConnection= new SocketConnection(socket, balancingSocket, balancingSocket.getInetAddress().toString(), this);
		handedOver=true;
		LoadBalancingConnection balancingConnection=new LoadBalancingConnection( socketConnection, httpHeader);              
		connections.put(socketConnection,balancingConnection);
		// The timer stops only after the connection has been recorded. This route returns false,
		// unlike the file and inversion routers, which return true.
		routerThread.stopTimer();
		}
		finally
		{
			if (!handedOver)
			{
				try
				{
					balancingSocket.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return false;
	}

	public void addBalancingServer(String host, int port)
	{
		balanceConnections.addElement(new KeyValuePair(host,""+port));
	}

	// round-robin over the registered balancing servers
	private Socket getBalanceSocket() throws IOException
	{
		KeyValuePair kvp;
		synchronized (this)
		{
			// With three servers, successive calls pick indexes 0, 1, 2, 0. If no server has been
			// added, elementAt(0) throws ArrayIndexOutOfBoundsException.
			kvp = (KeyValuePair) balanceConnections.elementAt(balanceCursor);
			balanceCursor++;
			if (balanceCursor>=balanceConnections.size())
			{
				balanceCursor=0;
			}
		}
		// The socket is opened outside the lock, so a slow connect does not hold up other callers.
		// The port is stored as a string and parsed back here.
		return new Socket(kvp.key,Integer.parseInt(kvp.value));
	}

	@Override
	public void sent(byte[] buffer, int bytes, StreamConnection connection) throws IOException
	{
	}

	@Override
	public void connectionClosed(Connection connection)
	{
		LoadBalancingConnection balancingConnection = (LoadBalancingConnection) connections.get(connection);
		// Connections that were never registered, or were already removed, are ignored. This keeps
		// each balanced request from being logged more than once.
		if (connections.get(connection)==null)
		{
			return;
		}
		connections.remove(connection);
		String request=balancingConnection.httpHeader.getElementByName("request").getValue();
		LogEntry logEntry = new LogEntry("Balanced "+request+" to "+connection.getAlias());
		logEntry.setHttpRequestHeader(balancingConnection.httpHeader);
		logEntry.setSize(connection.getDataSentSize());
		logEntry.setTime(System.currentTimeMillis());
		HttpServer.log(logEntry);
	}

	@Override
	public void upStreamConnectionCreated(StreamConnection connection)
	{
	}

	@Override
	public void downStreamConnectionCreated(StreamConnection connection)
	{
	}


}
