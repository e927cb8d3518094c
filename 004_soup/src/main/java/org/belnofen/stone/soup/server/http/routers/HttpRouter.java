package org.belnofen.stone.soup.server.http.routers;

import java.io.IOException;
import java.net.Socket;

import org.belnofen.stone.soup.authentication.client.AuthenticationException;
import org.belnofen.stone.soup.server.RouterThread;
import org.belnofen.stone.soup.server.http.FileServer;
import org.belnofen.stone.soup.xml.XmlElement;

public abstract class HttpRouter
{
	private FileServer fileServer;
	private String name;
	
	public HttpRouter(String name, FileServer fileServer)
	{
		this.name = name;
		this.fileServer = fileServer;
	}
	
	public String getName()
	{
		return name;
	}
	
	public abstract boolean route(Socket s, RouterThread router, XmlElement httpHeader) throws IOException, AuthenticationException;
	
	public FileServer getFileServer()
	{
		return fileServer;
	}
}
