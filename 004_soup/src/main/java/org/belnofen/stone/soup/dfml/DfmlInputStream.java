/*
 * Presents a DfmlData source as a byte stream, pulling text one processed chunk at a time and
 * handing out its characters one by one.
 */
package org.belnofen.stone.soup.dfml;

import java.io.IOException;
import java.io.InputStream;

public class DfmlInputStream extends InputStream
{
	private DfmlData data;
	private String currentLine;
	private int currentPos;
	
	// ========================================================================
	public DfmlInputStream( DfmlData data )
	{
		this.data = data;
	}

	// ========================================================================
	public void close() throws IOException
	{
		currentPos = 0;
		currentLine = null;
		// Resets the read position and calls init on the source rather than releasing anything.
		data.init();
	}

	// ========================================================================
	public int read() throws IOException
	{
		if( currentLine == null ) {
			// Skips null and empty chunks; returns -1 once the source is finished with nothing
			// left to read.
			while( (currentLine == null || currentLine.length() == 0) && !data.isFinished() ) {
				currentLine = data.process();
			}

			if( currentLine == null || currentLine.length() == 0 ) return -1;
			
			currentPos = 0;
		}

		// Keeps only the low eight bits of each char, so a character above 255 such as U+0101
		// reads as 1.
		int value = currentLine.charAt( currentPos ) & 0xFF;
		currentPos++;
		if( currentPos >= currentLine.length() ) {
			currentLine = null;
		}

		return value;
	}
}
