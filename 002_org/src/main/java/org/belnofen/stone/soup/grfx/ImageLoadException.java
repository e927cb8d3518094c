package org.belnofen.stone.soup.grfx;

/**
 * Thrown when an image cannot be loaded or scaled.
 */
public class ImageLoadException extends Exception
{
	public ImageLoadException(String message)
	{
		super(message);
	}
}
