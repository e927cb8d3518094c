package org.belnofen.stone.soup.xapp.application.schema.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.belnofen.stone.soup.xapp.XappTestSupport.*;
import static org.belnofen.stone.soup.xapp.plugin.PluginTestSupport.*;

import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.xapp.XApplication;
import org.belnofen.stone.soup.xapp.XappApplicationFrame;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.application.xml.editor.XmlEditor;
import org.belnofen.stone.soup.xapp.controller.xml.XmlApplication;
import org.belnofen.stone.soup.xapp.plugin.PluginTestSupport;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;
import org.belnofen.stone.soup.xml.stream.XmlLoader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * SchemaBuilder from its shipped definition: a schema built from two example files, searched with
 * its XPath plugin and handed to the Xml editor of its Xml editor plugin, and saved with its view
 * for XmlEditor to label an example by; and the command line schema builder.
 */
public class SchemaBuilderTest
{
	private PluginTestSupport support = new PluginTestSupport();
	private File folder;
	private File first;
	private File second;

	@Before
	public void examples() throws Exception
	{
		support.keep();
		folder = PluginTestSupport.newFolder( "examples" );
		first = new File( folder, "first.xml" );
		FileHelper.buildFile( first.getPath(), "<library><book title=\"Emma\" year=\"1815\"><note>first edition</note></book><book title=\"Persuasion\"/></library>" );
		second = new File( folder, "second.xml" );
		FileHelper.buildFile( second.getPath(), "<library><book title=\"Mansfield Park\" year=\"1814\"/>"
			+ "<shelf><shelfType>oak</shelfType></shelf></library>" );
	}

	@After
	public void restore() throws Exception
	{
		support.restore();
	}

	private SchemaBuilder start() throws Exception
	{
		File builder = copy( "org/belnofen/stone/soup/xapp/application/schema/builder/xapp-definition.xml", PluginTestSupport.newFolder( "builder" ) );
		SchemaBuilder.main( new String[] { builder.getPath() + "/", "xapp-definition.xml" } );
		return (SchemaBuilder)XappRootApplication.getRoot();
	}

	private static XmlElement query( XmlElement schema, String query )
	{
		return new XmlPathSearch( schema ).findElement( query );
	}

	private XmlElement build( SchemaBuilder builder ) throws Exception
	{
		JFrame frame = (JFrame)builder.getFrame();
		click( menuItem( frame.getJMenuBar(), "Add Example" ) );
		choose( first );
		click( menuItem( frame.getJMenuBar(), "Add Example" ) );
		choose( second );
		click( menuItem( frame.getJMenuBar(), "Build" ) );
		waitFor( () -> XmlApplication.getXmlData( builder ).getElementCount() > 0 );
		return XmlApplication.getXmlData( builder );
	}

	@Test
	public void aSchemaIsBuiltFromTwoExampleFiles() throws Exception
	{
		XmlElement schema = build( start() );

		assertEquals( "schema", schema.getName() );
		assertEquals( "true", query( schema, "schema/node[@name='library']" ).getAttributeValueByName( "root" ) );
		assertEquals( "*", query( schema, "schema/node[@name='library']/child[@name='book']" ).getAttributeValueByName( "max" ) );
		assertEquals( "true", query( schema, "schema/node[@name='book']/attribute[@name='title']" ).getAttributeValueByName( "required" ) );
		assertEquals( "false", query( schema, "schema/node[@name='book']/attribute[@name='year']" ).getAttributeValueByName( "required" ) );
		assertEquals( "0", query( schema, "schema/node[@name='book']/child[@name='note']" ).getAttributeValueByName( "min" ) );
		assertEquals( "true", query( schema, "schema/node[@name='note']" ).getAttributeValueByName( "hasCData" ) );
	}

	@Test
	public void theXPathSearchSelectsTheNodesOfTheSchema() throws Exception
	{
		SchemaBuilder builder = start();
		build( builder );
		JFrame frame = (JFrame)builder.getFrame();

		click( menuItem( frame.getJMenuBar(), "XPath Search" ) );
		final JFrame form = frame( "XPath Search" );
		type( form, "query", "schema/node[@name='book']" );
		press( form, "search" );
		final JTree tree = find( frame.getContentPane(), JTree.class, null );
		waitFor( () -> tree.getSelectionCount() == 1 );
		assertEquals( "book", tree.getSelectionPath().getLastPathComponent().toString() );
	}

	@Test
	public void theXmlEditorPluginEditsTheBuiltSchemaWithAChosenSchema() throws Exception
	{
		SchemaBuilder builder = start();
		XmlElement schema = build( builder );
		File schemas = new File( folder, "schemas.schema" );
		FileHelper.buildFile( schemas.getPath(), "<schema><node name=\"schema\" root=\"true\"><child name=\"node\" min=\"0\" max=\"*\"/>"
			+ "<child name=\"list\" min=\"0\" max=\"*\"/></node><node name=\"node\"><attribute name=\"name\"/></node></schema>" );
		FileHelper.buildFile( schemas.getPath() + "-view", "<view><nodeView name=\"node\" viewName=\"@name\"/></view>" );

		click( menuItem( ( (JFrame)builder.getFrame() ).getJMenuBar(), "Edit Xml" ) );
		choose( schemas );
		final XApplication[] editor = new XApplication[1];
		waitFor( () -> {
			for ( Window window : Window.getWindows() )
				if ( window.isShowing() && window instanceof XappApplicationFrame && ( (Frame)window ).getTitle().startsWith( "Xml Editor" ) )
					editor[0] = XappRootApplication.getRoot( (XappApplicationFrame)window );
			return editor[0] instanceof XmlEditor && XmlApplication.getXmlData( (XmlEditor)editor[0] ).getElementCount() > 0;
		} );
		assertEquals( schemas.getPath(), ( (XmlEditor)editor[0] ).getSchemaFile() );
		assertEquals( schema.toXml(), XmlApplication.getXmlData( (XmlEditor)editor[0] ).toXml() );
	}

