package org.belnofen.stone.soup.xml.conditionals;

import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Decides the plain tests of a condition tree (every element other than and, or and not).
 */
public interface XmlConditionProcessor
{
	boolean isTrue(XmlElement condition);
}
