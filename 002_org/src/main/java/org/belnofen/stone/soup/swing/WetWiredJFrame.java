package org.belnofen.stone.soup.swing;

import java.awt.Graphics;

import javax.swing.JFrame;

/**
 * JFrame whose title can be set at construction.
 */
public class WetWiredJFrame  extends JFrame
{
   public WetWiredJFrame()
   {}

   public WetWiredJFrame(String title)
   {
      setTitle(title);
   }

   /** Override update to trigger the paint event immediately.
    */
   public void update(Graphics g) 
   {
     paint(g);
   }

}
