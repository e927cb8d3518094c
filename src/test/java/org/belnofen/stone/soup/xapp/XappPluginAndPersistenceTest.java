package org.belnofen.stone.soup.xapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.belnofen.stone.soup.xapp.XappTestSupport.*;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.xapp.application.start.StartXappApplication;
import org.belnofen.stone.soup.xapp.plugin.PluginTestSupport;
import org.belnofen.stone.soup.xml.stream.XmlLoader;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The plugin folder and the persisted data a definition names are found in the application's own
 * folder, whatever the folder the program was started in.
 */
public class XappPluginAndPersistenceTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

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

	private String write( String name, String text ) throws Exception
	{
		File file = new File( folder.getRoot(), name );
		file.getParentFile().mkdirs();
		FileHelper.buildFile( file.getPath(), text );
		return file.getPath();
	}

	@Test
	public void pluginsAndDataLoadFromTheApplicationFolderAndDataIsSavedThere() throws Exception
	{
		String definition = write( "plugged.xml",
			"<xapp title=\"Plugged\">"
			+ "<menuBar><menu name=\"File\"><item name=\"Exit\" command=\"exit\"/></menu></menuBar>"
			+ "<view><container type=\"table\" name=\"main\"><tr><td><input type=\"text\" name=\"note\" value=\"none\"/></td></tr></container></view>"
			+ "<controller><action name=\"exit\"/><persistXappData in=\"saved/main.xml\" from=\"main\"/><pluginFolder>plugins</pluginFolder></controller>"
			+ "<application/></xapp>" );
		write( "saved/main.xml", "<data><note>restored</note></data>" );
		write( "plugins/recorder.plugin", "<plugin class=\"org.belnofen.stone.soup.xapp.RecordingPlugin\" name=\"recorder\"/>" );
		write( "plugins/recorder.plugin.data", "<data>kept</data>" );
		write( "plugins/broken.plugin", "<plugin class=\"org.belnofen.stone.soup.xapp.NoSuchPlugin\" name=\"broken\"/>" );

		// A plugin that cannot be built is reported, and the others still load.
		final XApplication[] started = new XApplication[1];
		Thread starter = PluginTestSupport.startLater( () -> new StartXappApplication( definition ), started );
		assertTrue( answer( JOptionPane.OK_OPTION ).contains( "NoSuchPlugin" ) );
		starter.join( WAIT );
		StartXappApplication application = (StartXappApplication)started[0];
		JFrame frame = (JFrame)application.getFrame();

		assertNull( application.getPluginStore().getPlugin( "broken" ) );
		RecordingPlugin plugin = (RecordingPlugin)application.getPluginStore().getPlugin( "recorder" );
		assertTrue( plugin.initialised );
		assertEquals( "kept", plugin.getData().getValue() );
		assertEquals( "restored", application.getFormData( "main" ).getElementByName( "note" ).getValue() );

		// The plugin's menu item reaches the plugin's method.
		click( menuItem( frame.getJMenuBar(), "Ping" ) );
		waitFor( () -> plugin.pings == 1 );

		// On exit the form's data goes back to the file it came from.
		JTextField note = find( frame.getContentPane(), JTextField.class, "note" );
		SwingUtilities.invokeAndWait( () -> note.setText( "changed" ) );
		click( menuItem( frame.getJMenuBar(), "Exit" ) );
		assertEquals( "Save Application Data\n", answer( JOptionPane.YES_OPTION ) );
		assertEquals( "Exit Application\n", answer( JOptionPane.NO_OPTION ) );
		assertEquals( "changed", XmlLoader.load( new File( folder.getRoot(), "saved/main.xml" ).getPath() ).getElementByName( "note" ).getValue() );
		assertEquals( "kept", XmlLoader.load( new File( folder.getRoot(), "plugins/recorder.plugin.data" ).getPath() ).getValue() );
	}
}
