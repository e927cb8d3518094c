/*
 * Relays each HTTP request that has not yet been marked to its destination while recording the
 * traffic to numbered files. Requests go to the upstream proxy named in the JVM properties when
 * proxySet is "true", otherwise to the CONNECT target or to the Host header's server. route marks
 * the header, bumps the step counter and picks the path. connect and forward open the outbound
 * socket, create request-N and response-N files through the FileServer, log the request header
 * there and hand both sockets with a TransactionLogger to a SocketConnection. The shared stepIndex
 * ties both files of one request together.
 */
package org.belnofen.stone.soup.xapp.plugin.proxywatch;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Properties;

import org.belnofen.stone.soup.io.Connection;
import org.belnofen.stone.soup.io.StreamConnection;
import org.belnofen.stone.soup.net.SocketConnection;
import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.HttpInversionClient;
import org.belnofen.stone.soup.server.http.helpers.HttpRequestHelper;
import org.belnofen.stone.soup.server.http.routers.LoadBalancingConnection;
import org.belnofen.stone.soup.xml.XmlElement;

public class ProxyController extends HttpInversionClient
{
	/**
	 * Incremented once per route call before dispatch, so the first request writes request-1.data
	 * and response-1.data.
	 */
	private int stepIndex = 0;
	
	public ProxyController(String name, FileServer fileServer)
	{
		super(name, fileServer);
	}

	// Requests already marked as watched are not taken again
	public boolean requestControl(Socket socket, XmlElement httpHeader)
	{
		// route adds this "watched" child, so a header that has already passed through route is
		// declined here.
		if (httpHeader.getElementByName("watched") != null)
		{
			return false;
		}
		
		return true;
	}

	public boolean route(Socket socket, RouterThread router, XmlElement httpHeader) throws IOException 
	{
		
		router.stopTimer();
		String method = httpHeader.getElementByName("method").getValue();
		
		// The mark is added before dispatch, so requestControl refuses this same header if it is
		// offered again.
		httpHeader.addChild("watched").addValue("by Proxy Watch");
		
		Properties systemSettings = System.getProperties();
		
		String proxySet = (String)systemSettings.get("proxySet");

		stepIndex++;
		
		// The proxy setting takes precedence, so even a CONNECT is sent to the upstream proxy when
		// proxySet is "true".
		if (proxySet != null && proxySet.equals("true"))
		{
			useProxy(socket,  httpHeader);
		}
		else if (method.equals("CONNECT"))
		{
			connect (socket,  httpHeader);
		}
		else
		{
			forward (socket,  httpHeader);
		}
		
		return false;
	}

	
	public void useProxy(Socket socket, XmlElement httpHeader) throws IOException
	{
		Properties systemSettings = System.getProperties();
		
		String proxyHost = (String)systemSettings.get("proxyHost");
		String proxyPort = (String)systemSettings.get("proxyPort");
				
		// proxyHost and proxyPort must both be set whenever proxySet is "true"; a missing or
		// non-numeric port makes parseInt throw NumberFormatException.
		connect (socket, httpHeader, proxyHost, Integer.parseInt(proxyPort));
	}
	
	
	public void connect(Socket socket, XmlElement httpHeader) throws IOException
	{
		String host = httpHeader.getElementByName("request").getValue();
		// A CONNECT request value is host:port, so "example.org:443" gives "443"; with no colon,
		// lastIndexOf returns -1 and the whole string is parsed as the port.
		String port = host.substring(host.lastIndexOf(":") + 1);
	
		connect(socket, httpHeader, host, Integer.parseInt(port));
	}
	
	public void connect(Socket socket, XmlElement httpHeader, String host, int port) throws IOException
	{
		
		// Strips a trailing ":port", so "example.org:443" becomes "example.org"; the port argument
		// is used, never the stripped suffix.
		if (host.lastIndexOf(":") > -1)
		{
			host = host.substring(0, host.lastIndexOf(":"));
		}
		
		Socket connectionSocket = new Socket(host, port);
		
		// Opening with FileOutputStream truncates any earlier file of the same name, so a reused
		// step number overwrites its log.
		FileOutputStream requestFile = new FileOutputStream(this.getFileServer().getLocalFileFor("request-" + this.stepIndex + ".data"));		
		FileOutputStream responseFile = new FileOutputStream(this.getFileServer().getLocalFileFor("response-" + this.stepIndex + ".data"));		
		
		TransactionLogger logger = new TransactionLogger(requestFile, responseFile);
		// The header goes into the request file first, ahead of any bytes the logger records from
		// the relay.
		HttpRequestHelper.writeHeader(httpHeader, requestFile);
	
		new SocketConnection(socket, connectionSocket, connectionSocket.getInetAddress().toString(), logger);
		
		// On a direct CONNECT the client gets the 200 reply and the header is not passed on, since
		// the target expects only tunnelled bytes. Through a proxy, the CONNECT header itself is
		// sent below so the proxy can answer.
		if (httpHeader.getElementByName("method").getValue().equals("CONNECT") && !"true".equals(System.getProperty("proxySet")))
		{
			socket.getOutputStream().write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes());
			socket.getOutputStream().flush();
			return;
		}
		
		// The header is written again to the outbound socket; the relay set up above carries the
		// bytes that follow.
		HttpRequestHelper.writeHeader(httpHeader, connectionSocket.getOutputStream());
		connectionSocket.getOutputStream().flush();

	}
	
	public void forward (Socket socket, XmlElement httpHeader) throws IOException
	{
		String request  = httpHeader.getElementByName("request").getValue();
		
		if (request.indexOf("http://") == 0)
		{
			request = request.substring(7);
			request = request.indexOf("/") != -1 ? request.substring(request.indexOf("/")) : "/";
		}
		
		httpHeader.getElementByName("request").setValue(request);
		
		String host = httpHeader.getElementByName("host").getValue();
		
		// The target comes from the Host header with port 80 by default; "example.org:8080" gives
		// port 8080 and host "example.org".
		int port = 80;
		if (host.indexOf(':') != -1)
		{
			port = Integer.parseInt(host.substring(host.indexOf(':') + 1));
			host = host.substring(0, host.indexOf(':'));
		}
		
		Socket connectionSocket = new Socket(host, port);
		
		FileOutputStream requestFile = new FileOutputStream(this.getFileServer().getLocalFileFor("request-" + this.stepIndex + ".data"));		
		FileOutputStream responseFile = new FileOutputStream(this.getFileServer().getLocalFileFor("response-" + this.stepIndex + ".data"));		
		
		TransactionLogger logger = new TransactionLogger(requestFile, responseFile);
		HttpRequestHelper.writeHeader(httpHeader, requestFile);

		
		SocketConnection socketConnection = 
			new SocketConnection(socket, connectionSocket, connectionSocket.getInetAddress().toString(),  logger);
		
		new LoadBalancingConnection(socketConnection, httpHeader);

		HttpRequestHelper.writeHeader(httpHeader, connectionSocket.getOutputStream());
		connectionSocket.getOutputStream().flush();

	}

	public void sent(byte[] data, int size, StreamConnection connection)
	{
	}

	public void connectionClosed(Connection owner)
	{
	}
	

}
