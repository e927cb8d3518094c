/*
 * Modal dialog for picking a colour with four 0-255 sliders for red, green, blue and alpha.
 * showColorEditor builds the dialog, blocks until it is closed and returns the last colour. Each
 * slider move rebuilds the colour in stateChanged, paints the sample label's text in it and
 * updates the numeric readout below. The sample is drawn over a white and light grey checkerboard
 * so that transparency can be seen.
 */
package org.belnofen.stone.soup.swing;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JColorEditor extends JDialog implements ChangeListener {
	
	private Color color;
	private JSlider red;
	private JSlider green;
	private JSlider blue;
	private JSlider alpha;
	private ColorPanel colorPanel;
	private JLabel text;

	private static class ColorPanel extends JLabel {
		final JColorEditor editor;
		
		/**
		 * Constructor for ColorPanel.
		 */
		public ColorPanel(JColorEditor editor,String text) {
			super(text);
			this.editor=editor;
			setFont(new Font("Arial",Font.BOLD,20));
		}

		/**
		 * Fills four quadrants, white at top-left and bottom-right and light grey at the others,
		 * as a backdrop for judging alpha.
		 */
		public void paint(Graphics grfx)
		{
			grfx.setColor(Color.white);
			grfx.fillRect(0,0,getWidth()/2,getHeight()/2);
			grfx.setColor(Color.white);
			grfx.fillRect(getWidth()/2,getHeight()/2,getWidth()/2,getHeight()/2);
			grfx.setColor(Color.lightGray);
			grfx.fillRect(0,getHeight()/2,getWidth()/2,getHeight()/2);
			grfx.setColor(Color.lightGray);
			grfx.fillRect(getWidth()/2,0,getWidth()/2,getHeight()/2);
			
			// Called last so the label text, drawn in the chosen foreground colour, lands on top
			// of the checkerboard.
			super.paint(grfx);
		}
	}

	public static Color showColorEditor(Frame parent,Color color)
	{
		JColorEditor editor = new JColorEditor(parent,color);
		// Returns only after the dialog closes, because the constructor made it modal.
		editor.setVisible(true);
		editor.dispose();
		// The colour field is still readable after dispose, so the last slider state is returned.
		return editor.getColor();
	}
	
	/**
	 * Constructor for JColorEditor.
	 */
	public JColorEditor(Frame parent,Color color) {
		// parent must not be null because the dialog is later placed at its location; color must
		// not be null either.
		super(parent);
		
		this.color=color;
			
		Container pane = getContentPane();
		pane.setLayout(new GridBagLayout());
		
		red = createSlider(pane,"Red",0);
		green = createSlider(pane,"Green",1);
		blue = createSlider(pane,"Blue",2);
		alpha = createSlider(pane,"Alpha",3);
		
		// Sliders start at 127, and each setValue that changes a value fires stateChanged. For an
		// input of (200,10,127,255), the colour passes through (200,127,127,127) and ends as
		// (200,10,127,255).
		red.setValue(color.getRed());
		green.setValue(color.getGreen());
		blue.setValue(color.getBlue());
		alpha.setValue(color.getAlpha());
		
		GridBagConstraints cell = new GridBagConstraints();
		cell.gridx=2;
		cell.gridy=0;
		cell.gridheight=4;
		cell.anchor=GridBagConstraints.WEST;
		// Spans the four slider rows in the third column.
		colorPanel=new ColorPanel(this,"  Color  ");
		colorPanel.setForeground(color);
		pane.add(colorPanel,cell);

		cell = new GridBagConstraints();
		cell.gridx=0;
		cell.gridy=4;
		cell.gridwidth=3;
		cell.anchor=GridBagConstraints.CENTER;

		text=new JLabel("Red:"+color.getRed()+" Blue:"+color.getBlue()+" Green:"+color.getGreen()+" Alpha:"+color.getAlpha());
		pane.add(text,cell);

		// Set before showing so that setVisible in showColorEditor blocks.
		setModal(true);
		pane.doLayout();
		pack();
		setResizable(false);
		setLocation(parent.getLocation());
	}
	
	private JSlider createSlider(Container pane,String name,int row)
	{
		GridBagConstraints cell = new GridBagConstraints();
		cell.gridx=0;
		cell.gridy=row;
		cell.anchor=GridBagConstraints.WEST;
		pane.add(new JLabel(name),cell);
	
		cell = new GridBagConstraints();
		cell.gridx=1;
		cell.gridy=row;
		cell.anchor=GridBagConstraints.WEST;
		// The 0 to 255 range matches the component range accepted by the Color constructor.
		JSlider slider = new JSlider(0,255);
		pane.add(slider,cell);
		
		// Registered before the constructor sets the initial values, which is why stateChanged
		// must cope with colorPanel still being null.
		slider.addChangeListener(this);
		
		return slider;
	}
	
	/**
	 * Adds the listener to each of the four sliders, so it is called once per slider change with
	 * that slider as the event source, alongside the dialog's own listener.
	 */
	public void addChangeListener(ChangeListener listener) {
		red.addChangeListener(listener);
		green.addChangeListener(listener);
		blue.addChangeListener(listener);
		alpha.addChangeListener(listener);
	}

	/**
	 * @see javax.swing.event.ChangeListener#stateChanged(ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {
		// Builds a new Color from the current values of all four sliders.
		color = new Color(red.getValue(),green.getValue(),blue.getValue(),alpha.getValue());
		// This is null only during construction, while the initial slider values are being set.
		if(colorPanel!=null) {
			colorPanel.setForeground(color);
			text.setText("Red:"+color.getRed()+" Blue:"+color.getBlue()+" Green:"+color.getGreen()+" Alpha:"+color.getAlpha());
		}
	}

	/**
	 * @return Color
	 */
	public Color getColor() {
		return color;
	}

}
