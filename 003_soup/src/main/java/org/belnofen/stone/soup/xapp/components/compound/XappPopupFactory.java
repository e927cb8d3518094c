/*
 * Declares popup creation from an XML definition, with an optional separate XML data element.
 */
package org.belnofen.stone.soup.xapp.components.compound;

import org.belnofen.stone.soup.xml.XmlElement;

public interface XappPopupFactory
{
	public void createPopup(XmlElement xDef);
	public void createPopup(XmlElement xDef, XmlElement xData);
}
