package org.belnofen.stone.soup.grfxML.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.belnofen.stone.soup.grfxML.DataNode;
import org.belnofen.stone.soup.grfxML.DataPoint;
import org.belnofen.stone.soup.grfxML.DataText;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.junit.After;
import org.junit.Test;

/**
 * A page shown by a GrfxMLEngine in a GrfxMLJComponent: drawn, animated, dragged, anchors.
 */
public class GrfxMLJComponentTest
{
	private JFrame				frame;
	private GrfxMLEngine		engine;
	private GrfxMLJComponent	view;

	@After
	public void dispose() throws Exception
	{
		if (engine != null)
		{
			engine.stopProcessing();
		}
		if (frame != null)
		{
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	private void show() throws Exception
	{
		String page = new File(getClass().getResource("show.grfxml").toURI()).getPath();
		engine = new GrfxMLEngine(null, "test", null, null);
		SwingUtilities.invokeAndWait(() -> {
			view = new GrfxMLJComponent(engine, null, null, 300, 200);
			frame = new JFrame("grfxML");
			frame.getContentPane().add(view);
			frame.pack();
			frame.setVisible(true);
		});
		engine.setView(view);
		engine.getAPI().load(page);
		for (int wait = 0; wait < 100 && engine.getProfile().getGEOMETRY_LOAD().getValue() == 0; wait++)
		{
			Thread.sleep(50);
		}
		assertTrue("frames drawn", engine.getProfile().getGEOMETRY_LOAD().getValue() > 0);
	}

	private BufferedImage snapshot() throws Exception
	{
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> view.paint(image.getGraphics()));
		return image;
	}

	private static boolean same(BufferedImage a, BufferedImage b, int x0, int y0, int x1, int y1)
	{
		for (int x = x0; x < x1; x++)
		{
			for (int y = y0; y < y1; y++)
			{
				if (a.getRGB(x, y) != b.getRGB(x, y))
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Sends a mouse event to the view and lets the engine run a few frames.
	 */
	private void mouse(int id, int x, int y) throws Exception
	{
		int down = (id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0);
		MouseEvent event = new MouseEvent(view, id, System.currentTimeMillis(), down, x, y, 1, false, MouseEvent.BUTTON1);
		SwingUtilities.invokeAndWait(() -> view.dispatchEvent(event));
		Thread.sleep(150);
	}

	private void click(int x, int y) throws Exception
	{
		mouse(MouseEvent.MOUSE_MOVED, x, y);
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, x, y);
	}

	private void waitForPage(String name) throws Exception
	{
		for (int wait = 0; wait < 100 && !engine.currentPage.endsWith(name); wait++)
		{
			Thread.sleep(50);
		}
		assertTrue(engine.currentPage, engine.currentPage.endsWith(name));
	}

	@Test
	public void pageIsDrawnAnimatedDraggedAndFollowsAnchors() throws Exception
	{
		show();
		BufferedImage first = snapshot();
		// the box (blue) is drawn where it is; an empty place shows the background
		assertEquals(0x0000ff, first.getRGB(170, 120) & 0xffffff);
		assertEquals(view.getBackground().getRGB(), first.getRGB(120, 190));

		// the rotate action turns the spinner over the frames
		Thread.sleep(200);
		assertFalse("spinner turned", same(first, snapshot(), 0, 0, 120, 105));

		// the box follows a drag
		DataNode box = engine.BASE.getROOT().getChildren().get(1);
		mouse(MouseEvent.MOUSE_MOVED, 160, 110);
		mouse(MouseEvent.MOUSE_PRESSED, 160, 110);
		mouse(MouseEvent.MOUSE_DRAGGED, 175, 120);
		mouse(MouseEvent.MOUSE_DRAGGED, 190, 130);
		mouse(MouseEvent.MOUSE_RELEASED, 190, 130);
		DataPoint position = box.getTranslation().getPosition();
		assertEquals(180, position.getValueX());
		assertEquals(120, position.getValueY());
		assertEquals(0x0000ff, snapshot().getRGB(215, 155) & 0xffffff);

		// the anchor loads the other page, whose back anchor returns
		click(250, 30);
		waitForPage("back.grfxml");
		click(30, 30);
		waitForPage("show.grfxml");
		assertEquals(180, engine.BASE.getROOT().getChildren().get(1).getTranslation().getPosition().getValueX());
	}

	@Test
	public void pluginRunsAndItsOutputIsDrawn() throws Exception
	{
		show();
		BufferedImage first = snapshot();
		Thread.sleep(200);
		// the Clock plugin turns the clock hand by its milliseconds
		assertFalse("clock hand turned", same(first, snapshot(), 10, 105, 110, 200));
	}

	@Test
	public void keysTypedGoToTheFocusedText() throws Exception
	{
		show();
		String keys = "d!\b:";
		for (int i = 0; i < keys.length(); i++)
		{
			KeyEvent event = new KeyEvent(view, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, keys.charAt(i));
			SwingUtilities.invokeAndWait(() -> view.dispatchEvent(event));
		}
		DataText typed = (DataText) engine.getAPI().getField("typed");
		for (int wait = 0; wait < 100 && !typed.get(0).getValue().equals("Noted:"); wait++)
		{
			Thread.sleep(50);
		}
		assertEquals("Noted:", typed.get(0).getValue());
	}
}
