package org.belnofen.stone.soup.file;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file helpers that the wiki, the version controllers and the file server rest on.
 */
public class FileHelperTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void backupsAreNumberedAndListedInTheHistory() throws Exception
	{
		String page = new File( folder.getRoot(), "Page.txt" ).getPath();
		FileHelper.buildFile( page, "first", true, "Created" );
		FileHelper.buildFile( page, "second" );
		FileHelper.backupFile( page, true, "Changed" );
		// One "reference:message" line per version, the reference being the backup's path.
		assertEquals( page + ".1:Created\n" + page + ".2:Changed\n", FileHelper.readFile( page + ".history" ) );
		assertEquals( "second", FileHelper.readFile( page + ".2" ) );
		assertEquals( "ond", new String( FileHelper.readTail( page, 3 ) ) );
	}

	@Test
	public void aSizedCopyReadsNoFurtherThanItsSize() throws Exception
	{
		ByteArrayInputStream in = new ByteArrayInputStream( "bodyNEXT REQUEST".getBytes() );
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals( 4, FileHelper.copy( in, out, null, 4 ) );
		assertEquals( "body", out.toString() );
		assertEquals( 'N', in.read() );
	}

	@Test
	public void liveFileStringReadsTheFileAgainWhenItChanges() throws Exception
	{
		File template = new File( folder.getRoot(), "header.html.template" );
		FileHelper.buildFile( template.getPath(), "old" );
		LiveFileString live = new LiveFileString( template.getPath() );
		assertEquals( "old", live.getData() );
		FileHelper.buildFile( template.getPath(), "new" );
		template.setLastModified( template.lastModified() + 2000 );
		assertEquals( "new", live.getData() );
	}

	@Test
	public void zipperAddsAnUncompressedEntry() throws Exception
	{
		File data = new File( folder.getRoot(), "data.txt" );
		FileHelper.buildFile( data.getPath(), "stored text" );
		File zip = new File( folder.getRoot(), "out.zip" );
		Zipper zipper = new Zipper( zip.getPath() );
		zipper.addEntry( "data.txt", data.getPath(), false );
		zipper.close();
		ZipFile file = new ZipFile( zip );
		try
		{
			ZipEntry entry = file.getEntry( "data.txt" );
			assertEquals( ZipEntry.STORED, entry.getMethod() );
			assertEquals( "stored text", new String( FileHelper.readFile( file.getInputStream( entry ) ) ) );
		}
		finally
		{
			file.close();
		}
	}
}
