package org.belnofen.stone.soup.search.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Site search: a folder of .html pages in, the pages ranked for a term out.
 */
public class SearchEngineTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private void page( String name, String menu, String content ) throws Exception
	{
		String html = "<html><body><table><tr><td class=\"menu\">" + menu + "</td><td class=\"content\">" + content
				+ "</td></tr></table></body></html>";
		Files.write( new File( folder.getRoot(), name ).toPath(), html.getBytes( StandardCharsets.UTF_8 ) );
	}

	@Test
	public void mainRanksPagesByHitsInTheirContent() throws Exception
	{
		page( "one.html", "DFML DFML DFML", "A page that names <b>DFML</b> once." );
		page( "two.html", "", "DFML templates: dfml compiles to Java, DFML runs." );
		page( "three.html", "DFML", "Nothing to see." );
		page( "notes.txt", "", "DFML DFML DFML DFML" );

		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut( new PrintStream( buffer, true, "UTF-8" ) );
		try
		{
			SearchEngine.main( new String[] { folder.getRoot().getPath(), "dfml" } );
		}
		finally
		{
			System.setOut( out );
		}
		String text = buffer.toString( "UTF-8" );
		assertEquals( text, 2, text.split( "Page: " ).length - 1 );
		assertTrue( text, text.startsWith( "Page: two.html\nDFML templates" ) );
		assertTrue( text, text.contains( "Page: one.html\nA page that names  DFML  once." ) );
	}

	@Test
	public void theLastWordBeforeTheEndMarkerIsIndexed() throws Exception
	{
		Files.write( new File( folder.getRoot(), "last.html" ).toPath(),
				"<html><body>Read about DFML</body></html>".getBytes( StandardCharsets.UTF_8 ) );

		SearchEngine searchEngine = new SearchEngine( folder.getRoot().getPath() );
		searchEngine.rebuildSearchTable();

		assertEquals( "[last.html]", Arrays.toString( searchEngine.getSearchResult( "dfml" ) ) );
	}
}
