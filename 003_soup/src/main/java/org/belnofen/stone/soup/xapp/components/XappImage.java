/*
 * Names an image kind of Xapp field; it adds no methods.
 */
package org.belnofen.stone.soup.xapp.components;

public interface XappImage
   extends XappField
{
}
