package org.belnofen.stone.soup.xapp.components.form;

import org.belnofen.stone.soup.xml.XmlElement;

/** this class allows for changing the form data format at runtime */
public interface XFormAdapter
{
	/** call this method to convert the data represented by the form to the form's own internal format */
	public XmlElement transformToFormData(XmlElement xData);
	
	/** call this method to convert between the internal form representation of data back to the 'external' one */
	public XmlElement transformFromFormData(XmlElement xFormData);
}
