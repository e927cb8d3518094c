package org.belnofen.stone.soup.xtransaction;

import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A transaction of the XTransaction protocol, held in a packet element:
 * 
 * <pre>
 * &lt;packet&gt;
 *   &lt;request&gt;&lt;context/&gt;...&lt;/request&gt;
 *   &lt;response&gt;...&lt;/response&gt;
 *   &lt;error&gt;...&lt;/error&gt;
 * &lt;/packet&gt;
 * </pre>
 * 
 * The request and response are containers. The first element set as the request names the
 * context of the transaction (e.g. call, get, add, exit); anything the request needs besides
 * goes into the request container, as attributes, children or text.
 */
public class XTransaction
{
  private XmlElement packet;

  public XTransaction(XmlElement packet)
  {
    this.packet = packet;
  }

  /**
   * Add an element to the request container, making the container if there is none.
   */
  public void setRequest(XmlElement request)
  {
    XmlElement container = getRequest();
    if (container == null)
    {
      container = packet.addChild("request");
    }
    container.addChild(request);
  }

  /**
   * @return the request container, or null if there is none
   */
  public XmlElement getRequest()
  {
    return packet.getElementByName("request");
  }

  /**
   * Add an element to the response container.
   */
  public void setResponse(XmlElement response)
  {
    getResponse().addChild(response);
  }

  /**
   * @return the response container, made if there is none
   */
  public XmlElement getResponse()
  {
    XmlElement container = packet.getElementByName("response");
    if (container == null)
    {
      container = packet.addChild("response");
    }
    return container;
  }

  /**
   * @return the name of the first element of the request, or "" if there is none
   */
  public String getContext()
  {
    XmlElement request = getRequest();
    if (request == null || request.getElementCount() == 0)
    {
      return "";
    }
    return request.getElementByIndex(0).getName();
  }

  public void setError(String message)
  {
    packet.addChild("error", message);
  }

  public String toXml()
  {
    return packet.toXml();
  }
}
