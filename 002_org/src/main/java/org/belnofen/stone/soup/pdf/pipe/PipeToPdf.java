/*
 * Converts an XML page description into a PDF document and writes it to an output stream. render
 * loads the XML, takes paper type and orientation from attributes on the root, and adds one PDF
 * page for each "pipe" element. Each visible child of a page is sent, by its name, to a render
 * method that adds PostScript-style objects to that page. Most shape methods first pass their
 * optional "Clip" child to renderClip, which keeps the last clip rectangle in instance fields so
 * that a repeated clip emits nothing. Input y grows downward, so y is flipped against the page
 * height divided by the scale factor; these settings stay in fields between calls.
 */
package org.belnofen.stone.soup.pdf.pipe;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.belnofen.stone.soup.dfml.DfmlData;
import org.belnofen.stone.soup.dfml.DfmlInputStream;
import org.belnofen.stone.soup.math.IntMath;
import org.belnofen.stone.soup.pdf.dom.PdfDocument;
import org.belnofen.stone.soup.pdf.dom.PdfStream;
import org.belnofen.stone.soup.postscript.PSClip;
import org.belnofen.stone.soup.postscript.PSClipReset;
import org.belnofen.stone.soup.postscript.PSFillColor;
import org.belnofen.stone.soup.postscript.PSImage;
import org.belnofen.stone.soup.postscript.PSLine;
import org.belnofen.stone.soup.postscript.PSPolygon;
import org.belnofen.stone.soup.postscript.PSRectangle;
import org.belnofen.stone.soup.postscript.PSStream;
import org.belnofen.stone.soup.postscript.PSStrokeColor;
import org.belnofen.stone.soup.postscript.PSText;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

public class PipeToPdf
{
	/**
	 * When true, progress messages are printed to standard output during rendering; main turns it
	 * on.
	 */
	private boolean		debug		= false;

	// 0 = A3, 1 = A4, 2 = A5
	private int			paperType	= 1;

	/**
	 * Passed to PdfDocument.write and used to divide the page height when y is flipped. Any value
	 * other than 1.0 makes renderImage and renderStream skip their element.
	 */
	private float factor = 1.0f;

	/**
	 * These four fields hold the last clip that renderClip emitted. At each new page, render sets
	 * the width and height to the page bounds, while x and y keep their earlier values.
	 */
	private int			clipX		= 0;

	private int			clipY		= 0;

	private int			clipWidth	= 0;

	private int			clipHeight	= 0;
	
	// 0 = portrait, 1 = landscape
	private int orientation = 0;

	public boolean isDebugOn()
	{
		return debug;
	}

