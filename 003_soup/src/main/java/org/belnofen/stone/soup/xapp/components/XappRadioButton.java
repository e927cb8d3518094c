/*
 * Names a radio button kind of Xapp field; it adds no methods.
 */
package org.belnofen.stone.soup.xapp.components;

public interface XappRadioButton extends XappField
{
}
