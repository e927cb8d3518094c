/*
 * Runs a Filter over a whole image: the pixels are grabbed into an ARGB array at the size reported
 * to comp and passed to filter.process with that width and height. The returned array becomes a
 * new image from comp's toolkit.
 */
package org.belnofen.stone.soup.grfx;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class ImageFilter
{
	public static Image filter( Image incoming, org.belnofen.stone.soup.grfx.Filter filter, Component comp )
	{
		int width = incoming.getWidth( comp ) ;
		int height = incoming.getHeight( comp ) ;
		int stride = width ;
		int[] inpixel = new int[ width * height ] ;
		PixelGrabber pg = new PixelGrabber( incoming, 0, 0, width, height, inpixel, 0, stride ) ;

		try
		{
			// A failed grab is ignored, and the filter then sees zero pixels.
			pg.grabPixels() ;
		}
		catch( Exception e )
		{}

		int[] newpixel = filter.process( inpixel, width, height ) ;

		MemoryImageSource mis = new MemoryImageSource( width, height, newpixel, 0, stride ) ;
		return( comp.getToolkit().createImage( mis ) ) ;
	}
}
