/*
 * Box sampling over a row-major ARGB array whose row width is pitch. averagePixels gives the mean
 * colour of a rectangle and sumPixels gives the raw totals. Both skip positions that fall off the
 * array.
 */
package org.belnofen.stone.soup.grfx;

public class PixelHelper
{
	// Shared scratch pixel to avoid allocating one per sample
	private static Pixel temp = new Pixel();

	public static int averagePixels(int x1, int y1, int x2, int y2, Pixel pix, int[] src, int pitch)
	{
		int maxY = src.length / pitch;
		int numPix = 0;

		pix.setRGB(0);
		// Starts one row before y1 and advances on every row, even clipped ones, so startPos
		// always points at row y.
		int startPos = (y1 - 1) * pitch;
		// Bounds are half-open, covering x1..x2-1 and y1..y2-1.
		for (int y = y1; y < y2; y++)
		{
			startPos += pitch;

			if (y>=0 && y<maxY)
			{
				for (int x = x1; x < x2; x++)
				{
					if (x >= 0 && x < pitch)
					{
						temp.setRGB(src[startPos + x]);
						pix.red += temp.red;
						pix.green += temp.green;
						pix.blue += temp.blue;
						// Alpha is not averaged; the last sample's alpha is kept.
						pix.alpha = temp.alpha;
						numPix++;
					}
				}
			}
		}
		pix.red /= numPix;
		pix.green /= numPix;
		pix.blue /= numPix;
		pix.alpha = pix.alpha;

		return numPix;
	}

	// like averagePixel but doesn't divide by the total to get the average
	public static int sumPixels(int x1, int y1, int x2, int y2, Pixel pix, int[] src, int pitch)
	{
		int maxY = src.length / pitch;
		int numPix = 0;
		pix.setRGB(0);
		int startPos = (y1 - 1) * pitch;
		for (int y = y1; y < y2; y++)
		{
			startPos += pitch;
			if (y >= 0 && y < maxY)
			{
				for (int x = x1; x < x2; x++)
				{
					if (x >= 0 && x < pitch)
					{
						temp.setRGB(src[startPos + x]);
						pix.red += temp.red;
						pix.green += temp.green;
						pix.blue += temp.blue;
						// Unlike averagePixels, alpha is summed too, so each total can exceed 255.
						pix.alpha += temp.alpha;
						numPix++;
					}
				}
			}
		}
		return numPix;
	}
}
