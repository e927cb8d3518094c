/*
 * A Xapp field that also takes a link flag and an action command.
 */
package org.belnofen.stone.soup.xapp.components;

public interface XappAnchor
   extends XappField
{
   public void setHref( boolean href );
   
   public void setActionCommand( String command );
}
