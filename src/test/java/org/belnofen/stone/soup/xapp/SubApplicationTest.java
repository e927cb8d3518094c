package org.belnofen.stone.soup.xapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.belnofen.stone.soup.xapp.XappTestSupport.*;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.xapp.application.start.StartXappApplication;
import org.belnofen.stone.soup.xapp.application.start.StartXappXmlApplication;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Applications shown inside the frame of another: the "application" container and the sub
 * application boot loader.
 */
public class SubApplicationTest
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
	public void anApplicationContainerRunsItsDefinitionInItsOwnFrame() throws Exception
	{
		String editor = FileHelper.readFile( definition( "org/belnofen/stone/soup/xapp/application/start/xml-demo.xml" ).getPath() );
		FileHelper.buildFile( new File( folder.getRoot(), "editor.xml" ).getPath(), editor );
		String host = new File( folder.getRoot(), "host.xml" ).getPath();
		FileHelper.buildFile( host,
			"<xapp title=\"Host\"><view><container type=\"tabbedPane\" name=\"tabs\">"
			+ "<tab title=\"Editor\"><container type=\"application\" name=\"editor\" definitionFile=\"editor.xml\"/></tab>"
			+ "</container></view><controller/><application/></xapp>" );

		StartXappApplication application = new StartXappApplication( host );
		XappApplicationFrame frame = (XappApplicationFrame)application.getComponentStore().getXappComponent( "editor" );
		XApplication sub = XappRootApplication.getRoot( frame );

		assertTrue( sub instanceof XmlApplication );
		assertNotSame( application, sub );
		assertFalse( sub.isRootApplication() );
		assertEquals( "editor", sub.getTitle() );
		assertEquals( "notes", XmlApplication.getXmlData( (XmlApplication)sub ).getName() );

		// On the event thread, an event inside the sub application's frame belongs to it.
		final JTree tree = find( (Component)frame, JTree.class, null );
		final XApplication[] eventRoot = new XApplication[1];
		tree.addMouseListener( new MouseAdapter() {
			public void mouseClicked( MouseEvent e )
			{
				eventRoot[0] = XappRootApplication.getRoot();
			}
		} );
		SwingUtilities.invokeAndWait( () -> tree.dispatchEvent( new MouseEvent( tree, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false ) ) );
		assertSame( sub, eventRoot[0] );
	}

	@Test
	public void theBootLoaderStartsAnApplicationInAGivenFrame() throws Exception
	{
		XappApplicationFrame frame = XappRootApplication.getComponentFactory().buildSubApplicationFrame();
		XApplication sub = XappSubAppBootLoader.loadXappApplication( StartXappXmlApplication.class.getName(),
			definition( "org/belnofen/stone/soup/xapp/application/start/xml-demo.xml" ).getPath(), frame );

		assertSame( frame, sub.getFrame() );
		assertSame( sub, XappRootApplication.getRoot( frame ) );
		assertFalse( sub.isRootApplication() );
		assertEquals( "Xml Demo", frame.getTitle() );
	}
}
