package org.belnofen.stone.soup.xapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.belnofen.stone.soup.xapp.XappTestSupport.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;
import javax.swing.SwingUtilities;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.xapp.application.start.StartXappApplication;
import org.belnofen.stone.soup.xapp.components.spreadsheet.XappSpreadSheetAPI;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingSpreadsheet;
import org.belnofen.stone.soup.xml.stream.XmlLoader;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A spreadsheet whose cell is a script, and a theme made from a colour scheme.
 */
public class SpreadsheetAndThemeTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String userDir;
	private LookAndFeel lookAndFeel;
	private MetalTheme theme;

	@Before
	public void keep()
	{
		userDir = System.getProperty( "user.dir" );
		lookAndFeel = UIManager.getLookAndFeel();
		theme = MetalLookAndFeel.getCurrentTheme();
	}

	@After
	public void cleanUp() throws Exception
	{
		disposeWindows();
		System.setProperty( "user.dir", userDir );
		MetalLookAndFeel.setCurrentTheme( theme );
		UIManager.setLookAndFeel( lookAndFeel );
	}

	private StartXappApplication start( String body ) throws Exception
	{
		String definition = new File( folder.getRoot(), "test.xml" ).getPath();
		FileHelper.buildFile( definition, "<xapp title=\"Test\">" + body + "<controller/><application/></xapp>" );
		return new StartXappApplication( definition );
	}

	@Test
	public void aScriptCellIsWorkedOutWhenTheSheetIsRecalculated() throws Exception
	{
		StartXappApplication application = start(
			"<view><container type=\"spreadsheet\" name=\"sheet\"><columns><title>A</title><title>B</title></columns>"
			+ "<row><field>2</field><field>javascript: Spreadsheet.getField('A1')*3</field></row></container></view>" );
		JTable table = find( ( (javax.swing.JFrame)application.getFrame() ).getContentPane(), JTable.class, null );

		// A right click on the header offers the sheet's popup.
		final JComponent header = table.getTableHeader();
		SwingUtilities.invokeAndWait( () -> header.dispatchEvent( new MouseEvent( header, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3 ) ) );
		click( menuItem( showing( JPopupMenu.class ), "Recalculate" ) );
		waitFor( () -> "6".equals( table.getValueAt( 0, 2 ) ) );
		assertEquals( "6", XappRootApplication.getAPI().getSpreadsheet( "sheet" ).getField( "B1" ) );
		// The script is kept as the cell's source.
		assertTrue( application.getFormData( "sheet" ).toXml().contains( "javascript: Spreadsheet.getField('A1')*3" ) );
	}

	@Test
	public void aRightClickOnTheRowNumbersLeavesRecalculationOn() throws Exception
	{
		StartXappApplication application = start(
			"<view><container type=\"spreadsheet\" name=\"sheet\"><columns><title>A</title><title>B</title></columns>"
			+ "<row><field>2</field><field>javascript: Spreadsheet.getField('A1')*3</field></row></container></view>" );
		final XappSwingSpreadsheet table = find( ( (javax.swing.JFrame)application.getFrame() ).getContentPane(), XappSwingSpreadsheet.class, null );

		// The row number column holds no function, so no console opens.
		SwingUtilities.invokeAndWait( () -> {
			table.changeSelection( 0, 0, false, false );
			table.dispatchEvent( new MouseEvent( table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3 ) );
		} );
		SwingUtilities.invokeAndWait( () -> table.recalculate() );
		assertEquals( "6", XappRootApplication.getAPI().getSpreadsheet( "sheet" ).getField( "B1" ) );
	}

	@Test
	public void automaticRecalculationRunsOnTheEventThread() throws Exception
	{
		StartXappApplication application = start(
			"<view><container type=\"spreadsheet\" name=\"sheet\"><columns><title>A</title></columns>"
			+ "<row><field>javascript: java.awt.EventQueue.isDispatchThread()</field></row></container></view>" );
		final XappSwingSpreadsheet table = find( ( (javax.swing.JFrame)application.getFrame() ).getContentPane(), XappSwingSpreadsheet.class, null );

		table.receiveXappData( XmlLoader.getStandardParser().parseDocument(
			"<settings><autoRecalculate>true</autoRecalculate><recalculationPeriod>50</recalculationPeriod></settings>" ) );
		try
		{
			waitFor( () -> table.getValueAt( 0, 1 ) != null && !table.getValueAt( 0, 1 ).toString().startsWith( "javascript" ) );
			assertEquals( "true", table.getValueAt( 0, 1 ) );
		}
		finally
		{
			table.receiveXappData( XmlLoader.getStandardParser().parseDocument( "<settings><autoRecalculate>false</autoRecalculate></settings>" ) );
		}
	}

	@Test
	public void removingAllRowsClearsTheSheet() throws Exception
	{
		start( "<view><container type=\"spreadsheet\" name=\"sheet\"><columns><title>A</title></columns>"
			+ "<row><field>1</field></row><row><field>2</field></row><row><field>3</field></row></container></view>" );

		XappRootApplication.getAPI().getSpreadsheet( "sheet" ).removeAllRows();
		assertEquals( 0, XappRootApplication.getAPI().getSpreadsheet( "sheet" ).getNumberOfRows() );
	}

	@Test
	public void aScriptCellNamedByItsColumnIsWorkedOut() throws Exception
	{
		start( "<view><container type=\"spreadsheet\" name=\"sheet\"><columns><title>A</title><title>B</title></columns>"
			+ "<row><field>2</field><field>javascript: Spreadsheet.getField('A1')*3</field></row></container></view>" );

		XappSpreadSheetAPI sheet = XappRootApplication.getAPI().getSpreadsheet( "sheet" );
		sheet.cursor.row = 0;
		sheet.processField( "B" );
		assertEquals( "6", sheet.getField( "B1" ) );
	}

	@Test
	public void aColourSchemeBecomesTheMetalTheme() throws Exception
	{
		start( "<xScheme>"
			+ "<guiFontFace>Dialog</guiFontFace><guiFontStyle>bold</guiFontStyle><guiFontSize>13</guiFontSize>"
			+ "<textFontFace>Monospaced</textFontFace><textFontStyle>plain</textFontStyle><textFontSize>12</textFontSize>"
			+ "<titleFontFace>Serif</titleFontFace><titleFontStyle>italic</titleFontStyle><titleFontSize>14</titleFontSize>"
			+ "<highlightColor>#FFCC00</highlightColor><selectedColor>#3366FF</selectedColor><backgroundColor>#EEEEDD</backgroundColor>"
			+ "<blackColor>#000000</blackColor><foregroundColor>#112233</foregroundColor><shadowColor>#888877</shadowColor>"
			+ "<disabledColor>#AAAAAA</disabledColor><menuBackgroundColor>#DDDDCC</menuBackgroundColor><menuForegroundColor>#220000</menuForegroundColor>"
			+ "<textColor>#003300</textColor><windowBackgroundColor>#FFFFF0</windowBackgroundColor>"
			+ "</xScheme>"
			+ "<view><container type=\"table\" name=\"main\"><tr><td><label name=\"l\">Themed</label></td></tr></container></view>" );

		MetalTheme current = MetalLookAndFeel.getCurrentTheme();
		assertTrue( current instanceof XappTheme );
		assertEquals( new Color( 0xEE, 0xEE, 0xDD ), current.getControl() );
		assertEquals( new Color( 0xDD, 0xDD, 0xCC ), current.getMenuSelectedBackground() );
		assertEquals( new Color( 0x00, 0x33, 0x00 ), current.getUserTextColor() );
		assertEquals( new Font( "Dialog", Font.BOLD, 13 ), current.getSubTextFont() );
		assertEquals( new Font( "Serif", Font.ITALIC, 14 ), current.getWindowTitleFont() );
	}

	@Test
	public void aFieldNamedByItsColumnIsIncremented() throws Exception
	{
		start( "<view><container type=\"spreadsheet\" name=\"sheet\"><columns><title>A</title></columns>"
			+ "<row><field>2</field></row></container></view>" );

		XappSpreadSheetAPI sheet = XappRootApplication.getAPI().getSpreadsheet( "sheet" );
		sheet.cursor.row = 0;
		sheet.incField( "A" );
		assertEquals( "3", sheet.getField( "A1" ) );
	}

	@Test
	public void aRowShorterThanTheColumnsIsDrawnUnderAColumnRenderer() throws Exception
	{
		StartXappApplication application = start( "<view><container type=\"spreadsheet\" name=\"sheet\"><columns><title>A</title>"
			+ "<title>B<renderer><label/></renderer></title></columns><row><field>2</field></row></container></view>" );
		final XappSwingSpreadsheet table = find( ( (javax.swing.JFrame)application.getFrame() ).getContentPane(), XappSwingSpreadsheet.class, null );

		SwingUtilities.invokeAndWait( () -> table.prepareRenderer( table.getCellRenderer( 0, 2 ), 0, 2 ) );
	}
}
