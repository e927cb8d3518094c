package org.belnofen.stone.soup.xapp.application.tabby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.belnofen.stone.soup.xapp.XappTestSupport.*;
import static org.belnofen.stone.soup.xapp.plugin.PluginTestSupport.*;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.belnofen.stone.soup.server.http.HttpTestSupport;
import org.belnofen.stone.soup.xapp.XappApplicationFrame;
import org.belnofen.stone.soup.xapp.XappComponentStore;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.XappSimpleAPI;
import org.belnofen.stone.soup.xapp.components.XappTextArea;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.components.spreadsheet.XappSpreadsheet;
import org.belnofen.stone.soup.xapp.plugin.PluginTestSupport;
import org.belnofen.stone.soup.xapp.plugin.server.XappControlClient;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Tabby plugins that work on its tabs and windows: process tabs, the System.out tab, new tabs
 * and spreadsheets, row and column editing, notes kept over a restart, and the control server.
 */
public class TabbyTabsPluginsTest
{
	private PluginTestSupport support = new PluginTestSupport();
	private File tabbyFolder;
	private Tabby tabby;
	private JFrame frame;
	private JTabbedPane tabs;

	@Before
	public void start() throws Exception
	{
		support.keep();
		tabbyFolder = copy( "org/belnofen/stone/soup/xapp/application/tabby/tabby.xml", PluginTestSupport.newFolder( "tabby" ) );
		tabby = new Tabby( new File( tabbyFolder, "tabby.xml" ).getPath() );
		frame = (JFrame)tabby.getFrame();
		tabs = find( frame.getContentPane(), JTabbedPane.class, null );
	}

	@After
	public void restore() throws Exception
	{
		support.restore();
	}

	private int tabsTitled( String title )
	{
		int count = 0;
		for ( int loop = 0; loop < tabs.getTabCount(); loop++ )
			if ( title.equals( tabs.getTitleAt( loop ) ) )
				count++;
		return count;
	}

	@Test
	public void aProcessTabIsAddedWithItsForm() throws Exception
	{
		click( menuItem( frame.getJMenuBar(), "Add Process" ) );
		input( "build" );
		waitFor( () -> tabs.indexOfTab( "build" ) >= 0 && find( tabs.getComponentAt( tabs.indexOfTab( "build" ) ), XForm.class, "process" ) != null );
		assertEquals( 1, tabsTitled( "build" ) );
	}

	@Test
	public void systemOutIsShownInItsTab() throws Exception
	{
		System.out.println( "written by the test" );
		final JTextArea console = find( tabs.getComponentAt( tabs.indexOfTab( "System.out" ) ), JTextArea.class, null );
		waitFor( () -> console.getText().contains( "written by the test" ) );
	}

	@Test
	public void aTabAndASpreadsheetInItAreAdded() throws Exception
	{
		click( menuItem( frame.getJMenuBar(), "Add Tab" ) );
		input( "Plan" );
		waitFor( () -> tabs.indexOfTab( "Plan" ) >= 0 && tabs.getSelectedIndex() == tabs.indexOfTab( "Plan" ) );

		click( menuItem( frame.getJMenuBar(), "Add New Spreadsheet" ) );
		waitFor( () -> find( tabs.getComponentAt( tabs.indexOfTab( "Plan" ) ), XappSpreadsheet.class, null ) != null );
		XappSpreadsheet sheet = find( tabs.getComponentAt( tabs.indexOfTab( "Plan" ) ), XappSpreadsheet.class, null );
		assertEquals( "Plan", sheet.getName() );
		assertEquals( 11, sheet.getColumnCount() );
		assertEquals( 1, tabsTitled( "Plan" ) );
	}

	@Test
	public void theSheetIsRecalculatedFromItsHeaderAndTotalsTheCounts() throws Exception
	{
		SwingUtilities.invokeAndWait( () -> tabs.setSelectedIndex( tabs.indexOfTab( "Sheet" ) ) );
		final JTable table = find( tabs.getComponentAt( tabs.indexOfTab( "Sheet" ) ), JTable.class, null );
		final Component header = table.getTableHeader();
		waitFor( () -> header.isShowing() );

		SwingUtilities.invokeAndWait( () -> header.dispatchEvent( new MouseEvent( header, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3 ) ) );
		click( menuItem( showing( JPopupMenu.class ), "Recalculate" ) );
		waitFor( () -> "5".equals( table.getValueAt( 2, 2 ) ) );
	}

	private void selectCell( final JTable table, final int row, final int column ) throws Exception
	{
		SwingUtilities.invokeAndWait( () -> {
			table.changeSelection( row, column, false, false );
			table.dispatchEvent( new MouseEvent( table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1 ) );
		} );
	}

	private String[] row( XmlElement sheet, int row )
	{
		XmlElement xRow = sheet.getElementByIndex( row + 1 );
		String[] fields = new String[xRow.getElementCount()];
		for ( int loop = 0; loop < fields.length; loop++ )
			fields[loop] = xRow.getElementByIndex( loop ).getValue();
		return fields;
	}

