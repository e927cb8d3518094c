package org.belnofen.stone.soup.xapp.application.tabby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.belnofen.stone.soup.xapp.XappTestSupport.*;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JTree;

import org.belnofen.stone.soup.xapp.XApplication;
import org.belnofen.stone.soup.xapp.XappApplicationFrame;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.plugin.PluginTestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tabby and XmlTabby start from the shipped tabby.xml with every plugin of its plugin folder.
 */
public class TabbyTest
{
	private static final String[] MENUS = { "File", "Tools", "Settings", "Process", "View", "Help", "Notes", "Templates",
		"Tabs", "Spreadsheet", "Server", "Client" };

	private PluginTestSupport support = new PluginTestSupport();

	@Before
	public void keep()
	{
		support.keep();
	}

	@After
	public void restore() throws Exception
	{
		support.restore();
	}

	private void assertStartedWithPlugins( XApplication application )
	{
		JFrame frame = (JFrame)application.getFrame();
		assertTrue( frame.isShowing() );
		assertEquals( 15, application.getPluginStore().getPlugins().length );
		for ( String menu : MENUS )
			assertNotNull( menu, menuItem( frame.getJMenuBar(), menu ) );
		// The stream plugin shows its console in a tab of its own.
		assertTrue( find( frame.getContentPane(), javax.swing.JTabbedPane.class, null ).indexOfTab( "System.out" ) >= 0 );
	}

	@Test
	public void tabbyAndXmlTabbyStartWithTheirPlugins() throws Exception
	{
		File tabby = PluginTestSupport.copy( "org/belnofen/stone/soup/xapp/application/tabby/tabby.xml", PluginTestSupport.newFolder( "tabby" ) );

		Tabby.main( new String[] { tabby.getPath() + "/", "tabby.xml" } );
		XApplication application = XappRootApplication.getRoot();
		assertTrue( application instanceof Tabby );
		assertStartedWithPlugins( application );
		support.restore();

		XmlTabby xmlTabby = new XmlTabby( new File( tabby, "tabby.xml" ).getPath() );
		assertStartedWithPlugins( xmlTabby );
		assertEquals( "Welcome", XmlApplication.getXmlData( xmlTabby ).getElementByIndex( 0 ).getAttributeValueByName( "title" ) );
		assertNotNull( find( ( (JFrame)xmlTabby.getFrame() ).getContentPane(), JTree.class, null ) );
	}

	@Test
	public void theViewerPluginsOpenTheXmlApplicationsChosen() throws Exception
	{
		File tabby = PluginTestSupport.copy( "org/belnofen/stone/soup/xapp/application/tabby/tabby.xml", PluginTestSupport.newFolder( "tabby" ) );
		File demo = definition( "org/belnofen/stone/soup/xapp/application/start/xml-demo.xml" );

		XApplication[] started = new XApplication[1];
		Thread starting = PluginTestSupport.startLater( () -> new Tabby( new File( tabby, "viewers.xml" ).getPath() ), started );
		// Each of the three plugins asks for the definition of the application it opens.
		for ( int loop = 0; loop < 3; loop++ )
			PluginTestSupport.choose( demo );
		starting.join( WAIT );

		assertEquals( 3, started[0].getPluginStore().getPlugins().length );
		int viewers = 0;
		for ( Window window : Window.getWindows() )
		{
			if ( window.isShowing() && window instanceof XappApplicationFrame && "Xml Demo".equals( ( (Frame)window ).getTitle() ) )
			{
				assertTrue( XappRootApplication.getRoot( (XappApplicationFrame)window ) instanceof XmlApplication );
				viewers++;
			}
		}
		assertEquals( 3, viewers );
	}
}
