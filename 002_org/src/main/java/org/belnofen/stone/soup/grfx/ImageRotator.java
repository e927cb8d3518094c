/*
 * Rotates an AWT image. filter grabs the image's pixels in row-major order, and process builds a
 * square rotated copy from them. filter then wraps that array in a new image from the component's
 * toolkit. process works backwards, mapping each target pixel to one source sample, so the result
 * has no holes.
 */
package org.belnofen.stone.soup.grfx;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import org.belnofen.stone.soup.math.IntMath;

public class ImageRotator extends Object
{
	public static Image filter(Image image, Component component, int degrees)
	{
		int iWidth = image.getWidth(component);
		int iHeight = image.getHeight(component);

		int[] pixels = new int[iWidth * iHeight];
		PixelGrabber pg = new PixelGrabber(image, 0, 0, iWidth, iHeight, pixels, 0, iWidth);
		try
		{
			if(!pg.grabPixels())
			{
				return(image);
			}
		} catch(Exception e)
		{
			// Restores the interrupt flag that the catch cleared; every failure returns the input
			// image unrotated.
			if(e instanceof InterruptedException)
			{
				Thread.currentThread().interrupt();
			}
			return(image);
		}
		pixels = new ImageRotator().process(pixels, iWidth, iHeight, degrees);
		// Must equal the side that process used, since the array is read as iSize rows of iSize
		// pixels.
		int iSize = IntMath.distance(iWidth, iHeight);
		MemoryImageSource source = new MemoryImageSource(iSize, iSize, pixels, 0, iSize);
		Image myImage = component.getToolkit().createImage(source);
		return(myImage);
	}

	
	// The result is a square whose side is the source diagonal; each target pixel
	// is sampled from the source rotated around the source centre.
	public int[] process(int[] pixels, int width, int height, int degrees)
	{
		// Negated because the loop maps target to source, which is the inverse rotation.
		degrees = -degrees;
		int size = IntMath.distance(width, height);
		int newWidth = size;
		int newHeight = size;
		int oldOriginX = 0 + width / 2;
		int oldOriginY = 0 + height / 2;
		int[] newPixelArray = new int[newWidth * newHeight];
		int counter = 0;
		int xDimensionToCheck = 0 + newWidth / 2;
		int yDimensionToCheck = 0 + newHeight / 2;
		
		// Offsets run from -half to size-half-1, so side 4 gives -2..1 and offset 0 maps to the
		// source centre.
		for(int yloc = -yDimensionToCheck; yloc < newHeight - yDimensionToCheck; yloc++)
		{
			for(int xloc = -xDimensionToCheck; xloc < newWidth - xDimensionToCheck; xloc++)
			{
				if(counter < newPixelArray.length)
				{
					int newx = oldOriginX + (IntMath.cos(degrees, xloc)) - (IntMath.sin(degrees, yloc));
					int newy = oldOriginY + (IntMath.sin(degrees, xloc)) + (IntMath.cos(degrees, yloc));
					
					// Samples that fall outside the source, such as the corners of the enlarged
					// square, become 0, which is transparent black.
					if(newx >= 0 && newx < width && newy >= 0 && newy < height)
					{
						newPixelArray[counter] = pixels[newx + newy * width];
					} else
					{
						newPixelArray[counter] = 0;
					}
					counter++;
				} else
				{
					return newPixelArray;
				}
			}
		}
		return newPixelArray;
	}
}
