package org.belnofen.stone.soup.xapp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Finding and answering the Swing parts of a running Xapp application from a test, with bounded
 * waits.
 */
public class XappTestSupport
{
	public static final long WAIT = 30000;

	public interface Condition
	{
		boolean holds() throws Exception;
	}

	public static void waitFor( Condition condition ) throws Exception
	{
		long end = System.currentTimeMillis() + WAIT;
		while ( !condition.holds() )
		{
			if ( System.currentTimeMillis() > end )
				throw new AssertionError( "timed out" );
			Thread.sleep( 50 );
		}
	}

	/**
	 * A definition file shipped with the main code, as a file.
	 */
	public static File definition( String resource ) throws Exception
	{
		URL url = XappTestSupport.class.getClassLoader().getResource( resource );
		return new File( url.toURI() );
	}

	public static JMenuItem menuItem( MenuElement menu, String name )
	{
		for ( MenuElement element : menu.getSubElements() )
		{
			if ( element instanceof JMenuItem && name.equals( ( (JMenuItem)element ).getName() ) )
				return (JMenuItem)element;
			JMenuItem found = menuItem( element, name );
			if ( found != null )
				return found;
		}
		return null;
	}

	public static <T> T find( Component component, Class<T> type, String name )
	{
		if ( type.isInstance( component ) && ( name == null || name.equals( component.getName() ) ) )
			return type.cast( component );
		if ( component instanceof Container )
		{
			for ( Component child : ( (Container)component ).getComponents() )
			{
				T found = find( child, type, name );
				if ( found != null )
					return found;
			}
		}
		return null;
	}

	/**
	 * The first showing window holding a component of the given type.
	 */
	public static <T> T showing( Class<T> type ) throws Exception
	{
		final Object[] found = new Object[1];
		waitFor( () -> {
			for ( Window window : Window.getWindows() )
			{
				T component = window.isShowing() ? find( window, type, null ) : null;
				if ( component != null && ( !( component instanceof Component ) || ( (Component)component ).isShowing() ) )
				{
					found[0] = component;
					return true;
				}
			}
			return false;
		} );
		// A window shown off the event thread posts its "shown" event (on which an option pane resets
		// its value) while it holds the tree lock: what the caller does next comes after that event.
		if ( found[0] instanceof Component )
		{
			synchronized ( ( (Component)found[0] ).getTreeLock() )
			{
			}
		}
		SwingUtilities.invokeAndWait( () -> {} );
		return type.cast( found[0] );
	}

	/**
	 * A button of any showing window.
	 */
	public static JButton button( final String name ) throws Exception
	{
		final JButton[] found = new JButton[1];
		waitFor( () -> {
			for ( Window window : Window.getWindows() )
			{
				if ( window.isShowing() && found[0] == null )
					found[0] = find( window, JButton.class, name );
			}
			return found[0] != null;
		} );
		return found[0];
	}

	public static String text( Component component )
	{
		StringBuffer text = new StringBuffer();
		if ( component instanceof JLabel && ( (JLabel)component ).getText() != null )
			text.append( ( (JLabel)component ).getText() ).append( '\n' );
		if ( component instanceof Container )
		{
			for ( Component child : ( (Container)component ).getComponents() )
				text.append( text( child ) );
		}
		return text.toString();
	}

	/**
	 * Waits for an option pane, answers it with the given option and gives its text.
	 */
	public static String answer( int option ) throws Exception
	{
		final JOptionPane pane = showing( JOptionPane.class );
		String text = text( pane );
		SwingUtilities.invokeAndWait( () -> pane.setValue( Integer.valueOf( option ) ) );
		waitFor( () -> !pane.isShowing() );
		return text;
	}

	public static void click( final JMenuItem item ) throws Exception
	{
		SwingUtilities.invokeLater( () -> item.doClick() );
	}

	/**
	 * Releases the given mouse button over a row of a tree, a popup trigger for the right button.
	 */
	public static void mouse( final JTree tree, final int row, final int button ) throws Exception
	{
		SwingUtilities.invokeAndWait( () -> {
			Rectangle bounds = tree.getRowBounds( row );
			tree.dispatchEvent( new MouseEvent( tree, MouseEvent.MOUSE_RELEASED, 0, 0, bounds.x + 5, bounds.y + 5, 1,
				button == MouseEvent.BUTTON3, button ) );
		} );
	}

	public static void disposeWindows() throws Exception
	{
		SwingUtilities.invokeAndWait( () -> {
			for ( Window window : Window.getWindows() )
			{
				if ( window instanceof JDialog )
					( (JDialog)window ).setVisible( false );
				window.dispose();
			}
		} );
	}
}
