package org.belnofen.stone.soup.grfxML.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import org.belnofen.stone.soup.grfxML.DataKey;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.GrfxMLView;
import org.belnofen.stone.soup.grfxML.RenderPipe;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

/**
 * A Swing view of a GrfxMLEngine: shows the frames the engine has it paint, and passes the mouse
 * events (as the events of the page's mouse) and the keys (into the page's key state) to the
 * engine. A drag is passed on as a move with the button still down.
 */
public class GrfxMLJComponent extends JComponent implements GrfxMLView, MouseListener, MouseMotionListener, KeyListener
{
	private GrfxMLEngine	engine;

	/**
	 * The frame shown, and the one the next frame is painted in.
	 */
	private BufferedImage	shown	= null;
	private BufferedImage	painted	= null;

	/**
	 * @param page a page for the engine to load, shown in this view, or null
	 * @param frame the window the view is shown in
	 * @param width the width the view asks for
	 * @param height the height the view asks for
	 */
	public GrfxMLJComponent(GrfxMLEngine engine, String page, Container frame, int width, int height)
	{
		this.engine = engine;
		setPreferredSize(new Dimension(width, height));
		setFocusable(true);
		setFocusTraversalKeysEnabled(false);
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		if (page != null)
		{
			engine.setView(this);
			engine.getAPI().load(page);
		}
	}

	/**
	 * An image of the view's kind that can be drawn in off the screen, also before the view is
	 * shown.
	 */
	public Image createImage(int width, int height)
	{
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * Paints the pipes over the view's background into the frame not shown, then shows it.
	 */
	public int paintPipes(RenderPipe[] pipes)
	{
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0)
		{
			width = engine.BASE.getSETTINGS().frameSize.getValueX();
			height = engine.BASE.getSETTINGS().frameSize.getValueY();
		}
		if (painted == null || painted.getWidth() != width || painted.getHeight() != height)
		{
			painted = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		}
		Graphics graphics = painted.getGraphics();
		graphics.setColor(getBackground() == null ? Color.white : getBackground());
		graphics.fillRect(0, 0, width, height);
		int count = 0;
		for (int i = 0; i < pipes.length; i++)
		{
			if (pipes[i] != null)
			{
				count += pipes[i].draw(graphics);
				graphics.setClip(null);
			}
		}
		graphics.dispose();

		synchronized (this)
		{
			BufferedImage next = shown;
			shown = painted;
			painted = next;
		}
		repaint();
		return count;
	}

	protected void paintComponent(Graphics graphics)
	{
		synchronized (this)
		{
			if (shown != null)
			{
				graphics.drawImage(shown, 0, 0, null);
			}
		}
	}

	/**
	 * Queues the event on the mouse of the page shown; ctrl, shift and alt go to the key state.
	 */
	private void addEvent(MouseEvent event)
	{
		synchronized (engine)
		{
			if (engine.BASE == null)
			{
				return;
			}
			DataKey.ctrl = event.isControlDown();
			DataKey.shift = event.isShiftDown();
			DataKey.alt = event.isAltDown();
			engine.BASE.getMOUSE().addEvent(event);
		}
	}

	public void mouseClicked(MouseEvent event)
	{
	}

	public void mouseDragged(MouseEvent event)
	{
		addEvent(new MouseEvent(this, MouseEvent.MOUSE_MOVED, event.getWhen(), event.getModifiersEx(), event.getX(), event.getY(), 0, false));
	}

	public void mouseEntered(MouseEvent event)
	{
	}

	public void mouseExited(MouseEvent event)
	{
	}

	public void mouseMoved(MouseEvent event)
	{
		addEvent(event);
	}

	public void mousePressed(MouseEvent event)
	{
		requestFocusInWindow();
		addEvent(event);
	}

	public void mouseReleased(MouseEvent event)
	{
		addEvent(event);
	}

	/**
	 * Marks the key down until the end of the frame, and makes it the key pressed now.
	 */
	public void keyPressed(KeyEvent event)
	{
		synchronized (engine)
		{
			DataKey.ctrl = event.isControlDown();
			DataKey.shift = event.isShiftDown();
			DataKey.alt = event.isAltDown();
			char key = event.getKeyChar();
			if (key < DataKey.kbd.length)
			{
				DataKey.kbd[key] = true;
			}
			int code = event.getKeyCode();
			if (code >= KeyEvent.VK_F1 && code <= KeyEvent.VK_F12)
			{
				DataKey.fn[code - KeyEvent.VK_F1] = true;
			}
			if (engine.BASE == null)
			{
				return;
			}
			DataKey keys = engine.BASE.getKEY();
			try
			{
				keys.lastKeyPressed.setValue(code, this);
				keys.currentKeyPressed.setValue(code, this);
			}
			catch (LockException e)
			{
			}
		}
	}

	public void keyReleased(KeyEvent event)
	{
		synchronized (engine)
		{
			if (engine.BASE == null)
			{
				return;
			}
			try
			{
				engine.BASE.getKEY().currentKeyPressed.setValue(0, this);
			}
			catch (LockException e)
			{
			}
		}
	}

	/**
	 * Adds the character to the key buffer, which the focused text takes in the next frame.
	 */
	public void keyTyped(KeyEvent event)
	{
		synchronized (engine)
		{
			if (engine.BASE == null || event.getKeyChar() == KeyEvent.CHAR_UNDEFINED)
			{
				return;
			}
			DataKey keys = engine.BASE.getKEY();
			try
			{
				keys.keyBuffer.setValue(keys.keyBuffer.getValue() + event.getKeyChar(), this);
			}
			catch (LockException e)
			{
			}
		}
	}
}
