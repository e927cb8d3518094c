package org.belnofen.stone.soup.reloader;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reloader main: runs a main class from the jars in a folder, and runs it again from a new class
 * loader when a jar changes.
 */
public class ReloaderTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void clearAnswer()
	{
		System.clearProperty( "reloadtest.answer" );
	}

	/**
	 * Builds jars/app.jar holding reloadtest.Main, whose main appends the version to the file
	 * args[0], and whose reload listener appends "asked" and gives the answer set in a property.
	 */
	private File buildJar( String version ) throws Exception
	{
		File source = new File( folder.getRoot(), "src-" + version + "/reloadtest/Main.java" );
		source.getParentFile().mkdirs();
		String append = "java.nio.file.Files.write(java.nio.file.Paths.get(System.getProperty(\"reloadtest.out\")),"
				+ "(\"%s\\n\").getBytes(),java.nio.file.StandardOpenOption.CREATE,java.nio.file.StandardOpenOption.APPEND);";
		Files.write( source.toPath(), ( "package reloadtest;\n"
				+ "public class Main {\n"
				+ " public static void main(String[] args) throws Exception { System.setProperty(\"reloadtest.out\",args[0]); "
				+ String.format( append, version ) + " }\n"
				+ " public static Object getReloadListener() { return new Listener(); }\n"
				+ " public static class Listener { public boolean codeHasChangedReload() throws Exception { "
				+ String.format( append, "asked" ) + " return Boolean.getBoolean(\"reloadtest.answer\"); } }\n"
				+ "}\n" ).getBytes() );
		File classes = new File( folder.getRoot(), "classes-" + version );
		classes.mkdirs();
		assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, "-d", classes.getPath(), source.getPath() ) );
		File jar = new File( folder.getRoot(), "app-" + version + ".jar" );
		JarOutputStream out = new JarOutputStream( new FileOutputStream( jar ) );
		for( String name : new String[] { "Main", "Main$Listener" } )
		{
			out.putNextEntry( new JarEntry( "reloadtest/" + name + ".class" ) );
			out.write( Files.readAllBytes( new File( classes, "reloadtest/" + name + ".class" ).toPath() ) );
			out.closeEntry();
		}
		out.close();
		File jars = new File( folder.getRoot(), "jars" );
		jars.mkdirs();
		File target = new File( jars, "app.jar" );
		// Moved in whole, so the watch never sees a half written jar.
		Files.move( jar.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE );
		return target;
	}

	private List<String> lines( File file ) throws Exception
	{
		return Files.readAllLines( file.toPath() );
	}

	@Test
	public void mainRunsTheJarAndRunsItAgainWhenTheJarChanges() throws Exception
	{
		System.setProperty( "reloadtest.answer", "true" );
		File jar = buildJar( "v1" );
		File out = new File( folder.getRoot(), "out.txt" );
		Reloader.main( new String[] { jar.getParent(), "reloadtest.Main", out.getPath() } );
		assertEquals( "[v1]", lines( out ).toString() );

		buildJar( "v2" );
		jar.setLastModified( System.currentTimeMillis() + 2000 );
		// The folder is checked every 5 seconds.
		long end = System.currentTimeMillis() + 15000;
		while( !lines( out ).contains( "v2" ) && System.currentTimeMillis() < end )
		{
			Thread.sleep( 100 );
		}
		assertEquals( "[v1, asked, v2]", lines( out ).toString() );
	}

	@Test
	public void aListenerThatDeclinesStopsTheReload() throws Exception
	{
		File jar = buildJar( "v1" );
		File out = new File( folder.getRoot(), "out.txt" );
		Reloader reloader = new Reloader( jar.getParent(), "reloadtest.Main", new String[] { out.getPath() } );
		System.setProperty( "reloadtest.answer", "false" );
		reloader.fileChanged( jar );
		assertEquals( "[v1, asked]", lines( out ).toString() );
		System.setProperty( "reloadtest.answer", "true" );
		reloader.fileChanged( jar );
		assertEquals( "[v1, asked, asked, v1]", lines( out ).toString() );
	}
}
