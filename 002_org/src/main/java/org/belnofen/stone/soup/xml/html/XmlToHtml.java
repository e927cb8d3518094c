/*
 * Renders an XmlElement tree as an HTML listing of its XML source. Tag punctuation, names,
 * attributes and text each sit in a FONT of their own colour, and each line is indented with
 * spacer images. The buffer overload recurses through child elements and appends everything to one
 * shared StringBuffer. The String overload creates that buffer and returns its contents, and main
 * passes it a document loaded from the path given as the first argument.
 */
package org.belnofen.stone.soup.xml.html;

import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

/**
 * <p>Convert XML to HTML</p>
 */

public class XmlToHtml
{
  public static final String TAG       = "#0000FF" ;
  public static final String NAME      = "#A00000" ;
  public static final String ATTRIBUTE = "#00A000" ;
  public static final String DATA      = "#000000" ;

  /**
   * One indent step is a transparent image 1 pixel high and 30 pixels wide, so a level-2 line
   * starts 60 pixels in.
   */
  public static final String TAB = "<IMG SRC='images/clear-dot.gif' HEIGHT='1' WIDTH='30'>" ;

  private XmlToHtml() {}

  /**
   * Replaces the five HTML-special characters with entities so names, values and text display
   * literally; a null input returns null, which later string concatenation shows as "null".
   */
  private static String escape(String text)
  {
    if (text == null) return null ;
    StringBuffer out = new StringBuffer() ;
    for (int i=0;i<text.length();i++)
    {
      char c = text.charAt(i) ;
      switch (c)
      {
        case '&':  out.append("&amp;") ;  break ;
        case '<':  out.append("&lt;") ;   break ;
        case '>':  out.append("&gt;") ;   break ;
        case '"':  out.append("&quot;") ; break ;
        case '\'': out.append("&#39;") ;  break ;
        default:   out.append(c) ;
      }
    }
    return out.toString() ;
  }

  /**
   * Returns level copies of TAB; a level of zero or less gives an empty string.
   */
  public static String getTab(int level)
  {
    StringBuffer buffer = new StringBuffer() ;

    for (int loop=0;loop<level;loop++)
    {
      buffer.append(TAB) ;
    }

    return buffer.toString() ;
  }
  public static void main(String argv[])
  {
    XmlElement element ;

    // argv[0] must be present, otherwise the array access throws.
    element = XmlLoader.load(argv[0]) ;

    System.out.print(xmlToHtml(element)) ;
  }

  /**
   * Indentation comes from each element's own getLevel, not from how deep the recursion has gone.
   */
  public static void xmlToHtml(StringBuffer buffer,XmlElement element)
  {
    String tab ;

    tab = getTab(element.getLevel()) ;
    buffer.append(tab+"<FONT COLOR="+TAG+">&lt;</FONT>") ;
    buffer.append("<FONT COLOR="+NAME+">"+escape(element.getName())+"</FONT>") ;

    for (int loop=0;loop<element.getAttributeCount();loop++)
    {
      String name,value ;

      name = escape(element.getAttributeNameByIndex(loop)) ;
      value = escape(element.getAttributeValueByIndex(loop)) ;

      // For an attribute named id with value 7, the id=" part and the closing quote are in the
      // attribute colour and 7 is in the data colour.
      buffer.append(" "+
        "<FONT COLOR="+ATTRIBUTE+">"+name+"="+"\""+"</FONT>"+
        "<FONT COLOR="+DATA+">"+value+"</FONT>"+
        "<FONT COLOR="+ATTRIBUTE+">"+"\""+"</FONT>"
        ) ;
    }


    // With children, the start tag is closed by > on its own line and a matching end tag follows;
    // without children, the tag is closed as /> on the same line.
    if (element.getElementCount() > 0)
    {
      buffer.append("<FONT COLOR="+TAG+">&gt;</FONT><BR>\n") ;

      tab = getTab(element.getLevel()+1) ;

      // Each getData entry is either a String, shown on its own line one step deeper, or an
      // XmlElement, rendered recursively; entries of any other type are skipped.
      for (int loop=0;loop<element.getElementCount();loop++)
      {
        Object   data ;

        data = element.getData(loop) ;

        if (data instanceof String)
        {
          buffer.append(tab+"<FONT COLOR="+DATA+">"+escape(data.toString())+"</FONT><BR>\n") ;
        }
        else if (data instanceof XmlElement)
        {
          xmlToHtml(buffer,(XmlElement)data) ;
        }
      }
      tab = getTab(element.getLevel()) ;

      buffer.append(tab+"<FONT COLOR="+TAG+">&lt;/</FONT>") ;
      buffer.append("<FONT COLOR="+NAME+">"+escape(element.getName())+"</FONT>") ;
      buffer.append("<FONT COLOR="+TAG+">&gt;</FONT><BR>\n") ;
    }
    else
    {
      buffer.append("<FONT COLOR="+TAG+">/&gt;</FONT><BR>\n") ;
    }
  }

  public static String xmlToHtml(XmlElement element)
  {
    StringBuffer buffer = new StringBuffer();

    xmlToHtml(buffer,element) ;

    return buffer.toString() ;
  }
}
