package org.belnofen.stone.soup.io;

import java.io.OutputStream;

/**
 * A class to help passing of numbers over a stream.
 */
public class SendHelper
{
	/**
	 * Writes the lowest 'bytes' bytes of 'val', least significant byte first.
	 */
	public static void sendInt(int val, int bytes, OutputStream out) throws SendException
	{
		try
		{
			for (int loop = 0; loop < bytes; loop++)
			{
				int data = (val & 0xFF);

				out.write(data);
				// Signed shift, e.g. 0x1234 with bytes 2 writes 0x34 then 0x12. A negative value
				// gives 0xFF bytes beyond the fourth.
				val >>= 8;
			}
			out.flush();
		}
		catch (Exception e)
		{
			// Every failure, including a null stream, comes back as SendException.
			throw new SendException("Serialize.sendInt16():" + e);
		}
	}
}
