package org.belnofen.stone.soup.xml;

/**
 * The root element of a parsed document. It is an XmlElement with nothing added; the type marks
 * a whole document (XmlParser.parseDocument, XmlLoader.load) or a set of matches
 * (XmlPathSearch.findElements).
 */
public class XmlDocument extends XmlElement
{
	public XmlDocument(String name)
	{
		super( name );
	}
}
