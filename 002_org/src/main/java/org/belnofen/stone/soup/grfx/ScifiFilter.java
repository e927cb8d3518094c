/*
 * Turns an image into green-only greyscale: green gets the mean of red, green and blue, so 90, 120
 * and 30 give 80.
 */
package org.belnofen.stone.soup.grfx;

public class ScifiFilter implements Filter
{
	
	public int[] process(int[] pixels, int width, int height)
	{
		Pixel pixArray = new Pixel();
		Pixel newPixArray = new Pixel();
		int counter = 0;
		int[] newPixelArray = new int[pixels.length];

		for(int y = 0; y < height; y++)
		{
			for(int x = 0; x < width; x++)
			{
				counter = x + y * width;
				pixArray.setRGB(pixels[counter]);
				newPixArray.alpha = pixArray.alpha;
				// Red and blue are never set on this fresh Pixel, so they stay 0.
				newPixArray.green = (pixArray.red + pixArray.green + pixArray.blue) / 3;
				newPixelArray[counter] = newPixArray.getRGB();
			}
		}
		
		return newPixelArray;
	}
}
