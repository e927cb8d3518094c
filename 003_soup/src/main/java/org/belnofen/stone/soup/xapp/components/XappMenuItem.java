/*
 * A Xapp field that can also carry an image as its icon.
 */
package org.belnofen.stone.soup.xapp.components;

public interface XappMenuItem extends XappField
{
   public void setIcon( XappImage icon );
}
