package org.belnofen.stone.soup.xray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;
import org.belnofen.stone.soup.xml.wrapper.XmlElementWrapper;
import org.junit.Test;

/**
 * XRayWrapper.wrap puts a change-tracking layer over a tree; XRayMonitor reports each change.
 */
public class XRayWrapperTest
{
	@Test
	public void changesThroughTheWrapperReachTheTreeAndTheMonitor() throws Exception
	{
		XmlElement doc = XmlLoader.getStandardParser().parseDocument( "<a><b x=\"1\"/></a>" );
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut( new PrintStream( printed, true ) );
		XRayElement xRay;
		try
		{
			xRay = XRayWrapper.wrap( doc, new XRayMonitor(), false );
			XmlElement b = xRay.getElementByName( "b" );
			assertTrue( b instanceof XRayElement );
			b.setAttributeValue( "x", "2" );
			b.addAttribute( "y", "3" );
			b.addAttribute( "_mark", "4" );
			xRay.addChild( "c" );
			xRay.removeChild( b );
		}
		finally
		{
			System.setOut( out );
		}
		String[] lines = printed.toString().trim().split( "\r?\n" );
		assertEquals( printed.toString(), 4, lines.length );
		assertTrue( lines[0], lines[0].startsWith( "1 KeyValuePair Updated" ) );
		assertTrue( lines[1], lines[1].startsWith( "2 KeyValuePair Created" ) );
		assertTrue( lines[2], lines[2].startsWith( "3 Element Created <c/>" ) );
		assertTrue( lines[3], lines[3].startsWith( "4 Element Deleted <b x=\"2\" y=\"3\" _mark=\"4\"/>" ) );
		assertEquals( "<a><c/></a>", doc.toXml( true ) );
		assertEquals( 1, xRay.getElementCount() );
	}

	@Test
	public void aValueSetThroughTheWrapperIsReportedWithTheNewValue() throws Exception
	{
		XmlElement doc = XmlLoader.getStandardParser().parseDocument( "<a><b>old</b></a>" );
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut( new PrintStream( printed, true ) );
		try
		{
			XRayWrapper.wrap( doc, new XRayMonitor(), false ).getElementByName( "b" ).setValue( "new", 0 );
		}
		finally
		{
			System.setOut( out );
		}
		assertTrue( printed.toString(), printed.toString().trim().startsWith( "1 Element Updated <b>new</b>" ) );
	}

	@Test
	public void readOnlyReachesTheChildrenBesideAWrapper() throws Exception
	{
		XRayElement xRay = XRayWrapper.wrap( XmlLoader.getStandardParser().parseDocument( "<a/>" ), null, false );
		xRay.addChild( new XmlElementWrapper( null, XmlLoader.getStandardParser().parseDocument( "<w><x/></w>" ) ), false );
		XRayElement c = (XRayElement) xRay.addChild( new XmlElement( "c" ), false );
		xRay.setReadOnly( true );
		assertTrue( c.isReadOnly() );
	}
}
