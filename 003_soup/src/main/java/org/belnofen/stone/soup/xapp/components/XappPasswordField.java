/*
 * A Xapp field with a size setting; it declares nothing else.
 */
package org.belnofen.stone.soup.xapp.components;

public interface XappPasswordField extends XappField
{
   public void setSize( int size );
}
