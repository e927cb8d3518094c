/*
 * Three ways to drain a DfmlData source by calling process until it reports finished: into a
 * caller's stream, into a new file, or into a String.
 */
package org.belnofen.stone.soup.dfml;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DfmlHelper
{
	// ========================================================================
	public static final void build(
		OutputStream out,
		DfmlData source )
		throws IOException
	{
		while( !source.isFinished() ) {
			// getBytes uses the platform default charset; the stream is flushed but left open for
			// the caller.
			out.write( source.process().getBytes() );
		}
		out.flush();
	}

	// ========================================================================
	public static final void build(
		String path,
		String file,
		DfmlData source )
		throws IOException
	{
		// path and file are joined directly, so path needs its trailing separator; the file is
		// closed even if process or write throws.
		FileOutputStream out = new FileOutputStream( path + file );
		try {
			while( !source.isFinished() ) {
				out.write( source.process().getBytes() );
			}
		} finally {
			out.close();
		}
	}

	// ========================================================================
	public static final String buildToString(
		DfmlData source )
	{
		StringBuffer data = new StringBuffer();
		while( !source.isFinished() ) {
			data.append( source.process() );
		}
		return data.toString();
	}
}
