package org.belnofen.stone.soup.server.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import org.belnofen.stone.soup.xml.XmlElement;

/**
 * The header of an HTTP response. The status line takes the HTTP version of the request it
 * answers; the content type and any added parameters follow, and a blank line ends the header.
 */
public class HttpResponseHeader
{
  private XmlElement requestHeader;
  private String mimeType;
  private String status;
  private Vector parameters = new Vector();

  /**
   * @param requestHeader the parsed header of the request being answered
   * @param mimeType the content type of the body, or null for none
   * @param status the status code and reason, for example "200 OK"
   */
  public HttpResponseHeader(XmlElement requestHeader, String mimeType, String status)
  {
    this.requestHeader = requestHeader;
    this.mimeType = mimeType;
    this.status = status;
  }

  /**
   * Add a header line, written as name: value.
   */
  public void addParameter(String name, String value)
  {
    parameters.addElement(new String[] { name, value });
  }

  /**
   * Write the header to the stream and flush it.
   * 
   * @return the number of bytes written
   */
  public long writeHeader(OutputStream oStream) throws IOException
  {
    StringBuffer header = new StringBuffer();
    header.append("HTTP/" + getVersion() + " " + status + "\r\n");
    if (mimeType != null && mimeType.length() > 0)
    {
      header.append("Content-Type: " + mimeType + "\r\n");
    }
    for (int loop = 0; loop < parameters.size(); loop++)
    {
      String[] parameter = (String[]) parameters.elementAt(loop);
      header.append(parameter[0] + ": " + parameter[1] + "\r\n");
    }
    header.append("\r\n");

    byte[] data = header.toString().getBytes("UTF-8");
    oStream.write(data);
    oStream.flush();

    return data.length;
  }

  /**
   * @return the header as XML, for the log
   */
  public XmlElement toXml()
  {
    XmlElement xHeader = new XmlElement("http-response-header");
    xHeader.addChild("version", getVersion());
    xHeader.addChild("status", status);
    if (mimeType != null)
    {
      xHeader.addChild("content-type", mimeType);
    }
    for (int loop = 0; loop < parameters.size(); loop++)
    {
      String[] parameter = (String[]) parameters.elementAt(loop);
      xHeader.addChild(parameter[0].toLowerCase(), parameter[1]);
    }

    return xHeader;
  }

  private String getVersion()
  {
    XmlElement version = null;
    if (requestHeader != null)
    {
      version = requestHeader.getElementByName("version");
    }
    if (version == null || version.getValue() == null || version.getValue().length() == 0)
    {
      return "1.1";
    }
    return version.getValue();
  }
}
