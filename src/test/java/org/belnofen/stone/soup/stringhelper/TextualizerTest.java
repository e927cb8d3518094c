package org.belnofen.stone.soup.stringhelper;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Textualizer main: the sentences of ./merry-wives-of-windsor.txt, one "S= " line each.
 */
public class TextualizerTest
{
	@Test
	public void mainPrintsTheSentencesOfThePlay() throws Exception
	{
		File play = new File( "merry-wives-of-windsor.txt" );
		Files.write( play.toPath(), ( "FALSTAFF  Now, Master Shallow; you'll complain of me to the king?\n"
				+ "SHALLOW Knight, you have beaten my men. I will\n\tnot be wronged!\nGo: a b\n" ).getBytes() );
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut( new PrintStream( buffer, true ) );
		try
		{
			Textualizer.main( new String[0] );
		}
		finally
		{
			System.setOut( out );
			play.delete();
		}
		// Words of one character are dropped; only '.', '!' and ':' end a sentence, and an
		// unended sentence at the end of the file is not printed.
		assertEquals( "S= FALSTAFF Now, Master Shallow; you'll complain of me to the king? SHALLOW Knight, you have beaten my men.\n"
				+ "S= will not be wronged!\nS= Go:\n", buffer.toString().replace( "\r\n", "\n" ) );
	}
}
