package org.belnofen.stone.soup.pdf.pipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.belnofen.stone.soup.postscript.PSCurve;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * XML pipe to PDF: a pipe file in, a PDF file out that a PDF reader opens.
 */
public class PipeToPdfTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mainWritesAReadablePdf() throws Exception
	{
		File pipe = folder.newFile( "page.pipe" );
		try( InputStream in = getClass().getResourceAsStream( "page.pipe" ) )
		{
			Files.copy( in, pipe.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING );
		}
		File pdf = new File( folder.getRoot(), "page.pdf" );

		PipeToPdf.main( new String[] { pipe.getPath(), pdf.getPath() } );

		String text = new String( Files.readAllBytes( pdf.toPath() ), StandardCharsets.ISO_8859_1 );
		assertTrue( text.startsWith( "%PDF-1.3" ) );
		assertTrue( text, text.contains( "(Hello from the pipe) Tj" ) );
		assertFalse( text.contains( "Hidden text" ) );

		// every xref entry points at its own object
		String[] xref = text.substring( text.lastIndexOf( "\r\nxref\r\n" ) + 2 ).split( "\r\n" );
		int count = Integer.parseInt( xref[1].split( " " )[1] );
		for( int entry = 1; entry < count; entry++ )
		{
			int offset = Integer.parseInt( xref[2 + entry].substring( 0, 10 ) );
			assertTrue( "object " + entry, text.startsWith( entry + " 0 obj", offset ) );
		}
		int start = Integer.parseInt( text.substring( text.indexOf( "startxref\r\n" ) + 11 ).split( "\r\n" )[0] );
		assertTrue( text.startsWith( "xref", start ) );

		File reader = new File( "/usr/bin/pdftotext" );
		Assume.assumeTrue( "poppler-utils not installed", reader.canExecute() );
		Process process = new ProcessBuilder( reader.getPath(), pdf.getPath(), "-" ).redirectErrorStream( true ).start();
		String read = new String( process.getInputStream().readAllBytes(), StandardCharsets.UTF_8 );
		assertTrue( process.waitFor( 30, TimeUnit.SECONDS ) );
		assertEquals( read, 0, process.exitValue() );
		assertTrue( read, read.contains( "Hello from the pipe" ) );
		assertFalse( read, read.contains( "Error" ) );
	}

	@Test
	public void aCurveGivesItsControlPointsThenItsEndToC()
	{
		StringBuffer stream = new StringBuffer();
		new PSCurve( 0, 0, 30, 40, 10, 20 ).buildStream( stream, 1.0f );
		assertTrue( stream.toString(), stream.toString().contains( "10.0 20.0 10.0 20.0 30.0 40.0 c" ) );
	}
}
