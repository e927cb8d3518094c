/*
 * A Xapp field with rows, columns, a font style string and text appending.
 */
package org.belnofen.stone.soup.xapp.components;

public interface XappTextArea extends XappField
{
   public void setColumns( int columns );
   
   public void setRows( int rows );
   
   public void setStyle( String font );
   
   public void append( String text );
}
