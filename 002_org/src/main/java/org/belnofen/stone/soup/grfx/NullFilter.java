/*
 * Returns the input array itself, not a copy, and leaves pixels untouched.
 */
package org.belnofen.stone.soup.grfx;

public class NullFilter implements Filter 
{
	
	public int[] process(int[] pixels, int width, int height)
	{
		return pixels;
	}
}