	@Test
	public void aRowAndAColumnAreInsertedWhereChosen() throws Exception
	{
		final JTable table = find( tabs.getComponentAt( tabs.indexOfTab( "Sheet" ) ), JTable.class, null );

		// Below the second row.
		selectCell( table, 1, 1 );
		click( item( "Row", 4 ) );
		input( "Below" );
		waitFor( () -> tabby.getFormData( "sheet" ).getElementsByName( "row" ).size() == 4 );
		XmlElement sheet = tabby.getFormData( "sheet" );
		assertEquals( "Cake", row( sheet, 1 )[0] );
		assertEquals( "", row( sheet, 2 )[0] );
		assertEquals( "Total", row( sheet, 3 )[0] );

		// Right of the first column, with its title in the same place.
		selectCell( table, 0, 1 );
		click( item( "Column", 2 ) );
		input( "Right" );
		input( "New" );
		waitFor( () -> row( tabby.getFormData( "sheet" ), 0 ).length == 3 );
		sheet = tabby.getFormData( "sheet" );
		XmlElement titles = sheet.getElementByName( "columns" );
		assertEquals( "Item New Count", titles.getElementByIndex( 0 ).getValue() + " " + titles.getElementByIndex( 1 ).getValue() + " "
			+ titles.getElementByIndex( 2 ).getValue() );
		assertArrayEquals( new String[] { "Tea", "", "2" }, row( sheet, 0 ) );

		// The first row stays below the column titles.
		selectCell( table, 0, 1 );
		assertTrue( tabby.waitForTransaction( WAIT, new XappSimpleAPI( tabby ).doAction( "moveRowUp" ) ) );
		assertEquals( "columns", tabby.getFormData( "sheet" ).getElementByIndex( 0 ).getName() );
		assertEquals( "Tea", row( tabby.getFormData( "sheet" ), 0 )[0] );
	}

	/**
	 * The item at an index of a submenu of the Spreadsheet menu.
	 */
	private JMenuItem item( String submenu, int index )
	{
		return ( (JMenu)menuItem( frame.getJMenuBar(), submenu ) ).getItem( index );
	}

	/**
	 * The form of a showing note window.
	 */
	private static XForm note()
	{
		for ( Window window : Window.getWindows() )
		{
			XForm form = window.isShowing() ? find( window, XForm.class, "note" ) : null;
			if ( form != null )
				return form;
		}
		return null;
	}

	@Test
	public void aNoteIsKeptAcrossARestart() throws Exception
	{
		click( menuItem( frame.getJMenuBar(), "New Note" ) );
		waitFor( () -> note() != null );
		find( (Component)note(), XappTextArea.class, "text" ).setData( "remember me" );

		click( menuItem( frame.getJMenuBar(), "Exit" ) );
		assertEquals( "Save Application Data\n", answer( JOptionPane.YES_OPTION ) );
		assertEquals( "Exit Application\n", answer( JOptionPane.NO_OPTION ) );
		assertTrue( new File( tabbyFolder, "plugins/stickies.plugin.data" ).exists() );
		disposeWindows();

		new Tabby( new File( tabbyFolder, "tabby.xml" ).getPath() );
		assertNotNull( note() );
		assertEquals( "remember me", find( (Component)note(), XappTextArea.class, "text" ).getData() );
	}

	@Test
	public void anActionButtonOfAFormRunsTheActionItIsNamedFor() throws Exception
	{
		XmlElement xForm = XmlLoader.getStandardParser().parseDocument(
			"<form name=\"buttons\"><tr><td><input type=\"button\" name=\"Tabs.addTab\" value=\"Add Tab\" xappAction=\"true\"/></td></tr></form>" );
		final JButton button = find( (Component)XappRootApplication.getComponentFactory().buildForm( xForm ), JButton.class, "Tabs.addTab" );
		SwingUtilities.invokeLater( () -> button.doClick() );
		input( "Plan" );
		waitFor( () -> tabs.indexOfTab( "Plan" ) >= 0 );
	}

	@Test
	public void aSubApplicationFrameOffersEveryMenuOfItsBarInItsPopup() throws Exception
	{
		XmlElement xMenuBar = XmlLoader.getStandardParser().parseDocument(
			"<menuBar><menu name=\"File\"/><menu name=\"Edit\"/><menu name=\"View\"/><menu name=\"Help\"/></menuBar>" );
		JToolBar subFrame = (JToolBar)XappRootApplication.getComponentFactory().buildSubApplicationFrame();
		( (XappApplicationFrame)subFrame ).setXappMenuBar( XappRootApplication.getComponentFactory().buildXappMenuBar( xMenuBar, new XappComponentStore() ) );
		JPopupMenu popup = subFrame.getComponentPopupMenu();
		assertEquals( 4, popup.getComponentCount() );
		for ( String menu : new String[] { "File", "Edit", "View", "Help" } )
			assertNotNull( menu, menuItem( popup, menu ) );
	}

	@Test
	public void theClientCallsTheApplicationThroughTheControlServer() throws Exception
	{
		support.restore();
		int port = HttpTestSupport.freePort();
		replace( new File( tabbyFolder, "plugins/server.plugin" ), "8888", "" + port );
		replace( new File( tabbyFolder, "plugins/client.plugin" ), "8888", "" + port );
		tabby = new Tabby( new File( tabbyFolder, "tabby.xml" ).getPath() );
		XappSimpleAPI api = new XappSimpleAPI( tabby );

		assertTrue( tabby.waitForTransaction( WAIT, api.doAction( "startServer" ) ) );
		assertTrue( tabby.waitForTransaction( WAIT, api.doAction( "connect" ) ) );
		XappControlClient client = (XappControlClient)tabby.getPluginStore().getPlugin( "Control Client" );
		assertEquals( "Tabby", client.getApplicationTitle() );
		assertTrue( tabby.waitForTransaction( WAIT, api.doAction( "stopServer" ) ) );
	}
}
