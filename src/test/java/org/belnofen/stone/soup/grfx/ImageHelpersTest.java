package org.belnofen.stone.soup.grfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The image helpers on small images made here: thumbnails, loading, resizing, cutting, gradients
 * and the pixel filters. They need no display.
 */
public class ImageHelpersTest
{
	private static final int RED = 0xFFFF0000;
	private static final int BLUE = 0xFF0000FF;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A png of w by h, red on the left half and blue on the right. */
	private File redBlue( String name, int w, int h ) throws Exception
	{
		BufferedImage image = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
		for( int x = 0; x < w; x++ )
			for( int y = 0; y < h; y++ )
				image.setRGB( x, y, x < w / 2 ? RED : BLUE );
		File file = new File( folder.getRoot(), name );
		ImageIO.write( image, "png", file );
		return file;
	}

	private int[] pixels( Image image, int w, int h ) throws Exception
	{
		int[] pixels = new int[ w * h ];
		new PixelGrabber( image, 0, 0, w, h, pixels, 0, w ).grabPixels();
		return pixels;
	}

	@Test
	public void thumbNailMakerWritesABoundedThumbnail() throws Exception
	{
		File in = redBlue( "in.png", 64, 32 );
		File thumb = new File( folder.getRoot(), "thumb.png" );
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut( new PrintStream( buffer, true ) );
		try
		{
			new ThumbNailMaker( in.getPath(), thumb.getPath(), "png", 16, 16 );
		}
		finally
		{
			System.setOut( out );
		}
		assertFalse( buffer.toString(), buffer.toString().contains( "Thumbnail failed" ) );
		BufferedImage result = ImageIO.read( thumb );
		assertEquals( 16, result.getWidth() );
		assertEquals( 8, result.getHeight() );
		assertEquals( RED, result.getRGB( 2, 4 ) );
		assertEquals( BLUE, result.getRGB( 13, 4 ) );
	}

	@Test
	public void imageFactoryLoadsResizesCutsAndPaints() throws Exception
	{
		Image image = ImageFactory.loadImage( redBlue( "big.png", 600, 400 ).getPath() );
		assertEquals( 600, image.getWidth( ImageFactory.observer ) );
		// The buffered copy must hold the whole scaled image, not a part still being produced.
		BufferedImage small = ImageFactory.createResizedBufferedImage( image, 60, 60, true );
		assertEquals( 60, small.getWidth() );
		assertEquals( 40, small.getHeight() );
		assertEquals( RED, small.getRGB( 5, 35 ) );
		assertEquals( BLUE, small.getRGB( 55, 35 ) );

		int[] cut = pixels( ImageFactory.cutImage( image, 295, 10, 10, 2 ), 10, 2 );
		assertEquals( RED, cut[ 4 ] );
		assertEquals( BLUE, cut[ 15 ] );

		int[] grad = pixels( ImageFactory.createHGradImage( Color.BLACK, new Color( 200, 0, 0 ), 4, 1 ), 4, 1 );
		assertEquals( 0xFF000000, grad[ 0 ] );
		assertEquals( 0xFF960000, grad[ 3 ] );
	}

	@Test
	public void filtersWorkOnThePixels() throws Exception
	{
		Image image = ImageFactory.createImage( new Color( 30, 60, 90 ), 3, 2 );
		int[] grey = pixels( ImageFilter.filter( image, new GreyFilter(), ImageFactory.DUMMY ), 3, 2 );
		assertEquals( 0xFF3C3C3C, grey[ 5 ] );

		// Softening spreads a single white pixel evenly over the 3 by 3 box around it.
		int[] dot = new int[ 25 ];
		for( int i = 0; i < dot.length; i++ )
			dot[ i ] = 0xFF000000;
		dot[ 12 ] = 0xFFFFFFFF;
		int[] soft = new SoftenFilter().process( dot, 5, 5 );
		assertEquals( 0xFF1C1C1C, soft[ 6 ] );
		assertEquals( soft[ 6 ], soft[ 18 ] );
		assertEquals( soft[ 6 ], soft[ 12 ] );
		assertEquals( 0xFF000000, soft[ 0 ] );
	}

	@Test
	public void shadowFilterBlursTheShadowAsABox() throws Exception
	{
		int[] dot = new int[ 40 * 40 ];
		for( int i = 0; i < dot.length; i++ )
			dot[ i ] = 0xFFFFFFFF;
		dot[ 10 + 10 * 40 ] = 0xFF000000;
		// The dot's shadow lands at 15, 20; the box of 21, 20 no longer reaches it.
		int[] shadow = new ShadowFilter().process( dot, 40, 40 );
		assertFalse( shadow[ 15 + 20 * 40 ] == 0xFFFFFFFF );
		assertEquals( 0xFFFFFFFF, shadow[ 21 + 20 * 40 ] );
	}

	@Test
	public void imageRotatorKeepsTheRowsOfAnOddSizedSquare() throws Exception
	{
		// 3 by 4 has a diagonal of 5; at 0 degrees source x, y lands at x + 1, y.
		int[] source = new int[ 12 ];
		for( int i = 0; i < source.length; i++ )
			source[ i ] = 0xFF000001 + i;
		int[] rotated = new ImageRotator().process( source, 3, 4, 0 );
		assertEquals( 25, rotated.length );
		assertEquals( source[ 0 ], rotated[ 1 ] );
		assertEquals( source[ 3 ], rotated[ 1 + 5 ] );
		assertEquals( source[ 11 ], rotated[ 3 + 3 * 5 ] );
	}
}
