/*
 * Builds a new pixel array in which each pixel's green channel holds the integer mean of its red,
 * green and blue, and alpha is copied across; the input array is not written to.
 */
package org.belnofen.stone.soup.grfx;

/**
 * Filter that keeps only a green grey-scale channel of the image.
 */
public class ScifiFilter implements Filter
{
	public int[] process(int[] data, int w, int h)
	{
		Pixel pixel = new Pixel();
		Pixel newPixel = new Pixel();
		int[] newData = new int[data.length];

		for (int loopY = 0; loopY < h; loopY++)
		{
			for (int loopX = 0; loopX < w; loopX++)
			{
				int pointer = loopX + (loopY * w);
				{
					pixel.setRGB(data[pointer]);

					newPixel.alpha = pixel.alpha;
					// Integer division truncates, for example (10 + 20 + 31) / 3 = 20.
					int grey = ((pixel.red + pixel.green + pixel.blue) / 3);

					newPixel.green = grey;

					newData[pointer] = newPixel.getRGB();
				}
			}
		}
		return newData;
	}
}
