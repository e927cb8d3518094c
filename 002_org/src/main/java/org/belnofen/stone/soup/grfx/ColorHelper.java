/*
 * Converts AWT colours to and from #RRGGBB strings, and makes lighter or darker variants by
 * shifting all three channels by a quarter of the strongest one.
 */
package org.belnofen.stone.soup.grfx;

import java.awt.Color;

public class ColorHelper
{
	private ColorHelper()
	{}

	public static String colorToHtml( Color clr )
	{
		String r = Integer.toHexString( clr.getRed() ) ;
		String g = Integer.toHexString( clr.getGreen() ) ;
		String b = Integer.toHexString( clr.getBlue() ) ;
		// Single-digit hex values are zero-padded, so Color(255, 8, 0) becomes #FF0800.
		if( r.length() == 1 )
			r = "0" + r ;
		if( g.length() == 1 )
			g = "0" + g ;
		if( b.length() == 1 )
			b = "0" + b ;
		String result = "#" + r + g + b ;
		return( new String( result ).toUpperCase() ) ;
	}

	public static Color htmlToColor( String clrStr )
	{
		// Only a seven-character string starting with '#' is parsed and anything else gives null;
		// non-hex digits make parseInt throw NumberFormatException.
		if( clrStr.length() == 7 && clrStr.charAt( 0 ) == '#' )
		{
			int r = Integer.parseInt( clrStr.substring( 1, 3 ), 16 ) ;
			int g = Integer.parseInt( clrStr.substring( 3, 5 ), 16 ) ;
			int b = Integer.parseInt( clrStr.substring( 5, 7 ), 16 ) ;
			return new Color( r, g, b ) ;
		}
		else
			return null ;
	}

	public static Color brightenColor( Color clr )
	{
		int red = clr.getRed() ;
		int green = clr.getGreen() ;
		int blue = clr.getBlue() ;
		int max = red ;
		if( green > max )
			max = green ;
		if( blue > max )
			max = blue ;
		// For (200, 100, 40), damp is 50, giving (250, 150, 90); each channel is clamped at 255
		// and the returned colour is opaque.
		int damp = max / 4 ;
		red += damp ;
		if( red > 255 )
			red = 255 ;
		green += damp ;
		if( green > 255 )
			green = 255 ;
		blue += damp ;
		if( blue > 255 )
			blue = 255 ;
		return new Color( red, green, blue ) ;
	}

	public static Color darkenColor( Color clr )
	{
		int red = clr.getRed() ;
		int green = clr.getGreen() ;
		int blue = clr.getBlue() ;
		int max = red ;
		if( green > max )
			max = green ;
		if( blue > max )
			max = blue ;
		// The same (200, 100, 40) gives (150, 50, 0), with blue going below zero and being
		// clamped.
		int damp = max / 4 ;
		red -= damp ;
		if( red < 0 )
			red = 0 ;
		green -= damp ;
		if( green < 0 )
			green = 0 ;
		blue -= damp ;
		if( blue < 0 )
			blue = 0 ;
		return new Color( red, green, blue ) ;
	}
}
