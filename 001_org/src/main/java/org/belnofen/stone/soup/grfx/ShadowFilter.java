/*
 * Draws a shadow in two passes over packed pixels stored row by row. The first pass builds a mask
 * in which each pixel (x, y) copies from source (x - 5, y - 10): white stays white and any other
 * colour becomes grey 70. The top 10 rows and left 5 columns are white. The second pass blurs the
 * mask away from the edges.
 */
package org.belnofen.stone.soup.grfx;

/**
 * Filter that draws a blurred grey shadow of the non-white parts of an image,
 * offset by 5 pixels horizontally and 10 vertically.
 */
public class ShadowFilter implements Filter
{
	public int[] process(int[] data, int w, int h)
	{
		Pixel pixel = new Pixel();
		Pixel newPixel = new Pixel();
		int pointer = 0;
		int[] newData = new int[data.length];

		for (int loopY = 0; loopY < h; loopY++)
		{
			for (int loopX = 0; loopX < w; loopX++)
			{
				if (loopX >= 5 && loopY >= 10)
				{
					// Reads from up and to the left, so the shadow lands down and to the right;
					// (5, 10) reads index 0.
					pointer = (loopX - 5) + (loopY - 10) * w;
					pixel.setRGB(data[pointer]);

					if (pixel.red == 0xFF &&
						pixel.green == 0xFF && 
						pixel.blue == 0xFF)
					{
						newPixel.alpha = 0xFF;
						newPixel.red = 0xFF;
						newPixel.green = 0xFF;
						newPixel.blue = 0xFF;
					}
					else
					{
						newPixel.alpha = 0xFF;
						newPixel.red = 70;
						newPixel.green = 70;
						newPixel.blue = 70;
					}
					pointer = loopX + loopY * w;
					newData[pointer] = newPixel.getRGB();
				}
				else
				{
					pointer = loopX + loopY * w;

					newPixel.alpha = 0xFF;
					newPixel.red = 0xFF;
					newPixel.green = 0xFF;
					newPixel.blue = 0xFF;

					newData[pointer] = newPixel.getRGB();
				}
			}
		}
		data = newData;
		// Reading from data while writing into the clone means every average sees only first-pass
		// values, and the 5-pixel border keeps its mask colours.
		newData = data.clone();
		for (int loopY = 5; loopY < h - 5; loopY++)
		{
			for (int loopX = 5; loopX < w - 5; loopX++)
			{
				pointer = loopX + loopY * w;
				// Window corners are 5 pixels either side of the current pixel.
				PixelHelper.averagePixels(loopX - 5, loopY - 5, loopX + 5, loopY + 5, newPixel, data, w);

				newData[pointer] = newPixel.getRGB();
			}
		}
		return newData;
	}
}
