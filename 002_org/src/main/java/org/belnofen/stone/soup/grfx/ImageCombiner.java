/*
 * Blends a sketch image over a canvas image. filter grabs both into ARGB arrays of the canvas's
 * size, reading the sketch from offset (offx, offy). process then mixes the two arrays pixel by
 * pixel, and the result is built into a new image through the component's toolkit. The three
 * static Pixel objects are scratch space reused by every call of process.
 */
package org.belnofen.stone.soup.grfx;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class ImageCombiner
{
	private static Pixel pixelA = new Pixel() ;
	private static Pixel pixelB = new Pixel() ;
	private static Pixel pixelC = new Pixel() ;

	public static Image filter( Image sketch, int offx, int offy,
				    Image canvas, float opac, Component comp )
	{
		if( sketch == null )
			return canvas ;

		int width = canvas.getWidth( comp ) ;
		int height = canvas.getHeight( comp ) ;
		int stride = width ;
		int[] inpixel = new int[ width * height ] ;
		int[] outpixel = new int[ width * height ] ;
		PixelGrabber pg = new PixelGrabber( sketch, offx, offy, width, height,
						    inpixel, 0, stride ) ;

		try
		{
			// A failed grab is ignored, leaving those pixels zero.
			pg.grabPixels() ;
		}
		catch( Exception e )
		{}
		PixelGrabber bk = new PixelGrabber( canvas, 0, 0, width, height,
						    outpixel, 0, stride ) ;

		try
		{
			bk.grabPixels() ;
		}
		catch( Exception e )
		{}

		int[] newpixel = process( inpixel, outpixel, width, height, opac ) ;

		MemoryImageSource mis = new MemoryImageSource( width, height, newpixel,
							       0, stride ) ;
		return comp.getToolkit().createImage( mis ) ;
	}

	public static int[] process( int[] inpixel, int[] outpixel, int w, int h,
				     float value )
	{
		int[] newpixel = new int[ outpixel.length ] ;

		// The opacity weights the canvas: with value 0.25, inmul is 75 and outmul is 25, so sketch
		// red 200 over canvas red 100 gives (200*75 + 100*25)/100 = 175.
		int inmul = (int)( ( 1.0F - value ) * 100.0F ) ;
		int outmul = (int)( value * 100.0F ) ;

		for( int i = 0 ; i < outpixel.length ; i++ )
		{
			pixelA.setRGB( inpixel[ i ] ) ;
			pixelB.setRGB( outpixel[ i ] ) ;
			// Fully transparent canvas pixels are copied through unchanged; elsewhere alpha is the
			// mean of both alphas.
			if( pixelB.alpha == 0 )
			{
				newpixel[ i ] = outpixel[ i ] ;
				continue ;
			}

			pixelC.alpha = ( pixelA.alpha + pixelB.alpha ) / 2 ;
			pixelC.red = ( ( pixelA.red * inmul ) + ( pixelB.red * outmul ) ) / 100 ;
			pixelC.green = ( ( pixelA.green * inmul ) + ( pixelB.green * outmul ) ) / 100 ;
			pixelC.blue = ( ( pixelA.blue * inmul ) + ( pixelB.blue * outmul ) ) / 100 ;
			newpixel[ i ] = pixelC.getRGB() ;
		}
		return( newpixel ) ;
	}
}
