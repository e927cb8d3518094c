/*
 * Builds an AWT font from three optional strings, defaulting to Serif, plain and 12 point.
 */
package org.belnofen.stone.soup.grfx;

import java.awt.Font;

public class FontHelper
{
	private FontHelper()
	{}

	public static Font getFont( String fontName, String fontStyle, String fontSize )
	{
		if( fontName == null )
			fontName = "Serif" ;
		int style = Font.PLAIN ;
		if( fontStyle != null )
		{
			// Only these exact upper-case names are recognised; any other style string stays
			// plain.
			if( fontStyle.equals( "BOLD" ) )
				style = Font.BOLD ;
			else if( fontStyle.equals( "ITALIC" ) )
				style = Font.ITALIC ;
			else if( fontStyle.equals( "BOLD-ITALIC" ) )
				style = Font.BOLD + Font.ITALIC ;
		}

		int size = 12 ;
		// A non-numeric size makes parseInt throw NumberFormatException.
		if( fontSize != null )
			size = Integer.parseInt( fontSize ) ;
		return new Font( fontName, style, size ) ;
	}
}
