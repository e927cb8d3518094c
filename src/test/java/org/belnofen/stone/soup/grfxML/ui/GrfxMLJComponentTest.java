package org.belnofen.stone.soup.grfxML.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.belnofen.stone.soup.grfxML.DataImage;
import org.belnofen.stone.soup.grfxML.DataNode;
import org.belnofen.stone.soup.grfxML.DataPlugin;
import org.belnofen.stone.soup.grfxML.DataPoint;
import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.DataStore;
import org.belnofen.stone.soup.grfxML.DataText;
import org.belnofen.stone.soup.grfxML.DataTextArea;
import org.belnofen.stone.soup.grfxML.DataTranslation;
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

	/**
	 * Loads a page of the given DATA and ROOT children into an engine with no view, so no frames
	 * run, lays it out once and gives the plugin with the id "plugin".
	 */
	private DataPlugin plugin(String data, String root) throws Exception
	{
		String page = "<grfxML><SETTINGS><frameSize width=\"300\" height=\"200\"/></SETTINGS><DATA>" + data
				+ "</DATA><ROOT><children>" + root + "</children></ROOT></grfxML>";
		engine = new GrfxMLEngine(null, "test", null, null);
		engine.getAPI().load(new ByteArrayInputStream(page.getBytes()), "test");
		DataTranslation screen = new DataTranslation();
		screen.translate(null);
		engine.BASE.translate(screen);
		return (DataPlugin) engine.getAPI().getField("plugin");
	}

	private void set(String id, boolean value) throws Exception
	{
		((DataState) engine.getAPI().getField(id)).setValue(value, this);
	}

	@Test
	public void pasteLandsUnderTheMouseInsideANestedNode() throws Exception
	{
		DataPlugin edit = plugin("<org.belnofen.stone.soup.grfxML.plugin.builder.Edit id=\"plugin\"><state/><state/><state id=\"copy\"/><state id=\"paste\"/></org.belnofen.stone.soup.grfxML.plugin.builder.Edit>",
				"<node id=\"piece\"><translation><position x=\"200\" y=\"10\"/></translation></node>"
						+ "<node><translation><position x=\"100\" y=\"50\"/></translation><children><node id=\"inner\"><translation><position x=\"20\" y=\"20\"/></translation>"
						+ "<shape><rectangle><end x=\"40\" y=\"40\"/></rectangle></shape></node></children></node>");
		engine.getAPI().getMouse().setHeld((DataNode) engine.getAPI().getField("piece"));
		set("copy", true);
		edit.process();
		set("copy", false);
		engine.getAPI().getMouse().setHeld(null);
		// the inner node is shown at (120,70); the mouse is 10 in and 10 down from it
		engine.getAPI().getMouse().getPosition().setValueX(130, this);
		engine.getAPI().getMouse().getPosition().setValueY(80, this);
		set("paste", true);
		edit.process();
		DataNode pasted = ((DataNode) engine.getAPI().getField("inner")).getChildren().get(0);
		assertEquals(10, pasted.getTranslation().getPosition().getValueX());
		assertEquals(10, pasted.getTranslation().getPosition().getValueY());
	}

	@Test
	public void anImageIsDrawnUnderItsOwnId() throws Exception
	{
		plugin("", "<node><shape><image id=\"picture\"><file file=\"picture.png\"/><size width=\"32\" height=\"32\"/></image></shape></node>");
		DataImage image = (DataImage) engine.getAPI().getField("picture");
		assertEquals("picture", image.getGeometry(engine).getId());
	}

	@Test
	public void teletypeTypedAgainShowsTheTextOnce() throws Exception
	{
		DataPlugin teletype = plugin("<org.belnofen.stone.soup.grfxML.plugin.text.Teletype id=\"plugin\"><store><state state=\"true\"/><text><string value=\"ab\"/></text></store>"
				+ "<state/><state id=\"ready\"/><state/><text id=\"typed\"/></org.belnofen.stone.soup.grfxML.plugin.text.Teletype>", "");
		DataText typed = (DataText) engine.getAPI().getField("typed");
		for (int run = 0; run < 2; run++)
		{
			set("ready", true);
			teletype.process();
			// the trigger is a pulse
			((DataState) ((DataStore) teletype.getData().get(0)).get(0)).setValue(false, this);
			set("ready", false);
			for (int pass = 0; pass < 10; pass++)
			{
				teletype.process();
			}
		}
		assertEquals(1, typed.size());
		assertEquals("ab", typed.get(0).getValue());
	}

	@Test
	public void aWordWiderThanTheLineIsKeptOnALineOfItsOwn() throws Exception
	{
		DataPlugin paginator = plugin("<org.belnofen.stone.soup.grfxML.plugin.text.Paginator id=\"plugin\"><text id=\"source\"><string value=\"a Pneumonoultramicroscopic b\"/></text>"
				+ "<point x=\"60\" y=\"190\"/><textArea id=\"page\"/></org.belnofen.stone.soup.grfxML.plugin.text.Paginator>",
				"<node><shape><textArea id=\"page\"><text><string value=\"\"/></text></textArea></shape></node>");
		DataTextArea page = (DataTextArea) engine.getAPI().getField("page");
		engine.view = new GrfxMLJComponent(engine, null, null, 300, 200);
		page.getGeometry(engine).draw(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
		paginator.process();
		DataText text = page.getText();
		assertEquals(3, text.size());
		assertEquals("a ", text.get(0).getValue());
		assertEquals("Pneumonoultramicroscopic ", text.get(1).getValue());
		assertEquals("b ", text.get(2).getValue());
	}
}
