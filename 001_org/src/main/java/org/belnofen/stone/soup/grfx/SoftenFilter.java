package org.belnofen.stone.soup.grfx;

/**
 * Filter that softens an image by averaging each pixel with its neighbours.
 */
public class SoftenFilter implements Filter
{
	public int[] process(int[] data, int w, int h)
	{
		Pixel newPixel = new Pixel();
		int[] newData = new int[data.length];

		int horizontal = 0;
		for (int loopY = 0; loopY < h; loopY++)
		{
			for (int loopX = 0; loopX < w; loopX++)
			{
				int pointer = loopX + horizontal;
				// Averages the 3 by 3 box around each pixel; at the edges the box reaches -1, w or
				// h.
				PixelHelper.averagePixels(loopX - 1, loopY - 1, loopX + 2, loopY + 2, newPixel, data, w);

				newData[pointer] = newPixel.getRGB();
			}
			// Keeps horizontal equal to loopY * w, the start of the next row.
			horizontal += w;
		}
		return newData;
	}
}
