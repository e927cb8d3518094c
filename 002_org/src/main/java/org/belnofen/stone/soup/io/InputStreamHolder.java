package org.belnofen.stone.soup.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Ring buffer of 5000 bytes in which equal read and write positions mean empty, and read then
 * returns -1.
 */
public class InputStreamHolder extends InputStream 
{
	
	private static int BUFFER_SIZE = 5000;
		
	byte[] data = new byte[BUFFER_SIZE];
		
	int readPos = 0;
	
	int writePos = 0;
	
	public InputStreamHolder()
	{
		
	}
	
	public void add(int val)
	{
		data[writePos] = (byte)val;
		writePos++;
		if( writePos >= BUFFER_SIZE )
			writePos = 0;
	}
	
	public int read() throws IOException
	{
		if( readPos == writePos )
			return -1;
		
		byte ret = data[readPos];
		readPos++;
		if( readPos >= BUFFER_SIZE )
			readPos = 0;
		
		// Masked so bytes 128..255 do not come back negative and clash with -1.
		return ret & 0xff;
	}
}
