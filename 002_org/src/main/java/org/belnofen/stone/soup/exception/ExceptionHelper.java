package org.belnofen.stone.soup.exception;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

/**
 * Turns the stack trace of an exception into text.
 */
public class ExceptionHelper
{
	private ExceptionHelper()
	{
	}

	/**
	 * @return The lines of the printed stack trace, the message line first
	 */
	public static String[] getStackTrace(Throwable e)
	{
		StringWriter writer = new StringWriter();
		e.printStackTrace( new PrintWriter( writer ) );

		Vector lines = new Vector();
		String[] parts = writer.toString().split( "\r?\n" );
		for( int loop = 0; loop < parts.length; loop++ )
		{
			if( parts[loop].length() > 0 )
			{
				lines.addElement( parts[loop] );
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto( result );
		return result;
	}

	/**
	 * Appends the lines of the stack trace to the buffer, each ending with a new line.
	 */
	public static void getStackTrace(StringBuffer buffer, Throwable e)
	{
		String[] lines = getStackTrace( e );
		for( int loop = 0; loop < lines.length; loop++ )
		{
			buffer.append( lines[loop] );
			buffer.append( "\n" );
		}
	}
}
