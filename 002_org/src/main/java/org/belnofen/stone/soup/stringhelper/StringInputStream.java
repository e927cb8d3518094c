package org.belnofen.stone.soup.stringhelper;

import java.io.ByteArrayInputStream;

/**
 * Reads the bytes of a string, in the platform's default encoding.
 */
public class StringInputStream extends ByteArrayInputStream
{
	public StringInputStream(String data)
	{
		super(data.getBytes());
	}
}
