package org.belnofen.stone.soup.xapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.belnofen.stone.soup.xapp.XappTestSupport.*;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.xapp.application.start.StartXappApplication;
import org.belnofen.stone.soup.xapp.helper.XappWorkingFileManager;
import org.belnofen.stone.soup.xapp.plugin.PluginTestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * StartXappApplication with the demo definition shipped with it: window, menus, form, actions.
 */
public class StartXappApplicationTest
{
	private String userDir;

	@Before
	public void keepUserDir()
	{
		userDir = System.getProperty( "user.dir" );
	}

	@After
	public void cleanUp() throws Exception
	{
		disposeWindows();
		System.setProperty( "user.dir", userDir );
	}

	@Test
	public void theDemoOpensItsWindowAndItsMenusReachTheController() throws Exception
	{
		StartXappApplication application = new StartXappApplication( definition( "org/belnofen/stone/soup/xapp/application/start/xapp-demo.xml" ).getPath() );
		JFrame frame = (JFrame)application.getFrame();

		assertTrue( frame.isShowing() );
		assertEquals( "Xapp Demo", frame.getTitle() );
		assertTrue( application.isInitialised() );
		assertEquals( "World", application.getFormData( "main" ).getElementByName( "name" ).getValue() );

		// A javascript command reads the form through the Xapp API and shows a message.
		click( menuItem( frame.getJMenuBar(), "Hello" ) );
		assertTrue( answer( JOptionPane.OK_OPTION ).startsWith( "Hello,World" ) );

		// The exit action calls XApplication.exit, which asks before closing.
		click( menuItem( frame.getJMenuBar(), "Exit" ) );
		assertEquals( "Exit Application\n", answer( JOptionPane.NO_OPTION ) );
		assertTrue( frame.isShowing() );
	}

	@Test
	public void withoutAnArgumentTheDefinitionIsChosenInAFileBrowser() throws Exception
	{
		final File demo = definition( "org/belnofen/stone/soup/xapp/application/start/xapp-demo.xml" );
		Thread main = new Thread( () -> StartXappApplication.main( new String[0] ) );
		main.start();
		PluginTestSupport.choose( demo );
		main.join( WAIT );
		assertEquals( "Xapp Demo", XappRootApplication.getRoot().getFrame().getTitle() );
		assertTrue( ( (JFrame)XappRootApplication.getRoot().getFrame() ).isShowing() );
	}

	@Test
	public void anActionTheControllerLacksIsReportedAndItsTransactionEnds() throws Exception
	{
		StartXappApplication application = new StartXappApplication( definition( "org/belnofen/stone/soup/xapp/application/start/xapp-demo.xml" ).getPath() );

		long transaction = new XappSimpleAPI( application ).doAction( "nothing" );
		assertEquals( "Action not found nothing\n", answer( JOptionPane.OK_OPTION ) );
		assertTrue( application.waitForTransaction( WAIT, transaction ) );
	}

	@Test
	public void aTabbedPaneKeepsItsTwoTabsWhenItsTimerHasRun() throws Exception
	{
		String definition = new File( PluginTestSupport.newFolder( "tabs" ), "tabs.xml" ).getPath();
		FileHelper.buildFile( definition, "<xapp title=\"Tabs\"><view><container type=\"tabbedPane\" name=\"tabs\">"
			+ "<tab title=\"One\" icon=\"liveIcon\"><container type=\"table\" name=\"one\"><tr><td><label name=\"a\">1</label></td></tr></container></tab>"
			+ "<tab title=\"Two\" icon=\"liveIcon\"><container type=\"table\" name=\"two\"><tr><td><label name=\"b\">2</label></td></tr></container></tab>"
			+ "</container></view><controller/><application/></xapp>" );
		StartXappApplication application = new StartXappApplication( definition );
		final JTabbedPane tabs = find( ( (JFrame)application.getFrame() ).getContentPane(), JTabbedPane.class, null );

		// The timer draws the live icon of every tab, each looked up by its title, on every fifth run.
		waitFor( () -> tabs.getIconAt( 0 ) != null && tabs.getIconAt( 1 ) != null );
		assertEquals( 2, tabs.getTabCount() );
	}

	@Test
	public void theTitleNamesOnlyTheLastWorkingFile() throws Exception
	{
		StartXappApplication application = new StartXappApplication( definition( "org/belnofen/stone/soup/xapp/application/start/xapp-demo.xml" ).getPath() );
		XappWorkingFileManager files = new XappWorkingFileManager( null, "untitled", "File", "*" );
		files.setWorkingFileName( "a.xml" );
		files.setWorkingFileName( "b.xml" );
		assertEquals( "Xapp Demo - b.xml", ( (JFrame)application.getFrame() ).getTitle() );
	}
}
