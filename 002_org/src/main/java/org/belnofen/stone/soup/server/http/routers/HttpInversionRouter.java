/*
 * Hands each request to the first registered HttpInversionClient that accepts it, or answers with
 * a 404 when none does. Clients are kept by name, so route depends on addInversionClient having
 * been called first.
 */
package org.belnofen.stone.soup.server.http.routers;

import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.server.http.HttpInversionClient;
import org.belnofen.stone.soup.server.http.HttpResponseHeader;
import org.belnofen.stone.soup.server.http.HttpServer;
import org.belnofen.stone.soup.server.http.LogEntry;
import org.belnofen.stone.soup.xml.XmlElement;

public class HttpInversionRouter extends HttpRouter
{

	/**
	 * Maps client name to HttpInversionClient. Registering a second client under the same name
	 * replaces the first.
	 */
	private Hashtable clients=new Hashtable();

	public HttpInversionRouter(String name, FileServer fileServer)
	{
		super(name,fileServer);
	}

	public void addInversionClient(HttpInversionClient httpInversionClient)
	{

		clients.put(httpInversionClient.getName(), httpInversionClient);

	}

	public boolean route(Socket socket, RouterThread routerThread, XmlElement httpRequest) throws IOException
	{
		// Hashtable key order is unspecified, so when several clients would accept a request,
		// which one wins is not fixed. The chosen client's own route result is returned.
		Enumeration en=clients.keys();
		while (en.hasMoreElements())
		{
			Object key=en.nextElement();
			HttpInversionClient client=(HttpInversionClient) clients.get(key);
			boolean control=client.requestControl(socket, httpRequest);
			if (control)
			{
				return client.route(socket,routerThread,httpRequest);
			}
		}
		HttpResponseHeader header = new HttpResponseHeader(httpRequest, getFileServer().getMimeTypeForFileExtension("html"), "404 Inversion Client Not Found");
		String message="404 File not found "+httpRequest.getElementByName("request").getValue()+" for "+socket.getInetAddress();
		long size = header.writeHeader(socket.getOutputStream());
		// The body comes from send404, and its count is added to the header size to give the
		// logged size.
		size = size + getFileServer().send404(socket);
		LogEntry logEntry = new LogEntry(message);
		logEntry.setHttpRequestHeader(httpRequest);
		logEntry.setHttpResponseHeader(header.toXml());
		logEntry.setSize(size);
		logEntry.setTime(System.currentTimeMillis());
		HttpServer.log(logEntry);
		return true;
	}
}
