/*
 * Wraps a received methodResponse tree, or starts a new one with an empty params list that
 * XmlRpcProcessor fills with the result.
 */
package org.belnofen.stone.soup.xml.rpc;

import org.belnofen.stone.soup.xml.XmlElement;

public class XmlRpcResponse extends XmlRpc
{
  public XmlRpcResponse(XmlElement xml)
  {
    super.setXml(xml) ;
  }
  public XmlRpcResponse()
  {
    XmlElement xml ;

    xml = new XmlElement("methodResponse") ;

    xml.addChild("params") ;

    super.setXml(xml) ;
  }
}
