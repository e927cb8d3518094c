package org.belnofen.stone.soup.xapp.plugin.process;

import static org.belnofen.stone.soup.xapp.XappTestSupport.*;
import static org.belnofen.stone.soup.xapp.plugin.PluginTestSupport.press;
import static org.belnofen.stone.soup.xapp.plugin.PluginTestSupport.type;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.belnofen.stone.soup.cursor.TableCursor;
import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.XappTestSupport;
import org.belnofen.stone.soup.xapp.application.start.StartXappApplication;
import org.belnofen.stone.soup.xapp.components.XappTextArea;
import org.belnofen.stone.soup.xapp.components.spreadsheet.XappSpreadSheetAPI;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped process actions (process-actions.xml loading process.plugin), run from the Actions
 * menu. One application serves all the tests, since the first process plugin built owns the
 * action queue.
 */
public class ProcessPluginTest
{
	private static String userDir;
	private static JFrame frame;

	@BeforeClass
	public static void start() throws Exception
	{
		userDir = System.getProperty( "user.dir" );
		StartXappApplication application = new StartXappApplication( definition( "org/belnofen/stone/soup/xapp/plugin/process/process-actions.xml" ).getPath() );
		frame = (JFrame)application.getFrame();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		disposeWindows();
		System.setProperty( "user.dir", userDir );
	}

	private static void run( String title ) throws Exception
	{
		click( menuItem( frame.getJMenuBar(), title ) );
	}

	/**
	 * Answers the next message. Stack traces are passed over: the file watchers of applications
	 * that earlier tests left behind report their deleted definitions through the current root.
	 */
	private static String answer() throws Exception
	{
		String text = XappTestSupport.answer( JOptionPane.OK_OPTION );
		while ( text.contains( "\tat " ) )
			text = XappTestSupport.answer( JOptionPane.OK_OPTION );
		return text;
	}

	/**
	 * Waits for the action's row in the Timings sheet to show a finished run: Progress 100 and the
	 * run's time as its Previous Time.
	 */
	private static void timed( String action ) throws Exception
	{
		waitFor( () -> {
			XappSpreadSheetAPI sheet = XappRootApplication.getAPI().getSpreadsheet( "Timings" );
			TableCursor cursor = sheet.find( action );
			return cursor != null && "100".equals( sheet.getField( "Progress" + ( cursor.row + 1 ) ) )
				&& String.valueOf( sheet.getField( "Previous Time" + ( cursor.row + 1 ) ) ).matches( "\\d\\d:\\d\\d:\\d\\d\\.\\d+" );
		} );
	}

	@Test
	public void aLocalActionFromTheMenuShowsItsEventAndIsTimed() throws Exception
	{
		run( "List Folder" );
		assertEquals( "Folder listed\n", answer() );
		timed( "listFolder" );
	}

	@Test
	public void aTelnetActionAnswersThePromptsOfAPeerOnTheSetPort() throws Exception
	{
		final ServerSocket server = new ServerSocket( 0, 1, InetAddress.getByName( "127.0.0.1" ) );
		final Vector<String> received = new Vector<String>();
		Thread peer = new Thread( () -> {
			try ( Socket socket = server.accept() )
			{
				BufferedReader in = new BufferedReader( new InputStreamReader( socket.getInputStream(), "US-ASCII" ) );
				OutputStream out = socket.getOutputStream();
				out.write( "login: ".getBytes() );
				received.add( in.readLine().trim() );
				out.write( "Password: ".getBytes() );
				received.add( in.readLine().trim() );
				out.write( "Welcome\r\n".getBytes() );
				in.readLine();
			}
			catch ( Exception ignore )
			{
			}
		} );
		peer.start();
		try
		{
			final JTextField port = find( frame.getContentPane(), JTextField.class, "port" );
			final JTextField password = find( frame.getContentPane(), JTextField.class, "password" );
			SwingUtilities.invokeAndWait( () -> {
				port.setText( "" + server.getLocalPort() );
				password.setText( "secret" );
			} );
			run( "Telnet Login" );
			timed( "telnetLogin" );
			peer.join( WAIT );
			assertEquals( Arrays.asList( "guest", "secret" ), received );
		}
		finally
		{
			server.close();
			final JTextField port = find( frame.getContentPane(), JTextField.class, "port" );
			SwingUtilities.invokeAndWait( () -> port.setText( "2323" ) );
		}
	}

