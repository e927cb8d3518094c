package org.belnofen.stone.soup.xapp.controller.xml;

import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Makes the form definition for a node of an XML application; a schema view names its class in
 * the producer attribute of a node's form.
 */
public interface XFormProducer
{
  public XmlElement buildFormFor( XmlFormFactory factory, XmlElement root, XmlElement node );
}
