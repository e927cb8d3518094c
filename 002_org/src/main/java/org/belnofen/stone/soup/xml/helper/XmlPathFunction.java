package org.belnofen.stone.soup.xml.helper;

import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A function that an XmlPathSearch asks about predicates it does not know itself, written as a
 * call, e.g. [starts-with(@name,'a')].
 */
public interface XmlPathFunction
{
	/**
	 * @param element The element the predicate is tested on
	 * @param predicate The text between the brackets
	 * @return true when the element matches
	 */
	boolean isTrue(XmlElement element, String predicate);
}
