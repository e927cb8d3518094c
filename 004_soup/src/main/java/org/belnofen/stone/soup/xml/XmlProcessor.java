package org.belnofen.stone.soup.xml;

/**
* interface used to process directive (&lt;? ... ?&gt;) tags found while parsing;
* returning true stops further processors from handling the directive
*/
public interface XmlProcessor
  {
  boolean process( XmlElement rootElement, XmlElement processElement, XmlElement parentElement, int line, String file ) throws XmlParseException;
  }
