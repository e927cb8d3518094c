package org.belnofen.stone.soup.xapp.application.administration;

import static org.belnofen.stone.soup.xapp.XappTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.server.http.HttpTestSupport;
import org.belnofen.stone.soup.stubs.JamesRemoteManager;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.plugin.PluginTestSupport;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The plugins UserAdministration loads from its plugin folder, each with its settings in its
 * saved data file, over a user database opened in the window; servers on 127.0.0.1.
 */
public class AdministrationPluginsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String userDir;
	private UserAdministration administration;
	private JFrame frame;

	private static final String USERS = "<users><user name=\"ann\" password=\"a\"/><user name=\"bob\" password=\"b\"/>"
		+ "<user name=\"cat\" password=\"c\"/><user name=\"alice\" password=\"newpw\"/></users>"
		+ "<groups><group name=\"dev\"><member name=\"bob\"/></group></groups>";

	/**
	 * A copy of the application's folder, which stays until the JVM ends, as the application started
	 * from it keeps watching its definition file.
	 */
	private File applicationFolder;

	@Before
	public void keepUserDir() throws Exception
	{
		userDir = System.getProperty( "user.dir" );
		applicationFolder = PluginTestSupport.newFolder( "administration" );
	}

	@After
	public void cleanUp() throws Exception
	{
		disposeWindows();
		System.setProperty( "user.dir", userDir );
	}

	private File write( String name, String text ) throws Exception
	{
		File file = new File( folder.getRoot(), name );
		file.getParentFile().mkdirs();
		FileHelper.buildFile( file.getPath(), text );
		return file;
	}

	/**
	 * The application from a copy of its shipped folder (definition, schemas, plugins), with the
	 * user database (with the domains given) opened through File > Open.
	 */
	private void start( String domains ) throws Exception
	{
		PluginTestSupport.copy( "org/belnofen/stone/soup/xapp/application/administration/user-administration.xml", applicationFolder );
		// main shows a failure to start in a dialog, so it runs beside the test
		Thread main = new Thread( () -> UserAdministration.main( new String[] { applicationFolder.getPath() + "/" } ) );
		main.start();
		main.join( WAIT );
		if ( main.isAlive() )
			fail( answer( JOptionPane.OK_OPTION ) );
		administration = (UserAdministration)XappRootApplication.getRoot();
		frame = (JFrame)administration.getFrame();
		File users = write( "users.xml", "<administration>" + USERS + "<domains>" + domains + "</domains>"
			+ "<sessions/><settings sessionTimeout=\"1800\"/></administration>" );
		UserAdministrationTest.open( frame, users );
		waitFor( () -> XmlApplication.getXmlData( administration ).getElementByName( "users" ).getElementCount() == 4 );
	}

	private void settings( String plugin, String data ) throws Exception
	{
		new File( applicationFolder, "plugins" ).mkdirs();
		FileHelper.buildFile( new File( applicationFolder, "plugins/" + plugin + ".plugin.data" ).getPath(), "<data>" + data + "</data>" );
	}

	private void menu( String menu, String item ) throws Exception
	{
		click( menuItem( menuItem( frame.getJMenuBar(), menu ), item ) );
	}

	private static void listening( int port, boolean expected ) throws Exception
	{
		waitFor( () -> {
			try ( Socket socket = new Socket( "127.0.0.1", port ) )
			{
				return expected;
			}
			catch ( Exception e )
			{
				return !expected;
			}
		} );
	}

	@Test
	public void theAuthorisationServerGrantsOneRightAndRefusesAnother() throws Exception
	{
		int port = HttpTestSupport.freePort();
		settings( "authorisation-server", "<autostart>true</autostart><address>127.0.0.1</address><port>" + port + "</port>" );
		settings( "authorisation-test", "<name>ann</name><password>a</password><domain>site</domain><subdomain></subdomain>"
			+ "<action>restart</action><address>127.0.0.1</address><port>" + port + "</port>" );
		start( "<domain name=\"site\"><allow><member name=\"ann\"/></allow>"
			+ "<action name=\"restart\"><allow><memberGroup name=\"dev\"/></allow></action></domain>" );
		listening( port, true );

		menu( "Authorisation Server", "Test Login" );
		button( "testLogin" ).doClick();
		assertEquals( "Login passed: Logged in\n", answer( JOptionPane.OK_OPTION ) );
		assertNotNull( administration.getUserDB().findElement( "administration/sessions/session[owner[@name='ann']]" ) );
		button( "testDomain" ).doClick();
		assertEquals( "Allowed: User allowed in domain site.\n", answer( JOptionPane.OK_OPTION ) );
		button( "testAction" ).doClick();
		assertEquals( "Not Allowed: User not allowed to perform action restart in domain site.\n", answer( JOptionPane.OK_OPTION ) );

		menu( "Authorisation Server", "Stop" );
		listening( port, false );
	}

	@Test
	public void startingTheRunningAuthorisationServerKeepsOneServerThatStopCloses() throws Exception
	{
		int port = HttpTestSupport.freePort();
		settings( "authorisation-server", "<autostart>true</autostart><address>127.0.0.1</address><port>" + port + "</port>" );
		start( "" );
		listening( port, true );
		menu( "Authorisation Server", "Start" );
		menu( "Authorisation Server", "Stop" );
		listening( port, false );
	}

	@Test
	public void jamesUsersAreAddedGivenPasswordsRemovedAndReadBack() throws Exception
	{
		int port = HttpTestSupport.freePort();
		JamesRemoteManager james = new JamesRemoteManager( "127.0.0.1", port, "secret" );
		try
		{
			james.getUsers().put( "alice", "old" );
			james.getUsers().put( "olduser", "x" );
			settings( "james-admin", "<host>127.0.0.1</host><port>" + port + "</port><login>root</login><password>secret</password>" );
			start( "<domain name=\"James\"><allow><member name=\"ann\"/><member name=\"alice\"/><memberGroup name=\"dev\"/></allow></domain>" );

			// ann and bob (through the group) are added, alice gets her password, olduser goes
			menu( "James", "Commit Users" );
			assertEquals( "Delete the James Mail user olduser?\n", answer( JOptionPane.YES_OPTION ) );
			Map<String, String> expected = new TreeMap<String, String>();
			expected.put( "alice", "newpw" );
			expected.put( "ann", "a" );
			expected.put( "bob", "b" );
			waitFor( () -> { synchronized ( james ) { return james.getUsers().equals( expected ); } } );

			// a user made on the mail server is brought into the database and the James domain
			synchronized ( james )
			{
				james.getUsers().put( "dan", "d" );
			}
			menu( "James", "Update Users" );
			XmlPathSearch db = administration.getUserDB();
			waitFor( () -> db.findElement( "administration/domains/domain[@name='James']/allow/member[@name='dan']" ) != null );
			assertEquals( "not set", db.findElement( "administration/users/user[@name='dan']" ).getAttributeValueByName( "password" ) );
		}
		finally
		{
			james.stop();
		}
	}

	@Test
	public void subversionPasswordAndAuthorisationFilesAreWritten() throws Exception
	{
		File passwd = new File( folder.getRoot(), "svn/passwd" );
		File authz = new File( folder.getRoot(), "svn/authz" );
		passwd.getParentFile().mkdirs();
		settings( "subversion-admin", "<userDBFile>" + passwd + "</userDBFile><authDBFile>" + authz + "</authDBFile>" );
		start( "<domain name=\"Subversion\"><allow/>"
			+ "<action name=\"read\"><allow><member name=\"cat\"/></allow></action>"
			+ "<action name=\"write\"><allow><memberGroup name=\"dev\"/></allow></action>"
			+ "<subdomain name=\"trunk\"><allow/><action name=\"write\"><allow><member name=\"ann\"/></allow></action></subdomain>"
			+ "</domain>" );

		menu( "Subversion", "Commit Users" );
		assertEquals( "Users saved to " + passwd + "\n", answer( JOptionPane.OK_OPTION ) );
		String[] lines = FileHelper.readFile( passwd.getPath() ).split( "\n" );
		assertEquals( "[users]", lines[0] );
		assertEquals( new HashSet<String>( Arrays.asList( "ann = a", "bob = b", "cat = c" ) ),
			new HashSet<String>( Arrays.asList( lines ).subList( 1, lines.length ) ) );

		menu( "Subversion", "Commit Authorisations" );
		assertEquals( "Authorisations saved to " + authz + "\n", answer( JOptionPane.OK_OPTION ) );
		assertEquals( "[/]\ncat = r\nbob = rw\n\n[/trunk]\nann = rw\n", FileHelper.readFile( authz.getPath() ) );
	}

	@Test
	public void aHubClientLogsInAndItsSessionShowsUntilItLeaves() throws Exception
	{
		int port = HttpTestSupport.freePort();
		settings( "hub-server", "<autostart>false</autostart><alias>hub</alias><address>127.0.0.1</address><port>" + port
			+ "</port><remoteAuth>false</remoteAuth><authAddress>127.0.0.1</authAddress><authPort>1</authPort>" );
		start( "<domain name=\"hub\"><allow><member name=\"ann\"/></allow></domain>" );

		menu( "Hub Server", "Start" );
		assertEquals( "Hub Server Started\n", answer( JOptionPane.OK_OPTION ) );
		listening( port, true );
		final XmlPathSearch db = administration.getUserDB();
		assertNotNull( db.findElement( "administration/domains/domain[@name='hub']/action[@name='server.control']" ) );
		try ( Socket client = new Socket( "127.0.0.1", port ) )
		{
			client.getOutputStream().write( "ann a\r\n".getBytes() );
			BufferedReader in = new BufferedReader( new InputStreamReader( client.getInputStream() ) );
			assertTrue( in.readLine().startsWith( "OK" ) );
			assertNotNull( db.findElement( "administration/sessions/session[owner[@name='ann']]" ) );
		}
		waitFor( () -> db.findElement( "administration/sessions/session" ) == null );

		try ( Socket client = new Socket( "127.0.0.1", port ) )
		{
			client.getOutputStream().write( "bob b\r\n".getBytes() );
			BufferedReader in = new BufferedReader( new InputStreamReader( client.getInputStream() ) );
			assertEquals( "FAILED User not allowed in domain hub.", in.readLine() );
		}

		menu( "Hub Server", "Stop" );
		assertEquals( "Hub Server Stopped\n", answer( JOptionPane.OK_OPTION ) );
		listening( port, false );
	}
}
