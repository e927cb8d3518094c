/*
 * Extends XappField with one setting, a yes/no flag passed to setSelectDirectory.
 */
package org.belnofen.stone.soup.xapp.components.compound;

import org.belnofen.stone.soup.xapp.components.XappField;

public interface XappFileEntryField extends XappField
{
	public void setSelectDirectory(boolean bYesNo);
}
