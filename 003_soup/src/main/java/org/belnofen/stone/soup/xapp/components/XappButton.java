/*
 * A Xapp field that also takes a size and a Xapp action flag.
 */
package org.belnofen.stone.soup.xapp.components;

public interface XappButton extends XappField
{
   public void setSize( int size );
   
   public void setXappAction( boolean xappAction );
}
