/*
 * A Xapp field that holds menu items and nested menus.
 */
package org.belnofen.stone.soup.xapp.components;

public interface XappMenu extends XappField
{
   public void add( XappMenuItem item );
   
   public void add( XappMenu menu );
}
