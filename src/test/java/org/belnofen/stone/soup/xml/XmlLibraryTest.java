package org.belnofen.stone.soup.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.belnofen.stone.soup.xml.conditionals.XmlCondition;
import org.belnofen.stone.soup.xml.conditionals.XmlConditionProcessor;
import org.belnofen.stone.soup.xml.file.FilesToXml;
import org.belnofen.stone.soup.xml.helper.XmlCloner;
import org.belnofen.stone.soup.xml.helper.XmlPathSearch;
import org.belnofen.stone.soup.xml.stream.XmlLoader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The XML layer as a library: load, query, edit and write a document.
 */
public class XmlLibraryTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static final String USERS =
		"<administration>\n"
		+ " <users><user name=\"ann\" password=\"a\"/><user name=\"bob\" password=\"b\"/></users>\n"
		+ " <groups><group name=\"staff\"><member name=\"bob\"/></group></groups>\n"
		+ " <domains><domain name=\"Wiki\"><allow><member name=\"ann\"/></allow>\n"
		+ "  <subdomain name=\"/docs\"><allow><member name=\"bob\"/></allow></subdomain></domain></domains>\n"
		+ " <note>a &amp; b <![CDATA[x < y]]></note>\n"
		+ "</administration>\n";

	@Test
	public void loadQueryEditAndWrite() throws Exception
	{
		File file = temp.newFile( "users.xml" );
		Files.write( file.toPath(), USERS.getBytes( StandardCharsets.UTF_8 ) );
		XmlDocument doc = XmlLoader.load( file.getAbsolutePath() );
		assertEquals( file.getAbsolutePath(), doc.getAttributeValueByName( "_src" ) );

		XmlPathSearch search = new XmlPathSearch( doc );
		assertEquals( "b", search.findElement( "administration/users/user[@name='bob']" ).getAttributeValueByName( "password" ) );
		assertEquals( "staff", search.findElement( "administration/groups/group[member[@name=\"bob\"]]" ).getAttributeValueByName( "name" ) );
		assertNull( search.findElement( "administration/groups/group[member[@name='ann']]" ) );
		assertEquals( 4, search.findElements( "administration/node()/node()[@name]" ).getElementCount() );
		// ?< : the given value starts with the attribute's value
		XmlDocument allow = search.findElements( "administration/domains/domain[@name?<'Wiki']/subdomain[@name?<'/docs/a.html']/allow" );
		assertEquals( "result-set", allow.getName() );
		assertEquals( 1, allow.getElementCount() );
		assertEquals( "bob", new XmlPathSearch( allow ).findElement( "result-set/allow/member" ).getAttributeValueByName( "name" ) );
		assertEquals( 0, search.findElements( "administration/domains/domain[@name?<'Wiki']/subdomain[@name?<'/other']/allow" ).getElementCount() );

		XmlElement users = search.findElement( "administration/users" );
		XmlElement carl = users.addChild( "user" );
		carl.addAttribute( "name", "carl" );
		carl.addAttribute( "_tmp", "1" );
		carl.setAttributeValue( "name", "cid" );
		users.removeChild( search.findElement( "administration/users/user[@name='ann']" ) );

		XmlElement copy = XmlCloner.getClone( doc );
		String xml = doc.toXml( true );
		assertFalse( xml.contains( "_src" ) || xml.contains( "_tmp" ) );
		assertTrue( xml, xml.contains( "<users><user name=\"bob\" password=\"b\"/><user name=\"cid\"/></users>" ) );

		XmlElement again = XmlLoader.getStandardParser().parseDocument( xml );
		assertEquals( xml, again.toXml() );
		assertEquals( "a &amp; bx < y", again.getElementByName( "note" ).getValue() );
		assertEquals( copy.toXmlNoBeautify(), doc.toXmlNoBeautify() );
		assertEquals( xml, XmlLoader.getStandardParser().parseDocument( doc.toXmlBeautify( true ) ).toXml() );
	}

	@Test
	public void parseErrorsAreReported() throws Exception
	{
		try
		{
			XmlLoader.getStandardParser().parseDocument( "<a\n x=\"1\">\n<b>\n</a>" );
			fail();
		}
		catch( XmlParseException e )
		{
			assertTrue( e.getMessage(), e.getMessage().contains( "line 4. Found </a> for <b> opened at line 3." ) );
		}
		assertNull( XmlLoader.load( new File( temp.getRoot(), "missing.xml" ).getAbsolutePath() ) );
	}

	@Test
	public void conditionsCombineTests() throws Exception
	{
		XmlElement condition = XmlLoader.getStandardParser().parseElement(
			"<or><and><test ok=\"true\"/><test ok=\"false\"/></and><not><test ok=\"false\"/></not></or>" );
		XmlConditionProcessor processor = new XmlConditionProcessor()
		{
			public boolean isTrue(XmlElement test)
			{
				return test.attributeIsTrue( "ok" );
			}
		};
		assertTrue( XmlCondition.isTrue( condition, processor ) );
		assertFalse( XmlCondition.isTrue( condition.getElementByIndex( 0 ), processor ) );
	}

	@Test
	public void folderScansShowDifferences() throws Exception
	{
		File folder = temp.newFolder( "site" );
		File kept = new File( folder, "kept.txt" );
		File changed = new File( folder, "changed.txt" );
		File gone = new File( folder, "gone.txt" );
		for( File f : new File[] { kept, changed, gone } )
		{
			Files.write( f.toPath(), "1".getBytes() );
		}
		XmlElement history = FilesToXml.directoryToXml( folder, true, true );
		assertEquals( changed.getAbsolutePath(), new XmlPathSearch( history ).findElement( "directory/file[@name='changed.txt']" ).getAttributeValueByName( "src" ) );

		Files.write( changed.toPath(), "22".getBytes() );
		assertTrue( gone.delete() );
		File sub = new File( folder, "sub" );
		sub.mkdir();
		Files.write( new File( sub, "new.txt" ).toPath(), "1".getBytes() );

		assertTrue( FilesToXml.setDifferences( history, FilesToXml.directoryToXml( folder, true, true ) ) );
		XmlPathSearch search = new XmlPathSearch( history );
		assertEquals( "unchanged", search.findElement( "directory/file[@name='kept.txt']" ).getAttributeValueByName( "state" ) );
		assertEquals( "changed", search.findElement( "directory/file[@name='changed.txt']" ).getAttributeValueByName( "state" ) );
		assertEquals( "deleted", search.findElement( "directory/file[@name='gone.txt']" ).getAttributeValueByName( "state" ) );
		assertEquals( "new", search.findElement( "directory/directory[@name='sub']" ).getAttributeValueByName( "state" ) );
		assertEquals( "new", search.findElement( "directory/directory/file[@name='new.txt']" ).getAttributeValueByName( "state" ) );
		assertFalse( FilesToXml.setDifferences( FilesToXml.directoryToXml( folder, true, true ), FilesToXml.directoryToXml( folder, true, true ) ) );
	}

	@Test
	public void cdataEndsAfterABracketAndOneCharacter() throws Exception
	{
		XmlElement doc = XmlLoader.getStandardParser().parseDocument( "<a><b><![CDATA[x[1] ]]></b><c/></a>" );
		assertEquals( "x[1] ", doc.getElementByName( "b" ).getValue() );
		assertEquals( 2, doc.getElementCount() );
	}

	@Test
	public void commentEndsAfterADashAndOneCharacter() throws Exception
	{
		XmlElement doc = XmlLoader.getStandardParser().parseDocument( "<a><!-- a - --><b/></a>" );
		assertEquals( 1, doc.getElementCount() );
		assertEquals( "b", doc.getElementByIndex( 0 ).getName() );
	}

	@Test
	public void linesInsideACommentAreCounted() throws Exception
	{
		XmlElement doc = XmlLoader.getStandardParser().parseDocument( "<a>\n<!-- one\ntwo -->\n<b/></a>" );
		assertEquals( 4, doc.getElementByName( "b" ).getStartLineNo() );
	}
}
