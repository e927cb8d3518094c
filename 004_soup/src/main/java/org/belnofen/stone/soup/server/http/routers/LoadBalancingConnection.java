package org.belnofen.stone.soup.server.http.routers;

import org.belnofen.stone.soup.net.SocketConnection;
import org.belnofen.stone.soup.xml.XmlElement;

public class LoadBalancingConnection
{
	public SocketConnection socketConnection;
	public XmlElement httpHeader;
	
	public LoadBalancingConnection(SocketConnection socketConnection, XmlElement httpHeader)
	{
		this.socketConnection = socketConnection;
		this.httpHeader = httpHeader;
	}
}
