/*
 * A Xapp field with a title, orientation, size, and minimum and maximum given as strings.
 */
package org.belnofen.stone.soup.xapp.components;

public interface XappProgressBar extends XappField
{
   public void setTitle( String title );
   
   public void setOrientation( String orientation );
   
   public void setMinimum( String min );
   
   public void setMaximum( String min );
   
   public void setSize( int size );
}
