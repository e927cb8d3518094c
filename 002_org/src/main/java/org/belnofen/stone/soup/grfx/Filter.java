package org.belnofen.stone.soup.grfx;

public interface Filter
{
	/**
	 * Works on the ARGB pixels of a w by h image, row by row, and returns the new pixels.
	 */
	public int[] process(int[] pixels, int w, int h);
}