	@Test
	public void preActionsScriptsAndPostActionsRunInTurn() throws Exception
	{
		// the pre-action is the local listing and the post-action a two-line xapp script, run once
		run( "List Then Show" );
		assertEquals( "Folder listed\n", answer() );
		assertEquals( "Telnet host 127.0.0.1\n", answer() );
		assertEquals( "Telnet port 2323\n", answer() );

		run( "Say Hello" );
		assertEquals( "Hello from a process action\n", answer() );
	}

	@Test
	public void aTimedActionWhosePreActionFailsStopsItsWatch() throws Exception
	{
		XappPlugin plugin = XappRootApplication.getPluginStore().getPlugin( "process" );
		XmlElement actions = new XmlPathSearch( plugin.getDefinition() ).findElement( "plugin/actions" );
		XmlElement action = actions.addChild( "action" );
		action.addAttribute( "title", "Failing Pre-action" );
		action.addAttribute( "name", "failingPreAction" );
		action.addAttribute( "type", "none" );
		action.addChild( "preActions" ).addChild( "action" ).addValue( "noSuchAction" );
		action.addChild( "spreadsheet" ).addValue( "Timings" );
		try
		{
			( (ProcessPlugin)plugin ).processAction( new String[] { "processAction", "failingPreAction" } );
			assertEquals( "Process Action noSuchAction not found.\n", answer() );

			// the watch is stopped as failed: Progress 0, and no longer counting
			final XappSpreadSheetAPI sheet = XappRootApplication.getAPI().getSpreadsheet( "Timings" );
			waitFor( () -> {
				TableCursor cursor = sheet.find( "failingPreAction" );
				return cursor != null && "0".equals( sheet.getField( "Progress" + ( cursor.row + 1 ) ) );
			} );
			Thread.sleep( 1500 );
			assertEquals( "0", sheet.getField( "Progress" + ( sheet.find( "failingPreAction" ).row + 1 ) ) );
		}
		finally
		{
			actions.removeChild( action );
		}
	}

	@Test
	public void aLocalActionWithoutAWorkingDirectoryIsShownAndStopsItsWatch() throws Exception
	{
		XappPlugin plugin = XappRootApplication.getPluginStore().getPlugin( "process" );
		XmlElement actions = new XmlPathSearch( plugin.getDefinition() ).findElement( "plugin/actions" );
		XmlElement action = actions.addChild( "action" );
		action.addAttribute( "title", "No Folder" );
		action.addAttribute( "name", "noFolder" );
		action.addAttribute( "type", "local" );
		action.addChild( "script" ).addValue( "ls" );
		action.addChild( "spreadsheet" ).addValue( "Timings" );
		try
		{
			( (ProcessPlugin)plugin ).processAction( new String[] { "processAction", "noFolder" } );
			XappTestSupport.answer( JOptionPane.OK_OPTION );
			final XappSpreadSheetAPI sheet = XappRootApplication.getAPI().getSpreadsheet( "Timings" );
			waitFor( () -> {
				TableCursor cursor = sheet.find( "noFolder" );
				return cursor != null && "0".equals( sheet.getField( "Progress" + ( cursor.row + 1 ) ) );
			} );
		}
		finally
		{
			actions.removeChild( action );
		}
	}

	@Test
	public void theEditorChangesAnActionThroughItsActionForm() throws Exception
	{
		final XappPlugin plugin = XappRootApplication.getPluginStore().getPlugin( "process" );
		XmlElement action = new XmlPathSearch( plugin.getDefinition() ).findElement( "plugin/actions/action[@name='listFolder']" );
		String events = action.getElementByName( "events" ).toXml();
		SwingUtilities.invokeAndWait( () -> new ProcessPluginEditor( plugin.getDefinition(), plugin ) );
		press( (JFrame)SwingUtilities.getWindowAncestor( button( "listFolder.edit" ) ), "listFolder.edit" );

		// the new title keeps the name listFolder, that the List Folder item of the menu runs
		final JFrame form = (JFrame)SwingUtilities.getWindowAncestor( button( "updateAction" ) );
		type( form, "name", "List folder" );
		final XappTextArea script = find( form.getContentPane(), XappTextArea.class, "script" );
		SwingUtilities.invokeAndWait( () -> script.setData( "ls -la" ) );
		press( form, "updateAction" );
		waitFor( () -> !form.isShowing() );

		assertEquals( "List folder", action.getAttributeValueByName( "title" ) );
		assertEquals( "listFolder", action.getAttributeValueByName( "name" ) );
		assertEquals( "ls -la", action.getElementByName( "script" ).getValue() );
		assertEquals( "false", action.getElementByName( "script" ).getAttributeValueByName( "isTemplate" ) );
		assertEquals( events, action.getElementByName( "events" ).toXml() );
	}
}
