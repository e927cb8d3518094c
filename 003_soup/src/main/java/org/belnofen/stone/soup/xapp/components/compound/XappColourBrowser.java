/*
 * Declares a field type that adds no members of its own to XappField.
 */
package org.belnofen.stone.soup.xapp.components.compound;

import org.belnofen.stone.soup.xapp.components.XappField;

public interface XappColourBrowser extends XappField
{
}
