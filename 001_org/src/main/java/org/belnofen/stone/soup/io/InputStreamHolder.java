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
	 * When writePos would wrap round to equal readPos, the buffer is doubled first, so unread bytes
	 * are never overwritten.
	 */
	public void add(int value)
	{
		if ((writePos + 1) % data.length == readPos)
		{
			grow();
		}
		data[writePos] = (byte) value;
		writePos++;
		if (writePos >= data.length)
		{
			writePos = 0;
		}
	}

	private void grow()
	{
		byte[] bigger = new byte[data.length * 2];
		int n = 0;
		for (int i = readPos; i != writePos; i = (i + 1) % data.length)
		{
			bigger[n++] = data[i];
		}
		data = bigger;
		readPos = 0;
		writePos = n;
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
		if (readPos >= data.length)
		{
			readPos = 0;
		}
		return value;
	}
}
