/*
 * Extends PlainServer with empty initialize and route overrides, so neither one sets up state nor
 * reads from the routed socket.
 */
package org.belnofen.stone.soup.server.smtp;

import java.net.Socket;

import org.belnofen.stone.soup.server.PlainServer;
import org.belnofen.stone.soup.server.RouterThread;

public class SMTPServer extends PlainServer
{

	@Override
	public void initialize()
	{
	}

	@Override
	public void route(Socket socket, RouterThread routerThread)
	{
	}

}
