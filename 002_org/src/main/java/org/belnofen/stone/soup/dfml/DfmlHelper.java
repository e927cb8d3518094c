/*
 * Drains a DfmlData by calling process() until isFinished() is true, writing each returned string
 * to a stream or file, or collecting it into a string.
 */
package org.belnofen.stone.soup.dfml;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DfmlHelper
{

	public static final void build( OutputStream stream, DfmlData data )
	throws IOException
	{
		while( data.isFinished() == false )
		{
			// getBytes() encodes with the platform default charset.
			stream.write( data.process().getBytes() );
		}
		
		// Flushes but does not close; the caller owns the stream.
		stream.flush();
	}
	
	public static final void build( String outputDirectory, String classname, DfmlData data )
	throws IOException
	{
		// Plain concatenation, so outputDirectory needs its own trailing separator.
		FileOutputStream stream = new FileOutputStream( outputDirectory+classname );
		
		try
		{
			while( data.isFinished() == false )
			{
				stream.write( data.process().getBytes() );
			}
		}
		finally
		{
			stream.close();
		}
	}

	public static final String buildToString( DfmlData data )
	{
		StringBuffer result = new StringBuffer();

		while( data.isFinished() == false )
		{
			result.append( data.process() );
		}

		return( result.toString() );
	}

}
