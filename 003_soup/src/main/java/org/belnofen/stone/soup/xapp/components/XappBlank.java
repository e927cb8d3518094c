/*
 * Marks a Xapp component that adds no methods of its own.
 */
package org.belnofen.stone.soup.xapp.components;

public interface XappBlank extends XappComponent
{
}
