package org.belnofen.stone.soup.stringhelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Hashtable;
import java.util.Vector;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.javahelper.JavaNameHelper;
import org.belnofen.stone.soup.util.HashedVector;
import org.belnofen.stone.soup.util.Recyclable;
import org.belnofen.stone.soup.util.Recycler;
import org.junit.Test;

/**
 * The splitting, mask and naming rules that the wiki, the process scripts, the XML entities and
 * the bean server rest on.
 */
public class StringHelpersTest
{
	@Test
	public void fieldsKeepInnerEmptiesButNotTrailingOnes()
	{
		// A history file ends with a newline; its last line must not come back empty.
		assertArrayEquals( new String[] { "a", "", "b" }, StringArrayHelper.parseFields( "a\n\nb\n", '\n' ) );
		assertEquals( 0, StringArrayHelper.parseFields( "", '\n' ).length );
		// The String form splits on any of its characters and drops empties, so CRLF text sorts.
		assertArrayEquals( new String[] { "b", "a" }, StringArrayHelper.parseFields( "\nb\r\na\r\n", "\n\r" ) );
		assertArrayEquals( new String[] { "save", "my file.xml", "" , "x" },
				StringArrayHelper.parseFields( "save \"my file.xml\"  x", ' ', '"', '"' ) );
		assertArrayEquals( new String[] { "a", "b" }, StringArrayHelper.parseSpacedFields( "  a \t b " ) );
		assertEquals( "b c", StringArrayHelper.arrayToString( new String[] { "a", "b", "c" }, " ", 1, 3 ) );
		assertArrayEquals( new String[] { "c", "b", "a" }, StringArrayHelper.sort( new String[] { "b", "c", "a" }, -1 ) );
	}

	@Test
	public void masksFillEntitiesAndHashes()
	{
		Hashtable data = new Hashtable();
		data.put( "title", "Home" );
		data.put( "menu", "<ul/>" );
		String mask = "<title>&title;</title>&nbsp;&menu;&title;";
		assertEquals( "<title>Home</title>&nbsp;<ul/>Home", StringGenerator.generateStringWithMask( mask, data ) );
		Vector keys = StringGenerator.getListForMask( mask );
		assertEquals( "[title, nbsp, menu]", keys.toString() );
		assertEquals( "Field x at line 3 #", StringGenerator.generateStringWithMask( "Field # at line # #", new Object[] { "x", "3" } ) );
		// pad gives only the padding, which callers put in front.
		assertEquals( "007", StringGenerator.pad( "7", 3, '0' ) + "7" );
		assertEquals( "", StringGenerator.pad( "1234", 3, '0' ) );
	}

	@Test
	public void hashedVectorKeepsValuesBesideTheirKeysWhenOneIsPutAgain()
	{
		HashedVector form = new HashedVector();
		form.put( "a", "x" );
		form.put( "b", "y" );
		form.put( "c", "x" );
		form.put( "c", "z" );
		assertEquals( "x", form.elementAt( 0 ) );
	}

	@Test
	public void pairsAndNamesRoundTrip()
	{
		KeyValuePair pair = KeyValuePair.parseKeyValuePair( "user:pass:word", ":" );
		assertEquals( "user", pair.key );
		assertEquals( "pass:word", pair.value );
		Vector<KeyValuePair> pairs = new Vector<KeyValuePair>();
		pairs.add( new KeyValuePair( "080101", "old" ) );
		pairs.add( new KeyValuePair( "090101", "new" ) );
		assertEquals( "new", KeyValuePair.sort( pairs, -1 ).elementAt( 0 ).value );
		// Granulator writes getter names as data names, Combiner turns them back into setters.
		String dataName = JavaNameHelper.titleToDataName( JavaNameHelper.classToTitleName( "FirstName" ) );
		assertEquals( "firstName", dataName );
		assertEquals( "FirstName", JavaNameHelper.titleToClassName( JavaNameHelper.dataToTitleName( dataName ) ) );
	}

	/** An instance the recycler below pools. */
	public static class Pooled implements Recyclable
	{
		private boolean free;

		public void initialize()
		{
		}

		public boolean isFree()
		{
			return free;
		}

		public void recycle()
		{
		}

		public void setFree( boolean free )
		{
			this.free = free;
		}
	}

	@Test
	public void aReleasedInstanceIsHandedOutAgain()
	{
		Recycler pool = new Recycler( Pooled.class.getName(), 1, 1 ) {};
		Recyclable first = pool.getInstance();
		assertNull( pool.getInstance() );
		pool.release( first );
		assertEquals( 0, pool.getInUse() );
		assertSame( first, pool.getInstance() );
	}
}
