package org.belnofen.stone.soup.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Ring buffer starting at 5000 bytes and growing when full, in which equal read and write positions mean empty, and read then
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
		if( (writePos + 1) % data.length == readPos )
			grow();
		data[writePos] = (byte)val;
		writePos++;
		if( writePos >= data.length )
			writePos = 0;
	}
	
	private void grow()
	{
		byte[] bigger = new byte[data.length * 2];
		int n = 0;
		for( int i = readPos; i != writePos; i = (i + 1) % data.length )
			bigger[n++] = data[i];
		data = bigger;
		readPos = 0;
		writePos = n;
	}
	
	public int read() throws IOException
	{
		if( readPos == writePos )
			return -1;
		
		byte ret = data[readPos];
		readPos++;
		if( readPos >= data.length )
			readPos = 0;
		
		// Masked so bytes 128..255 do not come back negative and clash with -1.
		return ret & 0xff;
	}
}
