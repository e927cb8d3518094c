/*
 * Holds an XML-RPC message as an XmlElement tree and reads or appends typed parameters under its
 * params child. Each parameter is laid out as param, then value, then a type element holding the
 * text. setXml must run first, because every other method goes through the xml or parameters
 * fields it sets.
 */
package org.belnofen.stone.soup.xml.rpc;

import org.belnofen.stone.soup.xml.XmlElement;

public class XmlRpc
{
  private XmlElement xml ;
  private XmlElement parameters ;

  void setXml(XmlElement xml)
  {
    this.xml = xml ;
    parameters = xml.getElementByName("params") ;
  }
  XmlElement getParameters()
  {
    return parameters ;
  }
  public int getParameterCount()
  {
    return parameters.getElementCount() ;
  }
  /**
   * Returns the name of the first child of the first child of the indexed param, for example "int"
   * or "string".
   */
  public String getParameterType(int index)
  {
    return parameters
      .getElementByIndex(index)
      .getElementByIndex(0)
      .getElementByIndex(0)
      .getName() ;
  }
  /**
   * Integer.parseInt throws NumberFormatException when the text is not a whole number.
   */
  public int getParameterAsInt(int index)
  {
    return Integer.parseInt(
      parameters
      .getElementByIndex(index)
      .getElementByName("value")
      .getElementByName("int")
      .getValue()) ;
  }
  public String getParameterAsString(int index)
  {
    return
      parameters
      .getElementByIndex(index)
      .getElementByName("value")
      .getElementByName("string")
      .getValue() ;
  }
  /**
   * Appends param, value and string elements holding the text; the int overload stores its number
   * as decimal text under an int element instead.
   */
  public void addParameter(String value)
  {
    parameters
    .addChild("param")
    .addChild("value")
    .addChild("string")
    .setValue(value) ;
  }
  public void addParameter(int value)
  {
    parameters
    .addChild("param")
    .addChild("value")
    .addChild("int")
    .setValue(""+value) ;
  }
  public String toString()
  {
    return "<?xml version=\"1.0\"?>\n"+xml.toXml();
  }

  public XmlElement getXml()
  {
    return xml ;
  }
}
