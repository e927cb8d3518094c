/*
 * Direct PDF name leaf written as a slash followed by its value. With no value set it writes a
 * bare slash, and register does nothing since it has no children.
 */
package org.belnofen.stone.soup.pdf.dom;

import java.io.IOException;

public class PdfName extends PdfObject
{
  private String value="";

  public PdfName(PdfObject parent,PdfDocument doc, String name)
  {
    super(parent,doc,name,true);
  }

  public String getValue()
  {
    return value;
  }
  
  public void register(PdfXref xref)
  {

  }

  public void setValue(String value)
  {
    this.value = value;
    
  }

  
  
  public void writeBody(PdfOutputStream out,float quality) throws IOException
  {
    out.write("/"+value);
  }



}
