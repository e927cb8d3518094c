package org.belnofen.stone.soup.xapp.application.tabby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.belnofen.stone.soup.xapp.XappTestSupport.*;
import static org.belnofen.stone.soup.xapp.plugin.PluginTestSupport.*;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

import org.belnofen.stone.soup.clipboard.ClipboardHelper;
import org.belnofen.stone.soup.swing.ListConsole;
import org.belnofen.stone.soup.swing.SourceConsole;
import org.belnofen.stone.soup.xapp.XappTheme;
import org.belnofen.stone.soup.xapp.components.XappTextArea;
import org.belnofen.stone.soup.xapp.components.form.XForm;
import org.belnofen.stone.soup.xapp.plugin.PluginTestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The menu actions of the form plugins Tabby ships with, each done once through its menu and its
 * form.
 */
public class TabbyPluginsTest
{
	private PluginTestSupport support = new PluginTestSupport();
	private File tabbyFolder;
	private Tabby tabby;
	private JFrame frame;

	@Before
	public void start() throws Exception
	{
		support.keep();
		tabbyFolder = copy( "org/belnofen/stone/soup/xapp/application/tabby/tabby.xml", PluginTestSupport.newFolder( "tabby" ) );
		tabby = new Tabby( new File( tabbyFolder, "tabby.xml" ).getPath() );
		frame = (JFrame)tabby.getFrame();
	}

	@After
	public void restore() throws Exception
	{
		support.restore();
	}

	@Test
	public void aRegularExpressionIsTestedAgainstBothSamples() throws Exception
	{
		click( menuItem( frame.getJMenuBar(), "Test Regular Expression" ) );
		final JFrame form = frame( "Regular Expression" );
		type( form, "expression", "[a-z]+" );
		type( form, "testA", "abc" );
		type( form, "testB", "abC" );
		press( form, "testRegExp" );
		waitFor( () -> "false".equals( find( form.getContentPane(), JTextField.class, "passB" ).getText() ) );
		assertEquals( "true", find( form.getContentPane(), JTextField.class, "passA" ).getText() );
	}

	@Test
	public void settingsAreAppliedToTheApplication() throws Exception
	{
		// On start the settings of the plugin file are applied.
		assertEquals( 640, frame.getWidth() );

		click( menuItem( frame.getJMenuBar(), "Application Settings" ) );
		final JFrame form = frame( "Application Settings" );
		assertEquals( "640", find( form.getContentPane(), JTextField.class, "width" ).getText() );
		type( form, "width", "520" );
		type( form, "height", "310" );
		final JCheckBox autosave = find( form.getContentPane(), JCheckBox.class, "autosave" );
		SwingUtilities.invokeAndWait( () -> autosave.setSelected( false ) );
		press( form, "applySettings" );
		waitFor( () -> frame.getWidth() == 520 && !form.isShowing() );
		assertEquals( 310, frame.getHeight() );
		assertFalse( tabby.isAutoSaveOn() );
	}

	@Test
	public void proxyPropertiesAreSet() throws Exception
	{
		Properties kept = (Properties)System.getProperties().clone();
		try
		{
			click( menuItem( frame.getJMenuBar(), "Proxy Settings" ) );
			final JFrame form = frame( "Proxy" );
			final JCheckBox useProxy = find( form.getContentPane(), JCheckBox.class, "useProxy" );
			SwingUtilities.invokeAndWait( () -> useProxy.setSelected( true ) );
			type( form, "host", "127.0.0.1" );
			type( form, "port", "3128" );
			press( form, "setProxy" );
			waitFor( () -> "true".equals( System.getProperty( "proxySet" ) ) );
			assertEquals( "127.0.0.1", System.getProperty( "proxyHost" ) );
			assertEquals( "3128", System.getProperty( "proxyPort" ) );
		}
		finally
		{
			System.setProperties( kept );
		}
	}

	@Test
	public void theDfmlDocumentOfTheDefinitionIsCompiled() throws Exception
	{
		click( menuItem( frame.getJMenuBar(), "Compile DFML" ) );
		final File stub = new File( tabbyFolder, "dfml/LetterStub.java" );
		waitFor( () -> stub.length() > 0 );
		assertTrue( new File( tabbyFolder, "dfml/Letter.java" ).exists() );
		assertTrue( new File( tabbyFolder, "dfml/LetterController.java" ).exists() );
	}

