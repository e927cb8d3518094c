package org.belnofen.stone.soup.io;

/**
 * An interface to listen for disconnected connections.
 */
public interface ConnectionListener 
{
	/**
	 * Notify this listener that a connection has closed.
	 * @param connection
	 */
	public void connectionClosed( Connection connection );
}
