/*
 * Consumes a DOCTYPE declaration from the input stream and stores its name and internal subset
 * text without resolving entities. Unlike XmlDOCTYPEParser, it does not read on to the closing '>'
 * after ']'.
 */
package org.belnofen.stone.soup.xml;

import java.io.InputStream;

public class XmlDOCTYPEProcessor
  implements XmlTagParser
{
  private String name;
  private String data;

  public boolean startMatch(StringBuffer tagData)
  {
    // Matches only the exact eight-character tag, while parseTag also accepts longer tag text that
    // starts with it.
    if ((tagData.length() == 8) && (tagData.toString().equals("!DOCTYPE")))
      return true;
    return false;
  }

  public boolean parseTag(XmlParser parser, String tagData, XmlDocument document, XmlElement ourElement, InputStream inputData) throws XmlParseException
  {
    if ((tagData.length() >= 8) && (tagData.substring(0, 8).equals("!DOCTYPE")))
    {
      try {
        int data = inputData.read();
        StringBuffer name = new StringBuffer(tagData.substring(8));
        // Stops at '[' (91) or the closing '>' (62); after '[' reads the subset up to ']' (93).
        // Whatever follows ']', including the closing '>', is left in the stream.
        while ((data != -1) && (data != 91) && (data != 62))
        {
          name.append((char)data);
          data = inputData.read();
        }
        this.name = name.toString().trim();
        StringBuffer data1 = new StringBuffer(tagData.substring(8));
        // If the name ended at '>' or at the end of the stream there is no subset. The loop below
        // is then skipped, and data keeps only the text that followed "!DOCTYPE" in tagData.
        data = (data == 91) ? inputData.read() : -1;
        while ((data != -1) && (data != 93))
        {
          data1.append((char)data);
          data = inputData.read();
        }
        this.data = data1.toString();
        return true;
      }
      catch (Exception e)
      {
        throw new XmlParseException(-1, -1);
      }
    }
    return false;
  }
}