	@Test
	public void aChosenFormIsShownInAFrame() throws Exception
	{
		click( menuItem( frame.getJMenuBar(), "Show Form" ) );
		input( "about" );
		JFrame shown = frame( "about" );
		assertNotNull( find( shown.getContentPane(), XForm.class, "about" ) );
	}

	@Test
	public void aHelpPageIsShownAndBackReturnsToThePageBefore() throws Exception
	{
		click( menuItem( frame.getJMenuBar(), "Show Help" ) );
		final JEditorPane page = showing( JEditorPane.class );
		waitFor( () -> page.getText().contains( "Tabby is a window of tabs" ) );
		// Home, Back and Refresh share one panel.
		final JButton backButton = (JButton)find( SwingUtilities.getRoot( page ), JButton.class, null ).getParent().getComponent( 1 );
		assertEquals( "Back", backButton.getText() );
		assertFalse( backButton.isEnabled() );

		final URL plugins = new File( tabbyFolder, "help/plugins.html" ).toURI().toURL();
		SwingUtilities.invokeAndWait( () -> page.fireHyperlinkUpdate( new HyperlinkEvent( page, HyperlinkEvent.EventType.ACTIVATED, plugins ) ) );
		waitFor( () -> page.getText().contains( "names its class" ) );
		assertTrue( backButton.isEnabled() );

		SwingUtilities.invokeLater( () -> backButton.doClick() );
		waitFor( () -> page.getText().contains( "Tabby is a window of tabs" ) );
		// Back went to the first page and left no page to go back to.
		assertFalse( backButton.isEnabled() );
	}

	@Test
	public void developerToolsListComponentsAndActionsAndRunAScript() throws Exception
	{
		click( menuItem( frame.getJMenuBar(), "List Components" ) );
		final ListConsole components = showing( ListConsole.class );
		waitFor( () -> components.getList().toString().contains( "notes" ) );
		components.dispose();

		click( menuItem( frame.getJMenuBar(), "List Actions" ) );
		final ListConsole actions = showing( ListConsole.class );
		waitFor( () -> actions.getList().toString().contains( "showRegExp method:showRegExp Adapter:Application" ) );
		actions.dispose();

		click( menuItem( frame.getJMenuBar(), "Show Javascript Console" ) );
		final SourceConsole console = showing( SourceConsole.class );
		SwingUtilities.invokeAndWait( () -> console.setSource( "Xapp.setField('notes','text','set by a script')" ) );
		// SourceConsole shows itself before the Javascript console adds its menu
		waitFor( () -> console.getJMenuBar().getMenuCount() == 3 );
		final JMenuItem run = console.getJMenuBar().getMenu( console.getJMenuBar().getMenuCount() - 1 ).getItem( 0 );
		assertEquals( "Run", run.getText() );
		click( run );
		final XappTextArea notes = find( frame.getContentPane(), XappTextArea.class, "text" );
		waitFor( () -> "set by a script".equals( notes.getData() ) );
		console.dispose();

		ClipboardHelper.toClipboard( "say \"hi\"\nbye" );
		click( menuItem( frame.getJMenuBar(), "Clipboard to Java String" ) );
		assertEquals( "Clipboard text converted\n", answer( JOptionPane.OK_OPTION ) );
		assertEquals( "\"say \\\"hi\\\"\\r\\n\"\r\n+\"bye\\r\\n\";\r\n", ClipboardHelper.fromClipboard() );
	}

	@Test
	public void aSchemeBecomesTheThemeOfTheApplication() throws Exception
	{
		LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
		MetalTheme theme = MetalLookAndFeel.getCurrentTheme();
		try
		{
			click( menuItem( frame.getJMenuBar(), "Show Scheme Template" ) );
			final JFrame form = frame( "Scheme" );
			type( form, "backgroundColor", "#EEEEDD" );
			press( form, "createScheme" );
			waitFor( () -> MetalLookAndFeel.getCurrentTheme() instanceof XappTheme );
			assertEquals( new Color( 0xEE, 0xEE, 0xDD ), MetalLookAndFeel.getCurrentTheme().getControl() );
		}
		finally
		{
			MetalLookAndFeel.setCurrentTheme( theme );
			UIManager.setLookAndFeel( lookAndFeel );
		}
	}
}
