package org.belnofen.stone.soup.mjdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.belnofen.stone.soup.mjdb.data.field.ArrayField;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.DateField;
import org.belnofen.stone.soup.mjdb.data.field.FieldListener;
import org.belnofen.stone.soup.mjdb.data.field.FloatField;
import org.belnofen.stone.soup.mjdb.data.field.IntField;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.LockOwner;
import org.belnofen.stone.soup.mjdb.data.field.Lockable;
import org.belnofen.stone.soup.mjdb.data.field.StringField;
import org.belnofen.stone.soup.mjdb.data.group.ColumnSet;
import org.belnofen.stone.soup.mjdb.data.group.LinkSet;
import org.belnofen.stone.soup.mjdb.data.group.Row;
import org.belnofen.stone.soup.mjdb.data.group.Table;
import org.junit.Test;

/**
 * The observable field model, the field registry and the in-memory table.
 */
public class MjdbFieldTest
{
	private static class Owner implements LockOwner
	{
		public boolean canForceUnlock( Lockable lockable, LockOwner user )
		{
			return false;
		}
	}

	private static class Holder extends ArrayField
	{
	}

	@Test
	public void cellChangesReachTableListenersAndLocksGuardValues() throws Exception
	{
		Table table = new Table( 1 );
		Row row = table.addRow( this );
		StringField cell = new StringField( "a" );
		row.setField( 0, cell, this );
		final List<Object> sources = new ArrayList<Object>();
		table.addListener( new FieldListener()
		{
			public void receiveChange( Object source, Object field )
			{
				sources.add( source );
			}
		} );

		cell.setValue( "b", "editor" );
		assertEquals( "[editor]", sources.toString() );

		Owner owner = new Owner();
		cell.lock( owner );
		try
		{
			cell.setValue( "c", "editor" );
			fail( "a locked field refuses other sources" );
		}
		catch( LockException e )
		{
		}
		cell.setValue( "c", owner );
		assertEquals( "c", cell.getValue() );
	}

	@Test
	public void linkerSwapsReferencesForTheFieldsTheyName() throws Exception
	{
		Holder shapes = new Holder();
		StringField colour = new StringField( "red" );
		colour.setId( "box.colour", this );
		shapes._add( colour, this );

		Holder text = new Holder();
		StringField reference = new StringField();
		reference.setId( "box.colour", this );
		reference.isReference = true;
		text._add( reference, this );
		StringField missing = new StringField();
		missing.setId( "nowhere", this );
		missing.isReference = true;
		text._add( missing, this );

		DataLinker linker = new DataLinker();
		linker.add( shapes, this );
		shapes.register( linker );
		linker.add( text, this );
		text.register( linker );
		linker.link();

		assertSame( colour, text._get( 0 ) );
		assertSame( missing, text._get( 1 ) );
		assertSame( colour, linker.getField( "box.colour" ) );
		assertNull( linker.getField( "nowhere" ) );
	}

	@Test
	public void removingAnAbsentRowKeepsTheCount() throws Exception
	{
		Table table = new Table( 1 );
		table.addRow( this );
		table.removeRow( new Row( 1 ), this );
		assertEquals( 1, table.getNoOfRows() );
	}

	@Test
	public void linkSetTakesLinksAfterItsController() throws Exception
	{
		Table towns = new Table( 2 );
		LinkSet links = new LinkSet();
		links.setController( new Table( 2 ), this );
		links.addLink( 0, towns, 1, new ColumnSet( towns ), this );
		assertSame( towns, links.getField( LinkSet.TABLE_B, 0 ) );
		assertEquals( 2, links.getNoOfRows() );
	}

	@Test
	public void linkSetJoinsTheLinksOfASecondController() throws Exception
	{
		Table towns = new Table( 1 );
		StringField name = new StringField( "Ely" );
		towns.addRow( this ).setField( 0, name, this );
		LinkSet links = new LinkSet();
		links.setController( towns, this );
		links.addLink( 0, towns, 0, new ColumnSet( towns ), this );
		links.setController( towns, this );
		links.addLink( 0, towns, 0, new ColumnSet( towns ), this );
		links.join( 0 );
		assertSame( name, ( (Table)links.getField( LinkSet.LINK_ROW, 1 ) ).getField( 0, 0 ) );
	}

	@Test
	public void circularIntWrapsBySpanAboveANonZeroMinimum() throws Exception
	{
		IntField hour = new IntField( 12, 10, 20, true );
		hour.setValue( 5, this );
		assertEquals( 15, hour.getValue() );
	}

	@Test
	public void lockOwnerSetsAnIntByKey() throws Exception
	{
		IntField number = new IntField( 1 );
		Owner owner = new Owner();
		number.lock( owner );
		number.setValue( "value", "5", owner );
		assertEquals( 5, number.getValue() );
	}

	@Test
	public void floatsRoundToAnyNumberOfDecimals() throws Exception
	{
		FloatField number = new FloatField( 3.14159 );
		assertEquals( 3.0, number.getValue( 0 ), 0.0 );
		assertEquals( 3.142, number.getValue( 3 ), 1e-9 );
	}

	@Test
	public void weekStartCanFallInThePreviousMonth() throws Exception
	{
		// Wednesday 2 June 2004: the week starts on 30 or 31 May.
		DateField start = new DateField( 2, 6, 2004 ).getStartOfWeek();
		assertEquals( 5, start.getMonthInt() );
		assertEquals( 2004, start.getYearInt() );
	}
}
