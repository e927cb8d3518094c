package org.belnofen.stone.soup.io;

import java.io.OutputStream;

public class SendHelper 
{
	
	
	/**
	 * Sends data to the out stream, te length of data is determined from count.
	 */
	public static void sendInt(int data, int count, OutputStream out ) throws SendException
	{
		try
		{
			// Sends the lowest byte first; 0x0102 with count 2 sends 0x02, then 0x01.
			for( int i=0; i<count; i++)
			{
				out.write( ( data & (255) ) );
				data = (data >>8);
			}
			out.flush();
		}
		catch(Exception e)
		{
			throw new SendException("Serialize.sendInt16():"+e);
		}
	}

}
