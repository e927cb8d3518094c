package org.belnofen.stone.soup.xapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.belnofen.stone.soup.xapp.XappTestSupport.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.xapp.application.start.StartXappXmlApplication;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.plugin.PluginTestSupport;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * StartXappXmlApplication with the demo definition shipped with it: open a file against the
 * definition's schema, edit a node in its form, add a node, save and read the file back.
 */
public class StartXappXmlApplicationTest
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

	@Test
	public void aFileIsOpenedEditedThroughTheFormsAndSaved() throws Exception
	{
		final File notes = new File( folder.getRoot(), "notes.xml" );
		FileHelper.buildFile( notes.getPath(), "<notes><note title=\"first\">hello</note></notes>" );
		final StartXappXmlApplication application = new StartXappXmlApplication( definition( "org/belnofen/stone/soup/xapp/application/start/xml-demo.xml" ).getPath() );
		JFrame frame = (JFrame)application.getFrame();

		click( menuItem( frame.getJMenuBar(), "Open" ) );
		PluginTestSupport.choose( notes );
		waitFor( () -> XmlApplication.getXmlData( application ).getElementCount() == 1 );

		// Selecting the note opens the form the view defines for it; a change is saved at once.
		final JTree tree = find( frame.getContentPane(), JTree.class, null );
		SwingUtilities.invokeAndWait( () -> tree.expandRow( 0 ) );
		mouse( tree, 1, MouseEvent.BUTTON1 );
		waitFor( () -> find( frame.getContentPane(), JTextField.class, "title" ) != null );
		final JTextField title = find( frame.getContentPane(), JTextField.class, "title" );
		assertEquals( "first", title.getText() );
		assertEquals( "hello", find( frame.getContentPane(), JTextField.class, "@value" ).getText() );
		SwingUtilities.invokeAndWait( () -> { title.setText( "changed" ); title.postActionEvent(); } );
		waitFor( () -> FileHelper.readFile( notes.getPath() ).contains( "changed" ) );

		// The popup of the root adds a child the schema allows, with its default attribute.
		mouse( tree, 0, MouseEvent.BUTTON3 );
		click( menuItem( showing( JPopupMenu.class ), "note" ) );
		waitFor( () -> XmlApplication.getXmlData( application ).getElementCount() == 2 );
		click( menuItem( frame.getJMenuBar(), "Save" ) );

		waitFor( () -> XmlLoader.load( notes.getPath() ).getElementCount() == 2 );
		XmlElement saved = XmlLoader.load( notes.getPath() );
		assertEquals( "notes", saved.getName() );
		assertEquals( "changed", saved.getElementByIndex( 0 ).getAttributeValueByName( "title" ) );
		assertEquals( "hello", saved.getElementByIndex( 0 ).getValue() );
		assertEquals( "untitled", saved.getElementByIndex( 1 ).getAttributeValueByName( "title" ) );
		assertTrue( frame.getTitle().endsWith( "notes.xml" ) );

		// A node dropped on the root, as a drag from the tree sends it, moves to the root's end.
		XmlElement first = XmlApplication.getXmlData( application ).getElementByIndex( 0 );
		Rectangle root = tree.getRowBounds( 0 );
		XmlElement drop = new XmlElement( "drop" );
		drop.addAttribute( "x", "" + ( root.x + 5 ) );
		drop.addAttribute( "y", "" + ( root.y + 5 ) );
		drop.addChild( "node" ).addChild( first );
		assertTrue( application.waitForTransaction( WAIT, application.receiveXappData( drop ) ) );
		assertSame( first, XmlApplication.getXmlData( application ).getElementByIndex( 1 ) );
	}
}
