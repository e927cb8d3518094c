/*
 * Reads a DOCTYPE declaration from the parser's input stream, keeps its name and internal subset
 * text, and records the directory of the file being parsed. getEntities turns the subset's ENTITY
 * declarations into a name-to-text map, reading SYSTEM entities from files inside that directory.
 * embedEnitities rereads the whole current file, substitutes those entities and parses it again.
 * parseTag must run first, since it sets the parser, root and data that the other two use.
 */
package org.belnofen.stone.soup.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.stringhelper.StringGenerator;
import org.belnofen.stone.soup.stringhelper.StringParser;

public class XmlDOCTYPEParser
  implements XmlTagParser
{
  private XmlParser parser;
  private String root;
  private String name;
  private String data;

  public Hashtable getEntities()
  {
    Hashtable entities = new Hashtable();
    // Splitting on '>' yields one piece per declaration: <!ENTITY copy "(c)" gives the fields copy
    // and "(c)", stored as copy -> (c).
    String[] strings = StringArrayHelper.parseFields(data, '>');
    for (int i = 0; i < strings.length; i++)
    {
      strings[i] = strings[i].trim();
      if (strings[i].indexOf("<!ENTITY") != 0)
        continue;
      // Drops the eight characters of "<!ENTITY" and the space after them.
      strings[i] = strings[i].substring(9);
      String[] fields = StringArrayHelper.removeEmptyStrings(StringArrayHelper.parseFields(strings[i], ' '));
      if (fields[1].equals("SYSTEM"))
        try
        {
          String file = StringParser.getInside(strings[i], '"', '"');

          if (file.indexOf("file:") == 0)
          {
            file = file.substring(5);
          }
          // Canonical paths are compared, so a name like "../x" that resolves outside the document
          // folder is refused. The exception is printed and that entity is skipped.
          if (!isInsideRoot(new StringBuffer().append(root).append("/").append(file).toString()))
          {
            throw new IOException(new StringBuffer().append("Entity file outside document folder: ").append(file).toString());
          }
          String data = FileHelper.readFile(new StringBuffer().append(root).append("/").append(file).toString());
          // Wrapping the content in one element lets files with several top-level elements parse.
          // The wrapped children are then written back out, one per line, as the entity text.
          data = new StringBuffer().append("<data>").append(data).append("</data>").toString();

          XmlParser p = new XmlParser();
          p.setCurrentFileName(new StringBuffer().append(root).append("/").append(file).toString());
          XmlDocument doc = p.parseDocument(data);
          data = "";
          for (int j = 0; j < doc.getElementCount(); j++)
          {
            data = new StringBuffer().append(data).append(doc.getElementByIndex(j).toXml(true, false)).append("\n").toString();
          }

          entities.put(fields[0], data);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      else
      {
        entities.put(fields[0], StringParser.getInside(strings[i], '"', '"'));
      }
    }
    return entities;
  }

  private boolean isInsideRoot(String path) throws IOException
  {
    String base = new File(root).getCanonicalPath();
    if (!base.endsWith(File.separator))
    {
      // The trailing separator stops a sibling such as /docs2 from matching the base /docs.
      base = base + File.separator;
    }
    return new File(path).getCanonicalPath().startsWith(base);
  }

  public XmlElement embedEnitities(XmlElement element) {
    // Without a parsed DOCTYPE the element comes back unchanged; on a read or parse failure the
    // result is null.
    if (parser == null)
    {
      return element;
    }
    try
    {
      String fileData = FileHelper.readFile(parser.getCurrentFileName());
      fileData = StringGenerator.generateStringWithMask(fileData, getEntities());

      XmlDocument doc = parser.parseDocument(fileData);
      return doc;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }return null;
  }

  public boolean startMatch(StringBuffer tagData)
  {
    if ((tagData.length() == 8) && (tagData.toString().equals("!DOCTYPE")))
      return true;
    return false;
  }

  public boolean parseTag(XmlParser parser, String tagData, XmlDocument document, XmlElement ourElement, InputStream inputData) throws XmlParseException
  {
    if ((tagData.length() >= 8) && (tagData.substring(0, 8).equals("!DOCTYPE")))
    {
      try
      {
        // Reads the name up to '[' (91), '>' (62) or the end of the stream. If the declaration did
        // not end at '>', the subset is read up to ']' (93) and the rest is skipped up to '>'.
        int data = inputData.read();
        StringBuffer name = new StringBuffer(tagData.substring(8));
        while ((data != -1) && (data != 91) && (data != 62))
        {
          name.append((char)data);
          data = inputData.read();
        }
        this.name = name.toString().trim();

        if (data != 62)
        {
          // The collected text starts with whatever followed "!DOCTYPE" in tagData, which is empty
          // when startMatch matched exactly.
          StringBuffer data1 = new StringBuffer(tagData.substring(8));
          data = inputData.read();
          while ((data != -1) && (data != 93))
          {
            data1.append((char)data);
            data = inputData.read();
          }
          this.data = data1.toString();
        }

        while ((data != -1) && (data != 62))
        {
          data = inputData.read();
        }
      }
      catch (Exception e)
      {
        // Any read error is reported without a position.
        throw new XmlParseException(-1, -1);
      }

      root = new File(parser.getCurrentFileName()).getAbsoluteFile().getParentFile().getAbsolutePath();
      this.parser = parser;
      return true;
    }
    return false;
  }

  public String getData()
  {
    return data;
  }

  public String getName()
  {
    return name;
  }
}
