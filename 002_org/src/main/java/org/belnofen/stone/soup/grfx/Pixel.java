/*
 * Unpacks a 32-bit ARGB int into four 0-255 fields that filters can edit, and packs them back.
 */
package org.belnofen.stone.soup.grfx;

/**
 * Packed ARGB pixel 
 */
public class Pixel
{
	public int alpha;
	public int red;
	public int green;
	public int blue;

	public Pixel()
	{
	}
	
	public Pixel(int rgb)
	{
		setRGB(rgb);
	}

	public Pixel(int red, int green, int blue, int alpha)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	public int getRGB()
	{
		// Masking writes back into the fields, so an out-of-range value wraps; for example, red
		// 300 becomes 44.
		alpha = alpha & 0xff;
		red = red & 0xff;
		green = green & 0xff;
		blue = blue & 0xff;
		
		int ret = 0;
		ret |= blue;
		ret |= green << 8;
		ret |= red << 16;
		ret |= alpha << 24;
		return ret;
	}

	public void setRGB(int rgb)
	{
		// The unsigned shift keeps alpha in 0..255 instead of letting it go negative.
		alpha = (rgb & 0xFF000000) >>> 24;
		red = (rgb & 0xFF0000) >>> 16;
		green = (rgb & 0x00FF00) >>> 8;
		blue = (rgb & 0x0000FF);
	}

	public String toString()
	{
		return("Pixel[alpha=" + alpha + ", red=" + red + ",blue=" + blue + ", green=" + green + "]");
	}
}
