package org.belnofen.stone.soup.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.belnofen.stone.soup.browser.Browser;

/**
 * Handles the directive &lt;?import file="part.xml"?&gt; (a path relative to the file being
 * parsed) or &lt;?import url="..."?&gt;: the imported document is parsed (with this processor,
 * so imports nest) and its root's text and child elements are added in place of the directive,
 * as the parser does for the &lt;import/&gt; tag.
 */
public class XmlImportProcessor implements XmlProcessor
{
	public boolean process(XmlElement rootElement, XmlElement processElement, XmlElement parentElement, int line, String file)
		throws XmlParseException
	{
		if( !processElement.getName().equals( "import" ) || parentElement == null )
		{
			return false;
		}

		XmlParser parser = new XmlParser();
		parser.addCompiler( this );
		XmlElement imported;
		String url = processElement.getAttributeValueByName( "url" );
		if( url != null )
		{
			try
			{
				InputStream iStream = Browser.getInputStream( url );
				try
				{
					parser.setCurrentFileName( Browser.getURLFor( url ) );
					imported = parser.parseDocument( iStream );
				}
				finally
				{
					iStream.close();
				}
			}
			catch( IOException e )
			{
				throw new XmlParseException( 4, new Object[] { url, "" + line, e.toString() + " in file " + file } );
			}
		}
		else
		{
			String fileName = processElement.getAttributeValueByName( "file" );
			if( fileName == null )
			{
				throw new XmlParseException( 7, new Object[] { "" + line, "in file " + file } );
			}
			File importFile = new File( fileName );
			if( !importFile.isAbsolute() && file != null && file.length() > 0 )
			{
				importFile = new File( new File( file ).getAbsoluteFile().getParentFile(), fileName );
			}
			imported = parser.parseDocument( importFile );
		}
		if( imported == null )
		{
			return true;
		}

		XmlParser.addImportedContent( imported, parentElement );
		return true;
	}
}