	@Test
	public void theSavedViewLabelsAnExampleOpenedInTheXmlEditor() throws Exception
	{
		SchemaBuilder builder = start();
		build( builder );
		JFrame frame = (JFrame)builder.getFrame();
		File lib = new File( folder, "lib.schema" );
		File view = new File( folder, "lib.schema-view" );
		click( menuItem( frame.getJMenuBar(), "Save As" ) );
		choose( lib );
		click( menuItem( frame.getJMenuBar(), "Save View" ) );
		choose( view );
		waitFor( () -> lib.length() > 0 && view.length() > 0 );

		File editorFolder = copy( "org/belnofen/stone/soup/xapp/application/xml/editor/xml-editor.xapp", PluginTestSupport.newFolder( "editor" ) );
		XmlEditor editor = new XmlEditor( new File( editorFolder, "xml-editor.xapp" ).getPath() );
		JFrame editorFrame = (JFrame)editor.getFrame();
		click( menuItem( editorFrame.getJMenuBar(), "Open Schema" ) );
		choose( lib );
		waitFor( () -> lib.getPath().equals( editor.getSchemaFile() ) );
		click( menuItem( editorFrame.getJMenuBar(), "Open" ) );
		choose( first );
		waitFor( () -> XmlApplication.getXmlData( editor ).getElementByIndex( 1 ) != null
			&& "Persuasion".equals( XmlApplication.getXmlData( editor ).getElementByIndex( 1 ).getAttributeValueByName( "title" ) ) );
		final JTree tree = find( editorFrame.getContentPane(), JTree.class, null );
		waitFor( () -> {
			SwingUtilities.invokeAndWait( () -> tree.expandRow( 0 ) );
			return tree.getRowCount() == 3;
		} );
		assertEquals( "Emma", tree.getPathForRow( 1 ).getLastPathComponent().toString() );
		// a node without a name, id or title attribute is labelled by its name
		assertEquals( "library", tree.getPathForRow( 0 ).getLastPathComponent().toString() );
	}

	@Test
	public void theCommandLineBuilderPrintsTheSchemaWithItsValueLists() throws Exception
	{
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut( new PrintStream( printed, true, "UTF-8" ) );
		BuildSchemaFromExamples.main( new String[] { first.getPath(), second.getPath() } );
		support.restore();

		XmlElement schema = XmlLoader.getStandardParser().parseDocument( printed.toString( "UTF-8" ).trim() );
		assertEquals( "true", query( schema, "schema/node[@name='library']" ).getAttributeValueByName( "root" ) );
		// A value list is named as the type that refers to it.
		String type = query( schema, "schema/node[@name='shelfType']" ).getAttributeValueByName( "CDataType" );
		assertTrue( type, type.startsWith( "list:" ) );
		XmlElement list = query( schema, "schema/list[@name='" + type.substring( 5 ) + "']" );
		assertNotNull( type, list );
		assertTrue( list.getValue().contains( "oak" ) );
	}

	@Test
	public void anAttributeFirstSeenInALaterExampleIsOptional() throws Exception
	{
		File later = new File( folder, "later.xml" );
		FileHelper.buildFile( later.getPath(), "<library><book title=\"Emma\"/><book title=\"Sanditon\" unfinished=\"yes\"/></library>" );
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut( new PrintStream( printed, true, "UTF-8" ) );
		BuildSchemaFromExamples.main( new String[] { later.getPath() } );
		support.restore();

		XmlElement schema = XmlLoader.getStandardParser().parseDocument( printed.toString( "UTF-8" ).trim() );
		assertEquals( "true", query( schema, "schema/node[@name='book']/attribute[@name='title']" ).getAttributeValueByName( "required" ) );
		assertEquals( "false", query( schema, "schema/node[@name='book']/attribute[@name='unfinished']" ).getAttributeValueByName( "required" ) );
	}

	@Test
	public void aChildFirstSeenInALaterInstanceIsOptional() throws Exception
	{
		File later = new File( folder, "later.xml" );
		FileHelper.buildFile( later.getPath(), "<library><book title=\"Emma\"/><book title=\"Sanditon\"><note>unfinished</note></book></library>" );
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut( new PrintStream( printed, true, "UTF-8" ) );
		BuildSchemaFromExamples.main( new String[] { later.getPath() } );
		support.restore();

		XmlElement schema = XmlLoader.getStandardParser().parseDocument( printed.toString( "UTF-8" ).trim() );
		assertEquals( "0", query( schema, "schema/node[@name='book']/child[@name='note']" ).getAttributeValueByName( "min" ) );
	}
}
