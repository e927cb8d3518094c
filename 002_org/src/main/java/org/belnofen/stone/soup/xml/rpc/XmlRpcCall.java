/*
 * Builds or wraps a methodCall message whose methodName child names the target in the
 * object.method form that XmlRpcProcessor splits at its last dot.
 */
package org.belnofen.stone.soup.xml.rpc;

import org.belnofen.stone.soup.xml.XmlElement;

public class XmlRpcCall extends XmlRpc
{
  public XmlRpcCall(String methodName)
  {
    XmlElement xml ;

    // A new call starts with a methodName element and an empty params list for addParameter to
    // fill.
    xml = new XmlElement("methodCall") ;

    xml.addChild("methodName").setValue(methodName) ;
    xml.addChild("params") ;

    super.setXml(xml) ;
  }
  public XmlRpcCall(XmlElement xml)
  {
    super.setXml(xml) ;
  }
  public void setMethodName(String methodName)
  {
    getXml().getElementByName("methodName").setValue(methodName) ;
  }
  public String getMethodName()
  {
    return getXml().getElementByName("methodName").getValue() ;
  }
}
