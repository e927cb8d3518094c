package org.belnofen.stone.soup.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.belnofen.stone.soup.xml.html.XmlToHtml;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * XmlToHtml's main: an XML file in, coloured and indented HTML on standard output.
 */
public class XmlToHtmlTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void mainPrintsTheFileAsHtml() throws Exception
	{
		File file = temp.newFile( "in.xml" );
		Files.write( file.toPath(), "<root a=\"1\"><item>text</item><empty/></root>".getBytes( StandardCharsets.UTF_8 ) );
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut( new PrintStream( printed, true ) );
		try
		{
			XmlToHtml.main( new String[] { file.getAbsolutePath() } );
		}
		finally
		{
			System.setOut( out );
		}
		String tab = XmlToHtml.TAB;
		String src = attribute( "_src", file.getAbsolutePath() );
		String[] lines = printed.toString().split( "\n" );
		assertEquals( printed.toString(), 6, lines.length );
		assertEquals( "<FONT COLOR=#0000FF>&lt;</FONT><FONT COLOR=#A00000>root</FONT>" + attribute( "a", "1" ) + src
			+ "<FONT COLOR=#0000FF>&gt;</FONT><BR>", lines[0] );
		assertEquals( tab + "<FONT COLOR=#0000FF>&lt;</FONT><FONT COLOR=#A00000>item</FONT>" + src + "<FONT COLOR=#0000FF>&gt;</FONT><BR>", lines[1] );
		assertEquals( tab + tab + "<FONT COLOR=#000000>text</FONT><BR>", lines[2] );
		assertEquals( tab + "<FONT COLOR=#0000FF>&lt;</FONT><FONT COLOR=#A00000>empty</FONT>" + src + "<FONT COLOR=#0000FF>/&gt;</FONT><BR>", lines[4] );
		assertEquals( "<FONT COLOR=#0000FF>&lt;/</FONT><FONT COLOR=#A00000>root</FONT><FONT COLOR=#0000FF>&gt;</FONT><BR>", lines[5] );
	}

	private static String attribute(String name, String value)
	{
		return " <FONT COLOR=#00A000>" + name + "=\"</FONT><FONT COLOR=#000000>" + value + "</FONT><FONT COLOR=#00A000>\"</FONT>";
	}
}
