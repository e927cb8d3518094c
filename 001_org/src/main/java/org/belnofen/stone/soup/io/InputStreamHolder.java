package org.belnofen.stone.soup.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream backed by a circular buffer that is filled with add().
 */
public class InputStreamHolder extends InputStream
{
	private static int BUFFER_SIZE = 5000;
	byte[] data = new byte[BUFFER_SIZE];
	int readPos = 0;
	int writePos = 0;
	
	/**
	 * Nothing checks readPos. If writePos wraps round to equal it, read() sees an empty buffer, so
	 * at most 4999 unread bytes are held.
	 */
	public void add(int value)
	{
		data[writePos] = (byte) value;
		writePos++;
		if (writePos >= BUFFER_SIZE)
		{
			writePos = 0;
		}
	}

	/**
	 * Read the next byte of data from this input stream.
	 * The value byte is returned as an int in the range 0 to 255.
	 * If no byte is available, the value -1 is returned.
	 */
	@Override
	public int read() throws IOException
	{
		if (readPos == writePos)
		{
			return -1;
		}
		// The mask maps negative bytes to 128 to 255, so -1 only means empty.
		int value = data[readPos] & 0xFF;
		readPos++;
		if (readPos >= BUFFER_SIZE)
		{
			readPos = 0;
		}
		return value;
	}
}
