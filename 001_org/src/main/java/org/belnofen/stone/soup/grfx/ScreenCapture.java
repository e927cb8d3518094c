package org.belnofen.stone.soup.grfx;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

public interface ScreenCapture
{
	/**
	 * Create a graphics with which to paint the snap shot of a scene
	 * @param g Graphics
	 */
	public Graphics prePaint(Graphics g, int width, int height);

	/**
	 * Return the snapshot image
	 */
	public Image getSnapshot();

	/**
	 * Counterpart to prePaint, given an observer for image updates.
	 */
	public void postPaint(ImageObserver observer);
}
