package org.belnofen.stone.soup.dfml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import javax.tools.ToolProvider;

import org.belnofen.stone.soup.xml.XmlElement;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DFML: a .dfml document compiled to its three Java sources, and the compiled template run.
 */
public class DfmlTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The controller of the test letter: a name, a member flag and a list of items. */
	private static class LetterController implements InvocationHandler
	{
		private String[] items = { "tea", "cake" };
		private int item;

		public Object invoke( Object proxy, Method method, Object[] args )
		{
			switch( method.getName() )
			{
				case "getName": return "Ann";
				case "isMember": return Boolean.TRUE;
				case "initItems": item = 0; return null;
				case "hasMoreItems": return Boolean.valueOf( item < items.length );
				case "getItem": return items[item];
				case "nextItem": item++; return null;
				default: throw new IllegalArgumentException( method.getName() );
			}
		}
	}

	@Test
	public void compileDfmlToJavaAndRunTheTemplate() throws Exception
	{
		String source;
		try( InputStream in = getClass().getResourceAsStream( "Letter.dfml" ) )
		{
			source = new String( in.readAllBytes(), StandardCharsets.UTF_8 );
		}
		File target = folder.newFolder( "src" );
		new DfmlCompiler( true, true, true ).compile( DfmlParser.parse( source ), "letters", "Letter", target.getPath() + "/", "Letter.dfml" );

		File classes = folder.newFolder( "classes" );
		String dfmlClasses = new File( DfmlData.class.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath();
		int result = ToolProvider.getSystemJavaCompiler().run( null, null, null, "-d", classes.getPath(), "-cp", dfmlClasses,
				new File( target, "Letter.java" ).getPath(), new File( target, "LetterController.java" ).getPath(),
				new File( target, "LetterStub.java" ).getPath() );
		assertEquals( 0, result );

		try( URLClassLoader loader = new URLClassLoader( new URL[] { classes.toURI().toURL() }, DfmlData.class.getClassLoader() ) )
		{
			Class<?> controllerType = loader.loadClass( "letters.LetterController" );
			Object controller = Proxy.newProxyInstance( loader, new Class[] { controllerType }, new LetterController() );
			DfmlData letter = (DfmlData) loader.loadClass( "letters.Letter" ).getConstructor( controllerType ).newInstance( controller );

			String expected = "<html><p>Dear Ann,\nwelcome back.</p>\n<ul class=\"list\"><li>tea</li><li>cake</li></ul></html>\n";
			assertEquals( expected, DfmlHelper.buildToString( letter ) );

			letter.init();
			ByteArrayOutputStream read = new ByteArrayOutputStream();
			try( InputStream stream = new DfmlInputStream( letter ) )
			{
				stream.transferTo( read );
			}
			assertEquals( expected, read.toString( "UTF-8" ) );

			Object stub = loader.loadClass( "letters.LetterStub" ).getConstructor().newInstance();
			DfmlData empty = (DfmlData) loader.loadClass( "letters.Letter" ).getConstructor( controllerType ).newInstance( stub );
			assertEquals( "<html><p>Dear ,\nwelcome.</p>\n<ul class=\"list\"></ul></html>\n", DfmlHelper.buildToString( empty ) );
		}
	}

	@Test
	public void aFalseTestRunsTheBodyOfItsElse() throws Exception
	{
		File target = folder.newFolder( "src" );
		new DfmlCompiler( true, true, true ).compile( DfmlParser.parse( "<p><DFML:IF TRUE=\"isMember\">back<DFML:ELSE>new</DFML:ELSE></DFML:IF></p>" ),
				"notes", "Note", target.getPath() + "/", "Note.dfml" );

		File classes = folder.newFolder( "classes" );
		String dfmlClasses = new File( DfmlData.class.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath();
		assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, "-d", classes.getPath(), "-cp", dfmlClasses,
				new File( target, "Note.java" ).getPath(), new File( target, "NoteController.java" ).getPath(),
				new File( target, "NoteStub.java" ).getPath() ) );

		try( URLClassLoader loader = new URLClassLoader( new URL[] { classes.toURI().toURL() }, DfmlData.class.getClassLoader() ) )
		{
			Class<?> controllerType = loader.loadClass( "notes.NoteController" );
			Object stub = loader.loadClass( "notes.NoteStub" ).getConstructor().newInstance();
			DfmlData note = (DfmlData) loader.loadClass( "notes.Note" ).getConstructor( controllerType ).newInstance( stub );
			assertEquals( "<p>new</p>", DfmlHelper.buildToString( note ) );
		}
	}

	@Test
	public void commandsAfterAPlainElementAreKept() throws Exception
	{
		XmlElement doc = new XmlElement( "doc" );
		doc.addChild( new XmlElement( "b", "bold" ) );
		XmlElement insert = new XmlElement( "DFML:INSERT" );
		insert.addAttribute( "FROM", "getName" );
		doc.addChild( insert );

		DfmlDataDefinition definition = new DfmlCompiler( false, true, false ).compile( doc, "p", "Plain" );
		String java = definition.targetTemplateData.toString();
		assertTrue( java, java.contains( "Command:DATA*/1,0," ) );
		assertTrue( java, java.contains( "Command:CALL*/2,0," ) );
	}

	@Test
	public void unclosedDfmlTagReportsItsLine()
	{
		try
		{
			DfmlParser.parse( "<p>\n<DFML:IF TRUE=\"isMember\">welcome</p>" );
			fail( "an unclosed IF is an error" );
		}
		catch( DfmlCompileException e )
		{
			assertEquals( "DFML tag not well formed or not closed at line 2.", e.getMessage() );
		}
	}
}
