/*
 * Blurs lightly: each output pixel is the mean of itself and its left, upper and upper-left
 * neighbours, all read from the unchanged input.
 */
package org.belnofen.stone.soup.grfx;

public class SoftenFilter implements Filter
{
	public int[] process(int[] pixels, int width, int height)
	{
		Pixel newPixArray = new Pixel();
		int counter = 0;
		int[] newPixelArray = new int[pixels.length];

		for(int y = 0; y < height; y++)
		{
			for(int x = 0; x < width; x++)
			{
				counter = x + (y * width);
				// At the top row or left column fewer pixels exist, so (0,0) averages only itself.
				PixelHelper.averagePixels(x - 1, y - 1, x + 1, y + 1, newPixArray, pixels, width);
				newPixelArray[counter] = newPixArray.getRGB();
			}
		}
		
		return newPixelArray;
	}
}