	/**
	 * Command-line entry: the first argument is the input XML path, the second the output PDF
	 * path, and an optional third is the scale factor. It renders A4 portrait with debug output.
	 * Any exception, including one from a missing argument, is printed rather than thrown.
	 */
	public static void main( String[] args )
	{
		try {
			FileInputStream fis = new FileInputStream( args[0] );
			FileOutputStream fos = new FileOutputStream( args[1] );
			
			float factor = 1.0f;
			// Float.valueOf throws NumberFormatException on non-numeric text, and the catch below
			// prints it.
			if( args.length >= 3 )
				factor = Float.valueOf( args[2] ).floatValue();
			
			PipeToPdf toPdf = new PipeToPdf();
			toPdf.setDebug( true );
			toPdf.render( fis, fos, factor, 1, 0 );
			
			fis.close();
			fos.close();
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Defaults to scale 1.0, A4 (1) and portrait (0); attributes on the document root can still
	 * override paper and orientation.
	 */
	public void render( InputStream is, OutputStream os ) throws IOException
	{
		render( is, os, 1.0f, 1, 0 );
	}
	
	public void render( InputStream is, OutputStream os, float factor, int paperType, int orientation ) throws IOException
	{
		// Stored before loading, so the element-based render treats them as defaults that the root
		// attributes may overwrite.
		this.paperType = paperType;
		this.orientation = orientation;
		this.factor = factor;

		if( debug )
			System.out.println( "Loading pipe document. Scale factor="+factor );
		
		XmlElement xml = XmlLoader.load( is );
		render( xml, os );
	}

	/**
	 * The root must be named "pipe" for one page or "pipes" for one page per "pipe" child. With
	 * any other name, no page is added, but the document is still written.
	 */
	public void render( XmlElement pipe, OutputStream os ) throws IOException
	{
		PdfDocument doc = new PdfDocument();
		Vector<XmlElement> pipes = new Vector<XmlElement>();

		// Matching is case-sensitive; an unrecognised orientation or paperType value leaves the
		// current setting unchanged.
		if( pipe.getAttributeValueByName( "orientation" ) != null ) {
			String aspect = pipe.getAttributeValueByName( "orientation" );
			if( aspect.equals( "PORTRAIT" ) )
				orientation = 0;
			else if( aspect.equals( "LANDSCAPE" ) )
				orientation = 1;
		}
		if( pipe.getAttributeValueByName( "paperType" ) != null ) {
			String pType = pipe.getAttributeValueByName( "paperType" );
			if( pType.equals( "A3" ) )
				paperType = 0;
			else if( pType.equals( "A4" ) )
				paperType = 1;
			else if( pType.equals( "A5" ) )
				paperType = 2;
		}
		
		if( pipe.getName().equals( "pipe" ) ) {
			if( debug )
				System.out.println( "Rendering single page" );
			pipes.addElement( pipe );
		}
		else if( pipe.getName().equals( "pipes" ) ) {
			if( debug )
				System.out.println( "Rendering multiple pages" );
			// Replaces the empty vector created above with the matching children.
			pipes = pipe.getElementsByName( "pipe" );
		}
		
		for( int pc=0; pc<pipes.size(); pc++ ) {
			if( debug )
				System.out.println( "\tRendering page" );
			PdfStream current = doc.addPage( paperType, orientation );
			// Bounds x and y are the page width and height. Storing them as the cached clip size
			// means that a later full-page Clip matches the cache while clipX and clipY are still
			// 0.
			clipWidth = current.getBounds().x;
			clipHeight = current.getBounds().y;
			if( debug )
				System.out.println( "Page width=" + clipWidth + " height=" + clipHeight );
			
			XmlElement pipePage = pipes.elementAt( pc );
			int red, green, blue;

			// Every page needs bgRed, bgGreen and bgBlue; Integer.parseInt throws
			// NumberFormatException for a missing or non-numeric value.
			red = Integer.parseInt( pipePage.getAttributeValueByName( "bgRed" ) );
			green = Integer.parseInt( pipePage.getAttributeValueByName( "bgGreen" ) );
			blue = Integer.parseInt( pipePage.getAttributeValueByName( "bgBlue" ) );
			// A pure white background (255, 255, 255) draws nothing. Any other colour fills a
			// rectangle the size of the page.
			if( red != 255 || green != 255 || blue != 255 ) {
				current.addStreamObject( new PSFillColor( red, green, blue ) );
				PSRectangle bg = new PSRectangle( 0, 0, clipWidth, clipHeight, true );
				bg.setFilled( true );
				current.addStreamObject( bg );
			}

			for( int ec=0; ec < pipePage.getElementCount(); ec++ ) {
				XmlElement element = pipePage.getElementByIndex( ec );
				
				// Every child must carry a "visible" attribute. Children whose name matches none
				// of the branches below are skipped silently.
				if( element.getAttributeValueByName( "visible" ).equals( "false" ) )
					continue;
				
				if( debug )
					System.out.println( "Rendering "+element.getName() );
				
				if( element.getName().equals( "Arc" ) )
					 renderArc( element, current );
				else if( element.getName().equals( "Circle" ) )
					 renderCircle( element, current );
				else if( element.getName().equals( "Image" ) )
					renderImage( element, current );
				else if( element.getName().equals( "PSStream" ) )
					renderStream( element, current );
				else if( element.getName().equals( "Line" ) )
					 renderLine( element, current );
				else if( element.getName().equals( "Polygon" ) )
					 renderPolygon( element, current );
				else if( element.getName().equals( "Text" ) )
					 renderText( element, current );
			}
		}

		if( debug )
			System.out.println( "Render Done" );

		if( debug )
			System.out.println( "Writing pdf document" );
		
		// The scale factor goes to the document writer here; the coordinates added above were only
		// divided by it when flipping y.
		doc.write( os, factor );
		
		if( debug )
			System.out.println( "Fin !" );
	}

	/**
	 * Only applies the element's clip; no arc shape is added to the page.
	 */
	public void renderArc( XmlElement element, PdfStream current )
	{
		XmlElement clip = element.getElementByName( "Clip" );
		renderClip( clip, current );
	}

	/**
	 * Draws the circle as a polygon with diameter + 3 vertices around the centre (x + diameter/2,
	 * y + diameter/2). For example, diameter 10 gives 13 vertices at integer angles 0, 27, 55 and
	 * onward, from 360 * ca / 13.
	 */
	public void renderCircle( XmlElement element, PdfStream current )
	{
		XmlElement clip = element.getElementByName( "Clip" );
		renderClip( clip, current );
		
		int red, green, blue;
		PSPolygon circle = new PSPolygon();
		
		red = Integer.parseInt( element.getAttributeValueByName( "red" ) );
		green = Integer.parseInt( element.getAttributeValueByName( "green" ) );
		blue = Integer.parseInt( element.getAttributeValueByName( "blue" ) );
		current.addStreamObject( new PSStrokeColor( red, green, blue ) );

		// A filled circle uses the same red, green and blue attributes for its fill as for its
		// stroke.
		if( element.getAttributeValueByName( "filled" ).equals( "true" ) ) {
			circle.setFilled( true );
			red = Integer.parseInt( element.getAttributeValueByName( "red" ) );
			green = Integer.parseInt( element.getAttributeValueByName( "green" ) );
			blue = Integer.parseInt( element.getAttributeValueByName( "blue" ) );
			current.addStreamObject( new PSFillColor( red, green, blue ) );
		}

		int x, y, diameter;
		x = Integer.parseInt( element.getAttributeValueByName( "x" ) );
		y = Integer.parseInt( element.getAttributeValueByName( "y" ) );
		diameter = Integer.parseInt( element.getAttributeValueByName( "diameter" ) );

		// xx is the centre x. Each vertex offset comes from IntMath.sin and IntMath.cos, with the
		// integer angle out of 360 and radius diameter/2.
		int xx = x + diameter / 2;
		int sides = diameter + 3; // 3 segments en plus
		for( int ca=0; ca<sides; ca++ ) {
			int ptx = xx + IntMath.sin( (360 * ca / sides), (diameter / 2) );
			// Page y grows upward, so input y is flipped against the scaled page height. With a
			// bounds height of 800 and a factor of 2.0, (int)(800 / 2.0) = 400, and a centre y of
			// 100 maps to 300.
			int pty = (int)(current.getBounds().y / factor) - (y + diameter / 2 + IntMath.cos( (360 * ca / sides), (diameter / 2) ));

			circle.addPoint( ptx, pty );
		}
		current.addStreamObject( circle );
	}

	public void renderClip( XmlElement clip, PdfStream current )
	{
		// An element without a Clip child keeps whatever clip was emitted last on the stream.
		if( clip == null )
			return;

		int x, y, width, height;
		x = Integer.parseInt( clip.getAttributeValueByName( "x" ) );
		y = Integer.parseInt( clip.getAttributeValueByName( "y" ) );
		width = Integer.parseInt( clip.getAttributeValueByName( "width" ) );
		height = Integer.parseInt( clip.getAttributeValueByName( "height" ) );
		
		// Skipping a clip identical to the cached one stops the stream from repeating the same
		// clip for each element.
		if( clipX == x && clipY == y && clipWidth == width && clipHeight == height )
			return;
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;

		// A clip covering the whole unscaled page emits a reset instead of a rectangle, after the
		// cached clip fields are updated.
		if( x == 0 && y == 0 && width == current.getBounds().x && height == current.getBounds().y ) {
			current.addStreamObject( new PSClipReset() );
			return;
		}

		PSClip psClip = new PSClip();
		// The corners go top-left, top-right, bottom-right, bottom-left after flipping. With
		// bounds height 800, factor 1, clip y 100 and height 50, the top edge is at 700 and the
		// bottom edge at 650.
		psClip.addPoint( x, (int)(current.getBounds().y / factor) - y );
		psClip.addPoint( x + width, (int)(current.getBounds().y / factor) - y );
		psClip.addPoint( x + width, (int)(current.getBounds().y / factor) - (y + height) );
		psClip.addPoint( x, (int)(current.getBounds().y / factor) - (y + height) );
		current.addStreamObject( psClip );
	}

	public void renderFlic( XmlElement element, PdfStream current )
	{
		XmlElement clip = element.getElementByName( "Clip" );
		renderClip( clip, current );
	}
	
	public void renderImage( XmlElement element, PdfStream current )
	{
		// Images are drawn only at factor 1.0; when skipped, their clip is not applied either.
		if( factor != 1.0f )
			return;

		XmlElement clip = element.getElementByName( "Clip" );
		renderClip( clip, current );

		int x, y, width, height;
		x = Integer.parseInt( element.getAttributeValueByName( "x" ) );
		y = Integer.parseInt( element.getAttributeValueByName( "y" ) );
		width = Integer.parseInt( element.getAttributeValueByName( "width" ) );
		height = Integer.parseInt( element.getAttributeValueByName( "height" ) );

		// The image file name comes from the externalData element inside the Rgb child.
		String fileName = element.getElementByName( "Rgb" ).getElementByName( "externalData" ).getAttributeValueByName( "fileName" );

		// The flip uses the unscaled height and the lower edge: with bounds 800, y 100 and height
		// 50, the image's lower-left y becomes 650.
		y = current.getBounds().y - (y + height);
		current.addStreamObject( new PSImage( x, y, width, height, fileName ) );
	}

	public void renderLine( XmlElement element, PdfStream current )
	{
		XmlElement clip = element.getElementByName( "Clip" );
		renderClip( clip, current );
		
		int red, green, blue;

		red = Integer.parseInt( element.getAttributeValueByName( "red" ) );
		green = Integer.parseInt( element.getAttributeValueByName( "green" ) );
		blue = Integer.parseInt( element.getAttributeValueByName( "blue" ) );
		current.addStreamObject( new PSStrokeColor( red, green, blue ) );

		int startX, startY, endX, endY;

		startX = Integer.parseInt( element.getAttributeValueByName( "x" ) );
		// Both endpoints are flipped against the scaled page height; x values pass through
		// unchanged.
		startY = (int)(current.getBounds().y / factor) - Integer.parseInt( element.getAttributeValueByName( "y" ) );
		endX = Integer.parseInt( element.getAttributeValueByName( "endX" ) );
		endY = (int)(current.getBounds().y / factor) - Integer.parseInt( element.getAttributeValueByName( "endY" ) );
		current.addStreamObject( new PSLine( startX, startY, endX, endY ) );
	}

	public void renderPolygon( XmlElement element, PdfStream current )
	{
		XmlElement clip = element.getElementByName( "Clip" );
		renderClip( clip, current );
		
		int red, green, blue;
		PSPolygon polygon = new PSPolygon();
		
		red = Integer.parseInt( element.getAttributeValueByName( "red" ) );
		green = Integer.parseInt( element.getAttributeValueByName( "green" ) );
		blue = Integer.parseInt( element.getAttributeValueByName( "blue" ) );
		current.addStreamObject( new PSStrokeColor( red, green, blue ) );

		if( element.getAttributeValueByName( "filled" ).equals( "true" ) ) {
			polygon.setFilled( true );
			red = Integer.parseInt( element.getAttributeValueByName( "red" ) );
			green = Integer.parseInt( element.getAttributeValueByName( "green" ) );
			blue = Integer.parseInt( element.getAttributeValueByName( "blue" ) );
			current.addStreamObject( new PSFillColor( red, green, blue ) );
		}
		
		// Points are added in document order, and no closing point is appended here.
		Vector<XmlElement> points = element.getElementsByName( "point" );
		for( int pc=0; pc<points.size(); pc++ ) {
			XmlElement point = points.elementAt( pc );
			
			int x, y;

			x = Integer.parseInt( point.getAttributeValueByName( "x" ) );
			// The subtraction is done in float and then truncated toward zero. For example, with
			// bounds 800, factor 1.0 and y 120, the result is 680.
			y = (int)(current.getBounds().y / factor - Integer.parseInt( point.getAttributeValueByName( "y" ) ));

			polygon.addPoint( x, y );
		}
		current.addStreamObject( polygon );
	}

	public void renderStream( XmlElement element, PdfStream current )
	{
		if( factor != 1.0f )
			return;

		// The first data item of the dfmlStream child must be DfmlData, or the cast throws
		// ClassCastException.
		DfmlData dfmlData = (DfmlData) element.getElementByName( "dfmlStream" ).getData(0);
		
		current.addStreamObject( new PSStream( new DfmlInputStream( dfmlData )) );
	}

	/**
	 * Draws a text box: an optional background fill, an optional border one unit outside the box,
	 * then each text line in the element's own colour.
	 */
	public void renderText( XmlElement element, PdfStream current )
	{
		XmlElement clip = element.getElementByName( "Clip" );
		renderClip( clip, current );
		
		int x, y, width, height, lineHeight;
		int red, green, blue;

		x = Integer.parseInt( element.getAttributeValueByName( "x" ) );
		y = Integer.parseInt( element.getAttributeValueByName( "y" ) );
		// From here on, y is the top of the box in page coordinates, and the rectangles below
		// reach down from it by the box height.
		y = (int)(current.getBounds().y / factor) - y;
		width = Integer.parseInt( element.getAttributeValueByName( "width" ) );
		height = Integer.parseInt( element.getAttributeValueByName( "height" ) );
		lineHeight = Integer.parseInt( element.getAttributeValueByName( "lineHeight" ) );
		
		if( element.getAttributeValueByName( "filled" ).equals( "true" ) ) {
			XmlElement fillColor = element.getElementByName( "fillColor" );

			red = Integer.parseInt( fillColor.getAttributeValueByName( "red" ) );
			green = Integer.parseInt( fillColor.getAttributeValueByName( "green" ) );
			blue = Integer.parseInt( fillColor.getAttributeValueByName( "blue" ) );
			current.addStreamObject( new PSStrokeColor( red, green, blue ) );
			current.addStreamObject( new PSFillColor( red, green, blue ) );

			// The rectangle's y is its lower edge, y - height.
			PSRectangle bg = new PSRectangle( x, y - height, width, height, true );
			current.addStreamObject( bg );
		}
		
		if( element.getAttributeValueByName( "border" ).equals( "true" ) ) {
			XmlElement borderColor = element.getElementByName( "borderColor" );

			red = Integer.parseInt( borderColor.getAttributeValueByName( "red" ) );
			green = Integer.parseInt( borderColor.getAttributeValueByName( "green" ) );
			blue = Integer.parseInt( borderColor.getAttributeValueByName( "blue" ) );
			current.addStreamObject( new PSStrokeColor( red, green, blue ) );

			// The border is one unit larger on every side. A box at x 10, top 700, width 100 and
			// height 20 gives a rectangle at (9, 679) of size 102 by 22.
			PSRectangle border = new PSRectangle( x-1, y-1 - height, width+2, height+2, true );
			current.addStreamObject( border );
		}

		// The text colour is set as the fill after the box colours, so it is the current fill when
		// the text objects are added.
		red = Integer.parseInt( element.getAttributeValueByName( "red" ) );
		green = Integer.parseInt( element.getAttributeValueByName( "green" ) );
		blue = Integer.parseInt( element.getAttributeValueByName( "blue" ) );
		current.addStreamObject( new PSFillColor( red, green, blue ) );

		XmlElement textElement = element.getElementByName( "text" );

		int fontSize = Integer.parseInt( textElement.getAttributeValueByName( "fontSize" ) );
		String fontFace = textElement.getAttributeValueByName( "fontFace" ).toLowerCase();
		
		// The font face is compared after lowercasing; a face other than serif, sanserif or
		// monospaced falls back to F1.
		String fontStyle = "F1"; // sans serif si rien d'autre n'intervient
		if( fontFace.equals( "serif" ) )
			fontStyle = "F2";
		else if( fontFace.equals( "sanserif" ) )
			fontStyle = "F1";
		else if( fontFace.equals( "monospaced" ) )
			fontStyle = "F3";
		
		// Multiplying before dividing keeps the offset: lineHeight 18 gives 54 / 4 = 13, whereas
		// 18 * (3/4) would be 0 in integer arithmetic.
		y -= (lineHeight * 3/4);// first baseline at three quarters of a line below the top
		
		for( int lc=0; lc<textElement.getElementCount(); lc++ ) {
			// Each data item of the text element, up to getElementCount entries, is cast to String
			// and drawn one lineHeight below the previous line.
			String line = (String) textElement.getData( lc );
			PSText text = new PSText( line );
			
			text.setPosition( x, y );
			text.setFontSize( fontSize );
			text.setFontId( fontStyle );

			current.addStreamObject( text );

			y -= lineHeight;
		}
	}
	
	public void setDebug( boolean debug )
	{
		this.debug = debug;
	}
}
