package org.belnofen.stone.soup.stringhelper;

import java.io.ByteArrayOutputStream;

/**
 * Collects written bytes so they can be read back as a string, in the platform's default
 * encoding. The name says what the data is for, such as the file it will become.
 */
public class StringOutputStream extends ByteArrayOutputStream
{
	private String name;

	public void setName(String name)
	{
		this.name = name;
	}

	public String getData()
	{
		return toString();
	}
}
