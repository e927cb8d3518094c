package org.belnofen.stone.soup.grfx;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Loads an image, resizes it and writes the result to a thumbnail file.
 */
public class ThumbNailMaker implements ImageObserver
{
	private Image image;
	private BufferedImage bThumb;
	private volatile boolean imageReady = false, thumbReady = false;

	/**
	* @param imageFileName the file with the image to thumb
	* @param thumbFileName the file to hold the created thumbnail
	* @param format the image format to write
	* @param width max width of returned image
	* @param height max height of returned image
	*/
	public ThumbNailMaker(String imageFileName, String thumbFileName, String format, int width, int height)
	{
		imageReady = thumbReady = false;
		try
		{
			// Registered before loading so the load's updates reach imageUpdate.
			ImageFactory.setImageObserver(this);
			image = ImageFactory.loadImage(imageFileName);
			// Loading may have ended before loadImage returned, when imageUpdate could not yet
			// know the image; prepareImage answers true then.
			imageReady = Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, this);
			if (imageReady)
			{
				ImageFactory.releaseImageObserver();
			}

			int count = 0;
			// Polls every 100 ms and gives up after 101 polls, about ten seconds. It then goes on
			// to resize anyway.
			while (!imageReady)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (Exception f)
				{
				}
				count++;
				if (count > 100)
				{
					System.out.println("Thumbnail failed for " + imageFileName);
					break;
				}
			}
			// Whatever loading reached, resizing starts here; the resized image comes back complete.
			bThumb = ImageFactory.createResizedBufferedImage(image, width, height, true);

			// Any exception on the way, including from writing the file, is printed and not thrown
			// to the caller.
			OutputStream oStream = new FileOutputStream(thumbFileName);
			try
			{
				ImageIO.write(bThumb, format, oStream);
				oStream.flush();
			}
			finally
			{
				oStream.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Signal from the image loader that all or part of an image is ready.
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{
		// Only an exact ALLBITS counts; partial or combined flags keep this observer registered.
		if (infoflags != ALLBITS)
		{
			return true; // keep looping for image update
		}
		if (img == image)
		{
			System.out.println("Image ready");
			ImageFactory.releaseImageObserver();
			imageReady = true;
			// Returning false asks for no further updates on this image.
			return false;
		}
		if (img == bThumb)
		{
			System.out.println("Thumb ready");
			ImageFactory.releaseImageObserver();
			thumbReady = true;
			return false;
		}
		// Updates for an image that is neither the source nor the thumbnail keep the observer
		// registered.
		System.out.println("Wrong image");
		return true;
	}
}
