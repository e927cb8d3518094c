/*
 * A Xapp component with a width and an orientation given as a string.
 */
package org.belnofen.stone.soup.xapp.components;

public interface XappSeparator extends XappComponent
{
   public void setWidth( int width );
   
   public void setOrientation( String orientation );
}
