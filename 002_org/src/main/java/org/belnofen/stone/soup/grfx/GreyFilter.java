/*
 * Converts each pixel to grey by setting red, green and blue to their integer mean while keeping
 * alpha, so (30, 60, 90) becomes (60, 60, 60).
 */
package org.belnofen.stone.soup.grfx;

public class GreyFilter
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
				args.red = average ;
				args.green = average ;
				args.blue = average ;
				newpixel[ ind ] = args.getRGB() ;
			}
		}
		return newpixel ;
	}
}
