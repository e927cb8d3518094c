package org.belnofen.stone.soup.grfxML;

import java.awt.Image;

/**
 * The surface an engine draws on. Geometries render text into images made here.
 */
public interface GrfxMLView
{
	public Image createImage(int width, int height);
}
