/*
 * A Xapp field whose font is set from style, weight and size strings.
 */
package org.belnofen.stone.soup.xapp.components;

public interface XappLabel extends XappField
{
   public void setFont( String style, String weight, String size );
}
