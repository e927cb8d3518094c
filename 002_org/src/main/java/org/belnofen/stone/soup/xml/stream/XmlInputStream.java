/*
 * Expands a compact tag encoding, as written by XmlOutputStream, back into XML text one character
 * at a time, so a standard parser can read it through readXmlElement. Control bytes from the
 * wrapped stream become markup: 0x00 opens a tag, 0x01 closes it, 0x02 ends the element, and 0x03
 * refers to a name by its index in a table filled in order of first appearance. When a control
 * byte expands to several characters, the extra ones are queued in a ring buffer, and read hands
 * them out before taking another byte from the stream.
 */
package org.belnofen.stone.soup.xml.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.XmlParseException;

/**
 * <p>Wrapper for an input stream that translates the stream data into xml documents</p>
 */

public class XmlInputStream extends InputStream implements XmlStream
{
  private InputStream stream ;
  /**
   * Holds names in order of first appearance, so each position matches the index XmlOutputStream
   * assigned.
   */
  private Vector table = new Vector() ;

  private static final int BUFFER_SIZE = 1000 ;
  /**
   * bufferEnd and bufferPos only grow and are taken modulo BUFFER_SIZE, so the queue holds at most
   * 1000 pending characters.
   */
  private char[] buffer = new char[BUFFER_SIZE] ;
  private int bufferEnd = -1 ;
  private int bufferPos = -1 ;

  /**
   * Decides whether a 0x02 closes an open tag, giving "/>", or follows content, giving a full end
   * tag built from tagName.
   */
  boolean insideTag = false ;
  String  tagName   = null ;

  /**
   * <p>Create an XmlInputStream from an InputStream</p>
   *
   * @param s The InputStream to read the XML data from
   */

  public XmlInputStream(InputStream s)
  {
    this.stream = s ;
  }
  /**
   * Returns -1 when nothing is queued, that is before the first push or once bufferPos has caught
   * up with bufferEnd.
   */
  private int _pull()
  {
    if (bufferEnd == -1)
    {
      return -1 ;
    }
    
    if (bufferPos >= bufferEnd)
    {
      return -1 ;
    }
    
    bufferPos++ ;
    
    return buffer[bufferPos%BUFFER_SIZE] ;
  }
  private void _push(char b)
  {
    bufferEnd++ ;
    buffer[bufferEnd%BUFFER_SIZE] = b ;
  }
  private void _push(String s)
  {
    for (int loop=0;loop<s.length();loop++)
    {
      _push(s.charAt(loop)) ;
    }
  }
  private int _read()
  throws IOException
  {
    int b ;

    b = stream.read() ;

    switch (b)
    {
      case -1  :
      {
        return b ;
      }
      case 0x00:
      {
        insideTag = true ;
        b = (int)'<' ;
        
        {
          int    next ;
          String name ;

          next = read() ;

          name = "" ;

          // A 0x03 right after 0x00 means the tag name is given as a table index, so the byte is
          // queued for later expansion.
          if (next == 0x03)
          {
            // Previously defined entry
            _push((char)next) ;
          }
          else
          {

            // A new name runs up to a space, and end of stream inside the name returns -1.
            while ((next != (int)' ') && (next != -1))
            {
              name += (char)next ;
              _push((char)next) ;

              next = read() ;
            }

            if (next == -1)
            {
              return -1 ;
            }
            table.addElement(name) ;
            System.out.println("Entry:"+name+" added to Input table") ;
            if (tagName == null)
            {
              tagName = name ;
            }
            _push((char)next) ;
          }
        }

        break ;
      }
      case 0x01:
      {
        insideTag = false ;
        b = (int)'>' ;
        break ;
      } 
      case 0x02:
      {
        if (insideTag)
        {
          _push('>') ;
          b = (int)'/' ;
        }
        else
        {
          // For tagName "item" this queues "/item>" after returning '<', giving "</item>".
          _push("/"+tagName+">") ;
          b = (int)'<' ;
        }
        tagName = null ;
        break ;
      }
      case 0x03:
      {
        String name ;
        int    index ;

        // The next byte is the table index; an index past the end of the table makes elementAt
        // throw.
        index = read() ;

        name = (String)table.elementAt(index) ;

        if (tagName == null)
        {
          tagName = name ;
        }
        _push(name) ;

        break ;
      }
      default:
      {
        return b ;
      }
    }

    return b ;
  }
  /**
   * Queued characters come first, and the next stream byte is decoded only when the queue is
   * empty.
   */
  public int read()
  throws IOException
  {
    int b ;

    b = _pull() ;

    if (b == -1)
    {
      b = _read() ;
    }

    return b ;
  }
  public XmlElement readXmlElement()
  throws XmlParseException
  {
    XmlElement data ;

    data = XmlLoader.getStandardParser().parseElement(this) ;

    return data ;
  }
}
