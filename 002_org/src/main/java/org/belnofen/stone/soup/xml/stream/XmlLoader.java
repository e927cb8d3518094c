package org.belnofen.stone.soup.xml.stream;

import java.io.File;
import java.io.InputStream;

import org.belnofen.stone.soup.xml.XmlDocument;
import org.belnofen.stone.soup.xml.XmlParseException;
import org.belnofen.stone.soup.xml.XmlParser;

/**
 * Loads a document in one call. Failures are reported on standard output and give null, so
 * callers test the result instead of catching.
 */
public class XmlLoader
{
	private XmlLoader()
	{
	}

	/**
	 * @return A new parser with the standard tag parsers (CDATA, comment, import). Each call gives
	 *         a new parser, so processors added to it stay with that caller.
	 */
	public static XmlParser getStandardParser()
	{
		return new XmlParser();
	}

	/**
	 * @param path The file to load
	 * @return The document, or null when the file is missing or does not parse
	 */
	public static XmlDocument load(String path)
	{
		return load( path, getStandardParser() );
	}

	/**
	 * @param path The file to load
	 * @param parser The parser to use (e.g. one with processors added)
	 * @return The document, or null when the file is missing or does not parse
	 */
	public static XmlDocument load(String path, XmlParser parser)
	{
		try
		{
			return parser.parseDocument( new File( path ) );
		}
		catch( XmlParseException e )
		{
			System.out.println( "XmlLoader: " + path + " " + e.getMessage() );
			return null;
		}
	}

	/**
	 * @return The document read from the stream, or null when it does not parse
	 */
	public static XmlDocument load(InputStream iStream)
	{
		try
		{
			return getStandardParser().parseDocument( iStream );
		}
		catch( XmlParseException e )
		{
			System.out.println( "XmlLoader: " + e.getMessage() );
			return null;
		}
	}
}
