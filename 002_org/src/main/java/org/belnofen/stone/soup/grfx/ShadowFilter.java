/*
 * Draws a soft grey drop shadow in two passes. The first pass paints a flat grey copy of every
 * non-white pixel, shifted 5 right and 10 down, on a white background. The second pass box-blurs
 * the interior of that result.
 */
package org.belnofen.stone.soup.grfx;

public class ShadowFilter implements Filter
{
	public int[] process(int[] pixels, int width, int height)
	{
		Pixel pixArray = new Pixel();
		Pixel newPixArray = new Pixel();
		int counter;
		int[] newPixelArray = new int[pixels.length];

		for(int y = 0; y < height; y++)
		{
			for(int x = 0; x < width; x++)
			{
				// Output (x,y) reads source (x-5,y-10), and the uncovered left and top strips stay
				// white.
				if(x >= 5 && y >= 10)
				{
					pixArray.setRGB(pixels[(x-5) + ((y-10) * width)]);
					if(pixArray.red == 255 && pixArray.green == 255 && pixArray.blue == 255)
					{
						newPixArray.alpha = 255;
						newPixArray.red = 255;
						newPixArray.green = 255;
						newPixArray.blue = 255;
					} else
					{
						newPixArray.alpha = 255;
						newPixArray.red = 70;
						newPixArray.green = 70;
						newPixArray.blue = 70;
					}
					counter = x + (y * width);
					newPixelArray[counter] = newPixArray.getRGB();
				} else
				{
					counter = x + (y * width);
					newPixArray.alpha = 255;
					newPixArray.red = 255;
					newPixArray.green = 255;
					newPixArray.blue = 255;
					newPixelArray[counter] = newPixArray.getRGB();
				}
			}
		}
		
		// A copy, so each average reads only unblurred pixels.
		int[] soften = newPixelArray.clone();
		// A 5-pixel border is skipped, so each window [x-5,x+5) by [y-5,y+5) lies wholly inside
		// and averages exactly 100 pixels.
		for(int y = 5; y < height - 5; y++)
		{
			for(int x = 5; x < width - 5; x++)
			{
				counter = x + (y * width);
				PixelHelper.averagePixels(x - 5, y - 5, x + 5, y + 5, newPixArray, soften, width);
				newPixelArray[counter] = newPixArray.getRGB();
			}
		}
		return newPixelArray;
	}
}
