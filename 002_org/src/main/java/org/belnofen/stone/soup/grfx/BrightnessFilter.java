/*
 * Builds a new pixel array in which each pixel is taken from its 3x3 neighbourhood:
 * PixelHelper.sumPixels fills args over x-1..x+1 and y-1..y+1 and returns a count, and every
 * channel in args is divided by that count when it is positive.
 */
package org.belnofen.stone.soup.grfx;

public class BrightnessFilter
implements Filter
{
	public int[] process( int[] pixel, int w, int h )
	{
		Pixel toplevel = new Pixel() ;
		Pixel args = new Pixel() ;
		int[] newpixel = new int[ pixel.length ] ;

		for( int y = 0 ; y < h ; y++ )
		{
			for( int x = 0 ; x < w ; x++ )
			{
				int ind = x + y * w ;
				toplevel.setRGB( pixel[ ind ] ) ;
				int count = PixelHelper.sumPixels( x - 1, y - 1, x + 1, y
								   + 1, args, pixel, w ) ;
				if( count > 0 )
				{
					args.alpha /= count ;
					args.red /= count ;
					args.green /= count ;
					args.blue /= count ;
				}
				newpixel[ ind ] = args.getRGB() ;
			}
		}
		return newpixel ;
	}
}
