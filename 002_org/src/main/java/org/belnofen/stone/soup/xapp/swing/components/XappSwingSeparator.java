/*
 * JSeparator adapter whose orientation arrives as a word: "horizontal" only sets the orientation,
 * and any other value turns the line vertical after swapping its preferred width and height.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.belnofen.stone.soup.xapp.components.XappSeparator;

public class XappSwingSeparator 
	extends JSeparator
	implements XappSeparator
{

	private String alias;

	public String getAlias() {
		return alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}	

	 /**
	  * Preferred height is fixed at 5 pixels; e.g. setWidth(120) gives 120 by 5, which a later
	  * vertical setOrientation turns into 5 by 120.
	  */
	 public void setWidth(int width)
	    {
	        this.setPreferredSize(new Dimension(width,5));
	    }

		public void addActionListener(ActionListener listener) 
		{}

		public void setTip(String tip) 
		{this.setToolTipText(tip);}

		public void setOrientation(String ori) {
			
	        if(ori.equals("horizontal"))
	        {this.setOrientation(SwingConstants.HORIZONTAL);}
	        else
	        {
	            // swap the preferred width and height for a vertical line
	            Dimension d = this.getPreferredSize();
	            int width = d.width;
	            d.width = d.height;
	            d.height = width;
	            this.setPreferredSize(d);
	            this.setOrientation(SwingConstants.VERTICAL);
	        }   
	    }
}
