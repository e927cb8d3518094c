package org.belnofen.stone.soup.xapp.application.xml.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.belnofen.stone.soup.xapp.XappTestSupport.*;
import static org.belnofen.stone.soup.xapp.plugin.PluginTestSupport.*;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.controller.xml.XmlSchemaController;
import org.belnofen.stone.soup.xapp.plugin.PluginTestSupport;
import org.belnofen.stone.soup.xapp.xpath.XappXPathDB;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * XmlEditor from its shipped xml-editor.xapp: an XML file opened, edited and saved, and the menu
 * actions of the plugins of its plugin folder.
 */
public class XmlEditorTest
{
	private PluginTestSupport support = new PluginTestSupport();
	private File editorFolder;
	private File books;
	private File schema;
	private XmlEditor editor;
	private JFrame frame;

	@Before
	public void start() throws Exception
	{
		support.keep();
		editorFolder = copy( "org/belnofen/stone/soup/xapp/application/xml/editor/xml-editor.xapp", PluginTestSupport.newFolder( "editor" ) );
		books = new File( editorFolder.getParentFile(), "books.xml" );
		FileHelper.buildFile( books.getPath(), "<library><book title=\"Emma\"/><book title=\"Persuasion\"/></library>" );
		schema = new File( editorFolder.getParentFile(), "books.schema" );
		FileHelper.buildFile( schema.getPath(), "<schema><node name=\"library\" root=\"true\"><child name=\"book\" min=\"0\" max=\"*\"/></node>"
			+ "<node name=\"book\"><attribute name=\"title\" required=\"true\" default=\"untitled\"/></node></schema>" );
		FileHelper.buildFile( schema.getPath() + "-view", "<view><nodeView name=\"library\" viewName=\"[NAME]\"/><nodeView name=\"book\" viewName=\"@title\"/></view>" );
		editor = new XmlEditor( new File( editorFolder, "xml-editor.xapp" ).getPath() );
		frame = (JFrame)editor.getFrame();
	}

	@After
	public void restore() throws Exception
	{
		support.restore();
	}

	/**
	 * Opens the schema of the books, then the books.
	 */
	private void open() throws Exception
	{
		click( menuItem( frame.getJMenuBar(), "Open Schema" ) );
		choose( schema );
		waitFor( () -> schema.getPath().equals( editor.getSchemaFile() ) );
		click( menuItem( frame.getJMenuBar(), "Open" ) );
		choose( books );
		waitFor( () -> XmlApplication.getXmlData( editor ).getName().equals( "library" ) );
	}

	@Test
	public void anXmlFileIsOpenedEditedAndSaved() throws Exception
	{
		assertEquals( 5, editor.getPluginStore().getPlugins().length );
		open();

		final JTree tree = find( frame.getContentPane(), JTree.class, null );
		waitFor( () -> {
			SwingUtilities.invokeAndWait( () -> tree.expandRow( 0 ) );
			return tree.getRowCount() == 3;
		} );
		mouse( tree, 1, MouseEvent.BUTTON1 );
		waitFor( () -> find( frame.getContentPane(), JTextField.class, "title" ) != null );
		final JTextField title = find( frame.getContentPane(), JTextField.class, "title" );
		assertEquals( "Emma", title.getText() );
		SwingUtilities.invokeAndWait( () -> { title.setText( "Sense and Sensibility" ); title.postActionEvent(); } );
		waitFor( () -> "Sense and Sensibility".equals( XmlApplication.getXmlData( editor ).getElementByIndex( 0 ).getAttributeValueByName( "title" ) ) );

		click( menuItem( frame.getJMenuBar(), "Save" ) );
		waitFor( () -> FileHelper.readFile( books.getPath() ).contains( "Sense and Sensibility" ) );
		XmlElement saved = XmlLoader.load( books.getPath() );
		assertEquals( "library", saved.getName() );
		assertEquals( "Persuasion", saved.getElementByIndex( 1 ).getAttributeValueByName( "title" ) );
	}

	@Test
	public void anXPathSearchSelectsTheNodesFound() throws Exception
	{
		open();
		click( menuItem( frame.getJMenuBar(), "XPath Search" ) );
		final JFrame form = frame( "XPath Search" );
		type( form, "query", "library/book" );
		press( form, "search" );
		final JTree tree = find( frame.getContentPane(), JTree.class, null );
		waitFor( () -> tree.getSelectionCount() == 2 );
		assertEquals( "Persuasion", tree.getSelectionPaths()[1].getLastPathComponent().toString() );
	}

	@Test
	public void aRegularExpressionIsTested() throws Exception
	{
		click( menuItem( frame.getJMenuBar(), "Test Regular Expression" ) );
		final JFrame form = frame( "Regular Expression" );
		type( form, "expression", "a.c" );
		type( form, "testA", "abc" );
		type( form, "testB", "abd" );
		press( form, "testRegExp" );
		waitFor( () -> "false".equals( find( form.getContentPane(), JTextField.class, "passB" ).getText() ) );
		assertEquals( "true", find( form.getContentPane(), JTextField.class, "passA" ).getText() );
	}

	@Test
	public void theSettingsOfAnXmlApplicationOpenTheSchemaNamed() throws Exception
	{
		click( menuItem( frame.getJMenuBar(), "Application Settings" ) );
		final JFrame form = frame( "Application Settings" );
		type( form, "schema", schema.getPath() );
		type( form, "height", "350" );
		press( form, "applySettings" );
		waitFor( () -> schema.getPath().equals( editor.getSchemaFile() ) );
		assertEquals( 350, frame.getHeight() );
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
			type( form, "port", "8123" );
			press( form, "setProxy" );
			waitFor( () -> "8123".equals( System.getProperty( "proxyPort" ) ) );
			assertEquals( "true", System.getProperty( "proxySet" ) );
			assertEquals( "127.0.0.1", System.getProperty( "proxyHost" ) );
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
		final File template = new File( editorFolder, "dfml/Page.java" );
		waitFor( () -> template.length() > 0 && new File( editorFolder, "dfml/PageStub.java" ).length() > 0 );
		assertTrue( FileHelper.readFile( template.getPath() ).contains( "package pages;" ) );
	}

	@Test
	public void theRootIsNotMovedDown() throws Exception
	{
		XmlSchemaController controller = new XmlSchemaController( new XappXPathDB( schema.getPath() ).getSubXPathDB( "" ) );
		XmlElement root = XmlLoader.load( books.getPath() );
		controller.moveDown( root, root );
		assertEquals( "Emma", root.getElementByIndex( 0 ).getAttributeValueByName( "title" ) );
		assertEquals( 2, root.getElementCount() );
	}
}
