/*
 * A Xapp field that holds menu items and nested menus, like XappMenu.
 */
package org.belnofen.stone.soup.xapp.components;

public interface XappPopupMenu extends XappField
{
   public void add( XappMenuItem item );
   
   public void add( XappMenu menu );
}
