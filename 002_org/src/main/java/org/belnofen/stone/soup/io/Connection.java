package org.belnofen.stone.soup.io;

import java.io.IOException;

/**
 * A named link that reports how many bytes it has sent.
 */
public interface Connection 
{
	
	public String getAlias();

	public long getDataSentSize();

	/**
	 * Method used to close this connection.
	 * @throws IOException
	 */
	public void close() throws IOException;

}
