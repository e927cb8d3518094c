/*
 * Names a check box kind of Xapp field; it adds no methods.
 */
package org.belnofen.stone.soup.xapp.components;

public interface XappCheckbox extends XappField
{
}
