package org.belnofen.stone.soup.mjdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.StringField;
import org.belnofen.stone.soup.mjdb.data.group.Database;
import org.belnofen.stone.soup.mjdb.data.group.LockKey;
import org.belnofen.stone.soup.mjdb.data.group.Table;
import org.belnofen.stone.soup.mjdb.data.persistence.CsvToTable;
import org.belnofen.stone.soup.mjdb.data.persistence.TableToCsv;
import org.belnofen.stone.soup.mjdb.html.TableToHtml;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CSV database: a definition CSV and its table CSVs, searched, sorted, joined, locked and
 * saved.
 */
public class MjdbDatabaseTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String path;

	@Before
	public void copyData() throws Exception
	{
		for( String name : new String[] { "db.csv", "people.csv", "towns.csv" } )
		{
			try( InputStream in = getClass().getResourceAsStream( name ) )
			{
				Files.copy( in, new File( folder.getRoot(), name ).toPath(), StandardCopyOption.REPLACE_EXISTING );
			}
		}
		path = folder.getRoot().getPath() + "/";
	}

	private static String column( Table table, int col ) throws Exception
	{
		StringBuilder text = new StringBuilder();
		for( int row = 0; row < table.getNoOfRows(); row++ )
		{
			text.append( table.getField( col, row ) ).append( ' ' );
		}
		return text.toString().trim();
	}

	@Test
	public void loadSearchSortJoinLockAndSave() throws Exception
	{
		Database db = Database.getNewDatabase( path, "db.csv" );
		assertEquals( 2, db.getNoOfTables() );
		Table people = db.getTable( "people" );
		assertEquals( 4, people.getNoOfRows() );

		assertEquals( "Zoe Mia", column( db.search( "people", "town", "Leeds" ), 0 ) );
		assertEquals( "Mia", column( db.search( "people", 0, "Mia" ), 0 ) );
		assertEquals( "York", column( db.search( "towns", "North Yorkshire" ), 0 ) );

		db.sort( "people", "name" );
		assertEquals( "adam Bob Mia Zoe", column( people, 0 ) );

		Table joined = db.join( "people", "town", "towns", "name" );
		assertEquals( 6, joined.getNoOfColumns() );
		assertEquals( "county", joined.getColumnTitle( 5 ) );
		assertEquals( "North Yorkshire East Riding <Yorkshire> West Yorkshire West Yorkshire", column( joined, 5 ) );

		LockKey key = db.obtainTableLock( "people", this );
		assertTrue( people.isLocked() );
		try
		{
			people.setField( "age", 0, new StringField( "10" ), this );
			fail( "a locked table refuses other sources" );
		}
		catch( LockException e )
		{
		}
		people.setField( "age", 0, new StringField( "10" ), key );
		db.releaseTableLock( key );
		assertFalse( people.isLocked() );
		assertEquals( "[name,town,age,height, adam,York,10,1.31, Bob,Hull,70,1.80, Mia,Leeds,12,1.55, Zoe,Leeds,34,1.62]",
				"" + Files.readAllLines( new File( path + "people.csv" ).toPath() ) );

		StringBuffer html = new StringBuffer();
		TableToHtml.tableToHtml( html, db.getTable( "towns" ) );
		assertTrue( html.toString(), html.indexOf( "<TH>county</TH>" ) > 0 );
		assertTrue( html.toString(), html.indexOf( "<TD>East Riding &lt;Yorkshire&gt;</TD>" ) > 0 );
	}

	@Test
	public void rangeSearchComparesNumbersByValue() throws Exception
	{
		Database db = Database.getNewDatabase( path, "db.csv" );
		assertEquals( "adam Mia", column( db.search( "people", "age", "5", "20" ), 0 ) );
		assertEquals( "Zoe Mia", column( db.search( "people", "height", "1.5", "1.7" ), 0 ) );
		assertEquals( "Zoe Mia", column( db.search( "people", "town", "le*" ), 0 ) );
	}

	@Test
	public void publicConstructorCanLockTables() throws Exception
	{
		Database db = new Database( path, "db.csv", ',' );
		LockKey key = db.obtainTableLock( "towns", this );
		assertTrue( db.getTable( "towns" ).isLocked() );
		db.releaseTableLock( key );
		assertFalse( db.getTable( "towns" ).isLocked() );
	}

	@Test
	public void aTableLockedByAnotherOwnerIsRefused() throws Exception
	{
		Database db = new Database( path, "db.csv", ',' );
		LockKey key = db.obtainTableLock( "towns", this );
		try
		{
			db.obtainTableLock( "towns", "another owner" );
			fail( "the lock is held by another owner" );
		}
		catch( LockException e )
		{
		}
		db.releaseTableLock( key );
	}

	@Test
	public void csvWithAnEmptyTitleKeepsItsRows() throws Exception
	{
		Table table = new CsvToTable( new ByteArrayInputStream( "name,,age\nZoe,x,34\nBob,,70\n".getBytes() ) ).getTable( false );
		assertEquals( 3, table.getNoOfColumns() );
		assertEquals( "Zoe Bob", column( table, 0 ) );
		assertEquals( "34 70", column( table, 2 ) );
	}

	@Test
	public void savedValuesWithTheSeparatorReloadIntact() throws Exception
	{
		Table table = new CsvToTable( new ByteArrayInputStream( "name,town\nZoe,Leeds\n".getBytes() ) ).getTable( false );
		table.setField( 1, 0, new StringField( "Leeds, UK" ), this );
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TableToCsv( out, ',', table );
		Table again = new CsvToTable( new ByteArrayInputStream( out.toByteArray() ) ).getTable( false );
		assertEquals( 1, again.getNoOfRows() );
		assertEquals( "Leeds, UK", "" + again.getField( 1, 0 ) );
	}
}
