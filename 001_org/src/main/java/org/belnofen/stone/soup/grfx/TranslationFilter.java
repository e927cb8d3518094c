/*
 * Declares one process step taking two pixel arrays and their dimensions.
 */
package org.belnofen.stone.soup.grfx;

public interface TranslationFilter
{
	public int[] process(int [] fromData, int [] toData, int w, int h);
}
