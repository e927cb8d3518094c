/*
 * A Xapp component with string data to get and set, and editable and enabled switches.
 */
package org.belnofen.stone.soup.xapp.components;

public interface XappField
   extends XappComponent
{
   public String getData();
   
   public void setData( String data );
   
   public void setEditable( boolean editable );
   
   public void setEnabled( boolean enabled );
}
