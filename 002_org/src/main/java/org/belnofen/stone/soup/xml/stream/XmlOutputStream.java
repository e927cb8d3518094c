/*
 * Writes XmlElement trees in a compact byte form that XmlInputStream expands back into XML text.
 * Each element starts with 0x00 and its name, followed by its attributes. An element with no
 * content ends with 0x02; otherwise 0x01, its children and text, and a closing 0x02 follow. A name
 * seen before is sent as 0x03 plus its index in a table kept for the life of the stream, so the
 * reader must see every element from this stream in order to resolve the indices.
 */
package org.belnofen.stone.soup.xml.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import org.belnofen.stone.soup.xml.XmlElement;

/**
 * <p>Wrapper for an output stream that converts xml elements into binary data</p>
 */

public class XmlOutputStream extends OutputStream implements XmlStream
{
  private OutputStream stream ;
  /**
   * Maps each element or attribute name to its index, assigned 0, 1, 2 and so on in order of first
   * use.
   */
  private Hashtable table = new Hashtable() ;

  /**
   * <p>Create an XmlOutputStream from an OutputStream</p>
   *
   * @param s The OutputStream to write the XML data to
   */

  public XmlOutputStream(OutputStream s)
  {
    this.stream = s ;
  }
  /**
   * Attributes share the name table with elements; each starts with 0x00 and ends with the value
   * in quotes, for example 0x00 id ="7".
   */
  private void _writeXmlAttribute(String name,String value)
  throws IOException
  {
    Object entry ;

    entry = table.get(name) ;

    write(0x00) ;

    if (entry == null)
    {
      // The new index equals the table size before insertion, so the first name gets 0 and the
      // second gets 1.
      table.put(name,new Integer(table.size())) ;
      System.out.println("Entry:"+name+" added to Output table") ;
      write(name) ;
    }
    else
    {
      write(0x03) ;
      // The index is written as one byte holding the low eight bits of its value.
      write(((Integer)entry).byteValue()) ;
    }
    write("=\""+value+"\"") ;
  }
  private void _writeXmlElement(XmlElement data)
  throws IOException
  {
    Object  entry ;

    entry = table.get(data.getName()) ;

    write(0x00) ;

    if (entry == null)
    {
      table.put(data.getName(),new Integer(table.size())) ;
      System.out.println("Entry:"+data.getName()+" added to Output table") ;
      write(data.getName()) ;
    }
    else
    {
      write(0x03) ;
      write(((Integer)entry).byteValue()) ;
    }

    for (int loop=0;loop<data.getAttributeCount();loop++)
    {
      // A space byte separates one attribute from the next, but not the first attribute from the
      // element name.
      if (loop>0) {write(0x20);}
      _writeXmlAttribute(data.getAttributeNameByIndex(loop),data.getAttributeValueByIndex(loop)) ;
    }

    // With no children the tag is closed at once with 0x02; otherwise 0x01 ends the start tag, the
    // data follows, and 0x02 closes the element.
    if (data.getElementCount() == 0)
    {
      write(0x02) ;
    }
    else
    {
      write(0x01) ;

      for (int loop=0;loop<data.getElementCount();loop++)
      {
        Object element ;

        element = data.getData(loop) ;

        if (element instanceof XmlElement)
        {
          _writeXmlElement((XmlElement)element) ;
        }
        else if (element instanceof String)
        {
          write((String)element) ;
        }
      }

      write(0x02) ;
    }
  }
  public void flush()
  throws IOException
  {
    stream.flush() ;
  }
  public void close()
  throws IOException
  {
    flush() ;
    stream.close() ;
  }
  public void write(int b)
  throws IOException
  {
    stream.write(b) ;
  }
  /**
   * Each char is written as one byte holding its low eight bits.
   */
  public void write(String s)
  throws IOException
  {
    for (int loop=0;loop<s.length();loop++)
    {
      stream.write(s.charAt(loop)) ;
    }
  }
  /**
   * Public entry point that encodes the element exactly as _writeXmlElement does, then flushes so
   * the whole element reaches the wrapped stream.
   */
  public void writeXmlElement(XmlElement data)
  throws IOException
  {
    Object  entry ;

    entry = table.get(data.getName()) ;

    write(0x00) ;

    if (entry == null)
    {
      table.put(data.getName(),new Integer(table.size())) ;
      System.out.println("Entry:"+data.getName()+" added to Output table") ;
      write(data.getName()) ;
    }
    else
    {
      write(0x03) ;
      write(((Integer)entry).byteValue()) ;
    }

    for (int loop=0;loop<data.getAttributeCount();loop++)
    {
      if (loop>0) {write(0x20);}
      _writeXmlAttribute(data.getAttributeNameByIndex(loop),data.getAttributeValueByIndex(loop)) ;
    }

    if (data.getElementCount() == 0)
    {
      write(0x02) ;
    }
    else
    {
      write(0x01) ;

      for (int loop=0;loop<data.getElementCount();loop++)
      {
        Object element ;

        element = data.getData(loop) ;

        if (element instanceof XmlElement)
        {
          _writeXmlElement((XmlElement)element) ;
        }
        else if (element instanceof String)
        {
          write((String)element) ;
        }
      }

      write(0x02) ;
    }

    flush() ;
  }
}
