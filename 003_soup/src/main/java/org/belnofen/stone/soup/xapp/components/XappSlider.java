/*
 * A Xapp field with an orientation, a size, and minimum and maximum given as strings.
 */
package org.belnofen.stone.soup.xapp.components;

public interface XappSlider extends XappField
{
   public void setOrientation( String orientation );
   
   public void setMinimum( String min );
   
   public void setMaximum( String min );
   
   public void setSize( int size );
}
