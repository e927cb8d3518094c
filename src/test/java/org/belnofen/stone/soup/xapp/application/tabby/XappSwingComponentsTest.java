package org.belnofen.stone.soup.xapp.application.tabby;

import static org.junit.Assert.assertEquals;
import static org.belnofen.stone.soup.xapp.XappTestSupport.*;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.InputStream;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.belnofen.stone.soup.xapp.plugin.PluginTestSupport;
import org.belnofen.stone.soup.xapp.swing.components.XappSwingTabs;
import org.belnofen.stone.soup.xapp.swing.dnd.XappSwingDragSource;
import org.belnofen.stone.soup.xml.XmlElement;
import org.junit.Test;

/**
 * Swing components of the tabs Tabby shows and of its drag and drop.
 */
public class XappSwingComponentsTest
{
	@Test
	public void aDraggedNodeIsOfferedAsPlainTextInTheStreamItsFlavorDeclares() throws Exception
	{
		File file = new File( PluginTestSupport.newFolder( "drag" ), "node.xml" );
		XappSwingDragSource source = new XappSwingDragSource( new JPanel(), null, file.getPath() );
		XappSwingDragSource.FileSelection selection = source.new FileSelection( file, new XmlElement( "node" ) );
		InputStream text = (InputStream)selection.getTransferData( DataFlavor.plainTextFlavor );
		assertEquals( file.getAbsolutePath(), new String( text.readAllBytes(), "unicode" ) );
	}

	@Test
	public void liveTabIconsAreDrawnOnceThePaneIsShownLater() throws Exception
	{
		final XappSwingTabs tabs = new XappSwingTabs();
		JPanel view = new JPanel();
		view.setSize( 40, 40 );
		tabs.getTab( "first" ).setIcon( "liveIcon" );
		tabs.setTabComponent( "first", view );
		tabs.getTab( "second" );
		// A refresh comes while the pane cannot make images yet.
		Thread.sleep( 2500 );

		final JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait( () -> { frame.getContentPane().add( tabs ); frame.pack(); frame.setVisible( true ); } );
		try
		{
			waitFor( () -> tabs.getIconAt( 0 ) != null );
		}
		finally
		{
			SwingUtilities.invokeAndWait( () -> frame.dispose() );
		}
	}
}
