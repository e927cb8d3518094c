package org.belnofen.stone.soup.xapp.plugin;

import static org.belnofen.stone.soup.xapp.XappTestSupport.*;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.xapp.XApplication;

/**
 * Running the shipped applications and their plugins from a copy of their folder, and answering
 * the dialogs they open, with bounded waits.
 */
public class PluginTestSupport
{
	private static File root;
	private static int folders = 0;

	/**
	 * A new empty folder that lasts until the JVM ends. Applications watch their definition file
	 * for as long as the JVM runs, and report it when it is deleted, so the folders of a test run
	 * stay until then.
	 */
	public static synchronized File newFolder( String name ) throws Exception
	{
		if ( root == null )
		{
			root = Files.createTempDirectory( "plugins" ).toFile();
			final Path rootPath = root.toPath();
			Runtime.getRuntime().addShutdownHook( new Thread( () -> {
				try ( Stream<Path> paths = Files.walk( rootPath ) )
				{
					paths.sorted( java.util.Comparator.reverseOrder() ).forEach( path -> path.toFile().delete() );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			} ) );
		}
		File folder = new File( root, ( folders++ ) + "/" + name );
		folder.mkdirs();
		return folder;
	}

	private String userDir;
	private PrintStream out;
	private PrintStream err;

	/**
	 * Keeps what a run may change in the JVM: user.dir and the standard streams.
	 */
	public void keep()
	{
		userDir = System.getProperty( "user.dir" );
		out = System.out;
		err = System.err;
	}

	public void restore() throws Exception
	{
		disposeWindows();
		System.setProperty( "user.dir", userDir );
		System.setOut( out );
		System.setErr( err );
	}

	/**
	 * Copies the folder a definition is shipped in (with its plugins and data) into target.
	 */
	public static File copy( String definitionResource, File target ) throws Exception
	{
		Path from = definition( definitionResource ).toPath().getParent();
		try ( Stream<Path> paths = Files.walk( from ) )
		{
			for ( Path path : (Iterable<Path>)paths::iterator )
			{
				Path to = target.toPath().resolve( from.relativize( path ).toString() );
				if ( Files.isDirectory( path ) )
					Files.createDirectories( to );
				else
					Files.copy( path, to );
			}
		}
		return target;
	}

	public static void replace( File file, String from, String to ) throws Exception
	{
		FileHelper.buildFile( file.getPath(), FileHelper.readFile( file.getPath() ).replace( from, to ) );
	}

	public interface Start
	{
		XApplication start() throws Exception;
	}

	/**
	 * Starts an application on a thread of its own, for starts that wait on a dialog.
	 */
	public static Thread startLater( final Start start, final XApplication[] started )
	{
		Thread thread = new Thread( () -> {
			try
			{
				started[0] = start.start();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		} );
		thread.start();
		return thread;
	}

	/**
	 * Answers the next input dialog with a value.
	 */
	public static void input( final Object value ) throws Exception
	{
		final JOptionPane pane = showing( JOptionPane.class );
		SwingUtilities.invokeAndWait( () -> {
			pane.setInputValue( value );
			pane.setValue( Integer.valueOf( JOptionPane.OK_OPTION ) );
		} );
		waitFor( () -> !pane.isShowing() );
	}

	/**
	 * Chooses a file in the next file browser.
	 */
	public static void choose( final File file ) throws Exception
	{
		final JFileChooser chooser = showing( JFileChooser.class );
		SwingUtilities.invokeAndWait( () -> { chooser.setSelectedFile( file ); chooser.approveSelection(); } );
		waitFor( () -> !chooser.isShowing() );
	}

	/**
	 * Types a text into a text field of a frame.
	 */
	public static void type( JFrame frame, String field, String text ) throws Exception
	{
		final JTextField input = find( frame.getContentPane(), JTextField.class, field );
		SwingUtilities.invokeAndWait( () -> input.setText( text ) );
	}

	/**
	 * Presses a button of a frame, without waiting for what it does.
	 */
	public static void press( JFrame frame, String button ) throws Exception
	{
		final AbstractButton pressed = find( frame.getContentPane(), AbstractButton.class, button );
		SwingUtilities.invokeLater( () -> pressed.doClick() );
	}

	/**
	 * The showing frame with the given title.
	 */
	public static JFrame frame( final String title ) throws Exception
	{
		final JFrame[] found = new JFrame[1];
		waitFor( () -> {
			for ( Window window : Window.getWindows() )
			{
				if ( window instanceof JFrame && window.isShowing() && title.equals( ( (Frame)window ).getTitle() ) )
				{
					found[0] = (JFrame)window;
					return true;
				}
			}
			return false;
		} );
		return found[0];
	}
}
