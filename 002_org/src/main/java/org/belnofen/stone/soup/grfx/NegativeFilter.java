/*
 * Inverts colour: each of red, green and blue becomes 255 minus itself while alpha is kept, so
 * 0xFF102030 turns into 0xFFEFDFCF.
 */
package org.belnofen.stone.soup.grfx;

public class NegativeFilter implements Filter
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
				// Row-major index, so pixels must hold at least width*height entries.
				counter = x + y * width;
				pixArray.setRGB(pixels[counter]);
				newPixArray.alpha = pixArray.alpha;
				newPixArray.red = (255 - pixArray.red);
				newPixArray.green = (255 - pixArray.green);
				newPixArray.blue = (255 - pixArray.blue);
				newPixelArray[counter] = newPixArray.getRGB();
			}
		}
		
		return newPixelArray;
	}
}
