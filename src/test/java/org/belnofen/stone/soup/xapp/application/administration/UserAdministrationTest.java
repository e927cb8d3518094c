package org.belnofen.stone.soup.xapp.application.administration;

import static org.belnofen.stone.soup.xapp.XappTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.plugin.PluginTestSupport;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;
import org.belnofen.stone.soup.xml.stream.XmlLoader;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * UserAdministration with the definition it loads from the classpath: a user database is opened,
 * a user is put in a group and allowed in a domain through the tree, saved and opened again.
 */
public class UserAdministrationTest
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

	static int row( final JTree tree, final String label ) throws Exception
	{
		final int[] found = { -1 };
		waitFor( () -> {
			try
			{
				SwingUtilities.invokeAndWait( () -> {
					for ( int loop = 0; loop < tree.getRowCount(); loop++ )
					{
						if ( tree.getPathForRow( loop ).getLastPathComponent().toString().equals( label ) )
							found[0] = loop;
					}
					// a tree rebuilt after an edit may come back folded
					for ( int loop = 0; found[0] < 0 && loop < tree.getRowCount(); loop++ )
						tree.expandRow( loop );
				} );
			}
			catch ( java.lang.reflect.InvocationTargetException e )
			{
				// the tree was being rebuilt meanwhile: look again
				found[0] = -1;
			}
			return found[0] >= 0;
		} );
		return found[0];
	}

	static void expand( final JTree tree, String label ) throws Exception
	{
		final int row = row( tree, label );
		SwingUtilities.invokeAndWait( () -> tree.expandRow( row ) );
	}

	static void open( JFrame frame, final File file ) throws Exception
	{
		click( menuItem( frame.getJMenuBar(), "Open" ) );
		PluginTestSupport.choose( file );
	}

	/**
	 * Right click a node, add a member from its popup and name it in the member's form.
	 */
	private void addMember( final JFrame frame, final JTree tree, String node, final String name ) throws Exception
	{
		mouse( tree, row( tree, node ), MouseEvent.BUTTON3 );
		// a click on an item closes the popup, which doClick does not do
		final JPopupMenu popup = showing( JPopupMenu.class );
		click( menuItem( popup, "member" ) );
		SwingUtilities.invokeAndWait( () -> popup.setVisible( false ) );
		waitFor( () -> find( frame.getContentPane(), JTextField.class, "name" ) != null
			&& find( frame.getContentPane(), JTextField.class, "name" ).getText().isEmpty() );
		final JTextField field = find( frame.getContentPane(), JTextField.class, "name" );
		SwingUtilities.invokeAndWait( () -> { field.setText( name ); field.postActionEvent(); } );
		row( tree, "Member " + name );
	}

	@Test
	public void aUserIsAddedToAGroupAndADomainSavedAndReopened() throws Exception
	{
		final File users = new File( folder.getRoot(), "users.xml" );
		FileHelper.buildFile( users.getPath(), "<administration>"
			+ "<users><user name=\"ann\" password=\"a\"/><user name=\"bob\" password=\"b\"/></users>"
			+ "<groups><group name=\"staff\"/></groups>"
			+ "<domains><domain name=\"site\"><allow/></domain></domains>"
			+ "<sessions/><settings sessionTimeout=\"1800\"/></administration>" );

		UserAdministration.main( new String[] { "jar://org/belnofen/stone/soup/xapp/application/administration/" } );
		final UserAdministration application = (UserAdministration)XappRootApplication.getRoot();
		final JFrame frame = (JFrame)application.getFrame();
		assertEquals( "User Administration", frame.getTitle() );
		assertNotNull( application.getUserManager() );

		open( frame, users );
		waitFor( () -> XmlApplication.getXmlData( application ).getElementByName( "users" ).getElementCount() == 2 );

		final JTree tree = find( frame.getContentPane(), JTree.class, null );
		expand( tree, "Groups" );
		addMember( frame, tree, "Group staff", "bob" );
		expand( tree, "Domains" );
		expand( tree, "Domain site" );
		addMember( frame, tree, "Allow", "ann" );
		click( menuItem( frame.getJMenuBar(), "Save" ) );

		waitFor( () -> FileHelper.readFile( users.getPath() ).contains( "member name=\"ann\"" ) );
		XmlElement saved = XmlLoader.load( users.getPath() );
		XmlPathSearch search = new XmlPathSearch( saved );
		assertNotNull( search.findElement( "administration/groups/group[@name='staff']/member[@name='bob']" ) );
		assertNotNull( search.findElement( "administration/domains/domain[@name='site']/allow/member[@name='ann']" ) );
		assertFalse( saved.toXml(), saved.toXml().contains( "_free-form" ) );

		// Opened again, the database holds both entries, and the user manager works on it.
		open( frame, users );
		waitFor( () -> XmlApplication.getXmlData( application ).getElementByName( "groups" ).getElementByIndex( 0 ).getElementCount() == 1 );
		assertEquals( "bob", application.getUserDB().findElement( "administration/groups/group[@name='staff']/member" ).getAttributeValueByName( "name" ) );
	}
}
