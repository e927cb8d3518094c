package org.belnofen.stone.soup.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An implementation of OutputStream that does nothing and therefore can act as a "dev/null"
 * that just consumes data. 
 *
 */
public class NullOutputStream extends OutputStream
{

	/**
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int b) throws IOException
	{
		// do nothing on purpose
	}

}
