package org.belnofen.stone.soup.xml;

import java.io.InputStream;

/**
 * XmlTagParser implements a parser for a new custom tag.
 * If the data passed in startMatch starts the tag, then it needs to return true, else false.
 * Once a match has been detected, the tag itself needs to be parsed, the current objects
 * that are available are the XmlParser which creates the elements, the currentElement which
 * currently is the parent element for the parsed tag and the InputStream used to parse the data.
 */

public interface XmlTagParser
  {
  boolean startMatch( StringBuffer data );
  boolean parseTag( XmlParser parser, String rawTag, XmlDocument doc, XmlElement currentElement, InputStream iStream ) throws XmlParseException;
  }
