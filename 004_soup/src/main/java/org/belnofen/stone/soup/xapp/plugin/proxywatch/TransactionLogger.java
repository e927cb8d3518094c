/*
 * Splits relayed traffic into two logs: bytes sent on the connection registered as upstream go to
 * upLog, and bytes on the downstream one go to downLog. The two created callbacks must arrive
 * before sent can sort anything, and both logs are closed when the connection closes.
 */
package org.belnofen.stone.soup.xapp.plugin.proxywatch;

import java.io.IOException;
import java.io.OutputStream;

import org.belnofen.stone.soup.io.Connection;
import org.belnofen.stone.soup.io.ConnectionListener;
import org.belnofen.stone.soup.io.StreamConnection;

public class TransactionLogger implements ConnectionListener
{
	private StreamConnection up;
	private StreamConnection down;
	private OutputStream upLog;
	private OutputStream downLog;
	
	public TransactionLogger(OutputStream upLog, OutputStream downLog)
	{
		this.upLog = upLog;
		this.downLog = downLog;
	}

	public void downStreamConnectionCreated(StreamConnection connection) 
	{
		down = connection;
	}

	public void upStreamConnectionCreated(StreamConnection connection) 
	{
		up = connection;
	}

	public void connectionClosed(Connection owner) throws IOException
	{
		upLog.close();
		downLog.close();
	}

	public void sent(byte[] data, int size, StreamConnection connection) throws IOException
	{
		// Matching is by identity, and bytes from a connection equal to neither field are not
		// written. Each write is flushed so the files stay current while the relay runs.
		if (connection == up)
		{
			upLog.write(data, 0, size);
			upLog.flush();
		}
		else if (connection == down)
		{
			downLog.write(data, 0, size);
			downLog.flush();
		}
		
	}

}
