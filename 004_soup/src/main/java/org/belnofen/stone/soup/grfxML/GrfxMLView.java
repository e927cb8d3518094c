package org.belnofen.stone.soup.grfxML;

import java.awt.Dimension;
import java.awt.Image;

/**
 * The surface an engine draws on. Geometries render text into images made here.
 */
public interface GrfxMLView
{
	public Image createImage(int width, int height);

	/**
	 * The size the page is shown at; 0 by 0 until the view is laid out.
	 */
	public Dimension getSize();

	/**
	 * Paints the pipes of a frame, in order, and shows the frame.
	 *
	 * @return the number of geometries drawn
	 */
	public int paintPipes(RenderPipe[] pipes);
}
