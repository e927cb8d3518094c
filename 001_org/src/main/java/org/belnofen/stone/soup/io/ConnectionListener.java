package org.belnofen.stone.soup.io;

import java.io.IOException;

public interface ConnectionListener
{
	/**
	 * Method signature to listen for stream connection creation.
	 */
	public void upStreamConnectionCreated(StreamConnection connection);
	/**
	 * Counterpart to upStreamConnectionCreated, for a connection running the other way.
	 */
	public void downStreamConnectionCreated(StreamConnection connection);

	/**
	 * Method signature to listen for connection closes. 
	 */
	public void connectionClosed(Connection connection) throws IOException;

	/**
	 * Method signature to listen for sends complete.
	 * Called with each output stream send - which can be done many times per connection
	 */
	public void sent(byte[] buffer, int size, StreamConnection connection) throws IOException;
}
