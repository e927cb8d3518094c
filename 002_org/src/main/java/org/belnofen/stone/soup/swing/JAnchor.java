/*
 * Button made to look like a hyperlink, with blue text, no border, a hand cursor and a line drawn
 * under its content. Each constructor applies the same styling and registers the button as its own
 * action listener. On a click in link mode it launches rundll32 with the href so the Windows shell
 * opens it; with link mode off, the click only reaches other listeners.
 */
package org.belnofen.stone.soup.swing;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JButton;

public class JAnchor extends JButton implements ActionListener{

	public String defaultAction=null;
	
	private boolean isHref=true;
	
	private String href;
	
	public JAnchor(String href) {
		super();
		this.href=href;
		addActionListener(this);
		setBorder(null);
		setForeground(Color.blue);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
	
	public JAnchor(String text,String href) {
		super(text);
		this.href=href;
		addActionListener(this);
		setBorder(null);
		setForeground(Color.blue);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	public JAnchor(String text,Icon icon,String href) {
		super(text,icon);
		this.href=href;
		addActionListener(this);
		setBorder(null);
		setForeground(Color.blue);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	public JAnchor(Icon icon,String href) {
		super(icon);
		this.href=href;
		addActionListener(this);
		setBorder(null);
		setForeground(Color.blue);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	public void actionPerformed(ActionEvent e) {
		if(isHref)
		{
			try {
				// The href is appended to the command line as it is; a failure to start the
				// process is only printed.
				Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler "+href);
			}
			catch(IOException ie) {
				ie.printStackTrace();
			}
		}
	}
	
	public void paint(Graphics grfx) {
		super.paint(grfx);
		// Draws the underline across the full width, two pixels above the bottom edge, after the
		// normal button painting.
		grfx.drawLine(0,getHeight()-2,getWidth(),getHeight()-2);
	}
	
	public void setHref(boolean state)
	{
		isHref=state;
	}
	
	public void setActionCommand(String actionCommand) {
		super.setActionCommand(actionCommand);
		// defaultAction keeps the first command set; later calls change the current command but
		// not defaultAction.
		if(defaultAction==null) defaultAction=actionCommand;
	}
	
	public void setHrefUrl(String url)
	{
		// Setting a URL also turns link mode back on and shows the URL as the tooltip;
		// setHref(false) turns it off without clearing href.
		href=url;
		isHref=true;
		setToolTipText(url);
	}

	public boolean isHref()
	{
		return isHref;
	}	
}
