package org.belnofen.stone.soup.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * SourceConsole, a JRootFrame: goto line selects the line, and closing the window asks its
 * destroy hook, which hands the edited text back without ending the program.
 */
public class SourceConsoleTest
{
	private SourceConsole console;

	@Test
	public void gotoLineSelectsItAndClosingHandsBackTheText() throws Exception
	{
		Assume.assumeFalse( GraphicsEnvironment.isHeadless() );
		SwingUtilities.invokeAndWait( new Runnable() {
			public void run() {
				console = new SourceConsole( "one\ntwo\nthree" );
				console.gotoLine( 2 );
			}
		} );
		try
		{
			assertEquals( "two", console.getTextConsole().getSelected().trim() );
			SwingUtilities.invokeAndWait( new Runnable() {
				public void run() {
					console.dispatchEvent( new WindowEvent( console, WindowEvent.WINDOW_CLOSING ) );
				}
			} );
			assertEquals( "one\ntwo\nthree", console.getSourceOnExit() );
			assertFalse( console.isDisplayable() );
		}
		finally
		{
			console.dispose();
		}
	}

	@Test
	public void enterInTheTextRenumbersTheGutter() throws Exception
	{
		Assume.assumeFalse( GraphicsEnvironment.isHeadless() );
		SwingUtilities.invokeAndWait( new Runnable() {
			public void run() {
				console = new SourceConsole( "one" );
				JTextArea text = (JTextArea) console.getTextConsole().getComponent();
				text.setText( "one\ntwo\nthree" );
				text.dispatchEvent( new KeyEvent( text, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n' ) );
			}
		} );
		try
		{
			// The gutter stands left of the text: three lines and two spare numbers.
			JTextArea gutter = (JTextArea) console.getTextConsole().getParent().getComponent( 0 );
			assertEquals( "01 \n02 \n03 \n04 \n05 \n", gutter.getText() );
			// The text is set in the gutter's font, so its lines stand beside their numbers.
			assertEquals( gutter.getFont(), console.getTextConsole().getComponent().getFont() );
		}
		finally
		{
			console.dispose();
		}
	}

	@Test
	public void replaceTakesFindAndReplaceLiterally() throws Exception
	{
		JTextConsole text = new JTextConsole();
		text.setText( "price $5 [a]" );
		text.replace( "[a]", "$6" );
		assertEquals( "price $5 $6", text.getText() );
	}
}
