package org.belnofen.stone.soup.dfml;

import java.io.IOException;
import java.io.InputStream;

public class DfmlInputStream extends InputStream
{
	private DfmlData data;
	private String currentLine;
	private int currentPos;

	
	public DfmlInputStream( DfmlData data )
	{
		this.data = data;
	}
	
	/**
	 * Drops any partly read line before calling data.init().
	 */
	public void close()
	throws IOException
	{
		currentPos = 0;
		currentLine = null;
		data.init();
	}

	public int read()
	throws IOException
	{
		int result;
		
		if( currentLine == null )
		{
			// skip empty output until a non-empty line is produced or the data is finished
			while( ((currentLine == null )||(currentLine.length() == 0)) && ( data.isFinished() == false ) )
			{
				currentLine = data.process();
			}
			
			// Only an empty line means the data is finished; the last line may come with it.
			if( ( currentLine == null )||( currentLine.length() == 0 ) )
			{
				// null again, so every later read also returns -1
				currentLine = null;
				return( -1 );
			}

			currentPos = 0;
		}

		// Returns the low byte of one char of the current line.
		result = currentLine.charAt(currentPos++) & 0xFF;
		
		if( currentPos >= currentLine.length() )
		{
			// null makes the next read fetch a new line from data.
			currentLine = null;
		} 
		
		return( result );
	}
}
