/*
 * An OutputStream that discards each byte passed to write(int).
 */
package org.belnofen.stone.soup.io;

import java.io.IOException;
import java.io.OutputStream;

public class NullOutputStream extends OutputStream
{
	@Override
	public void write(int b) throws IOException
	{
	}
}
