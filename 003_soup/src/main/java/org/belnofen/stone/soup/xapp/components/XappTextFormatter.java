/*
 * Declares no methods, so it serves only as a type.
 */
package org.belnofen.stone.soup.xapp.components;

public interface XappTextFormatter
{
}
