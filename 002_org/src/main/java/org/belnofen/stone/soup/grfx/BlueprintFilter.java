/*
 * Turns an image into a blue-tinted negative: each pixel keeps its alpha, the inverted mean of its
 * red, green and blue becomes red and green, and blue sits halfway up from 128.
 */
package org.belnofen.stone.soup.grfx;

public class BlueprintFilter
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
				args.alpha = toplevel.alpha ;
				int average = ( toplevel.red + toplevel.green + toplevel.blue )
					      / 3 ;
				// For a mean of 200, red and green become 56 and blue becomes 128 + 28 = 156.
				args.red = 256 - average ;
				args.green = 256 - average ;
				args.blue = 128 + ( 256 - average ) / 2 ;
				newpixel[ ind ] = args.getRGB() ;
			}
		}
		return newpixel ;
	}
}
