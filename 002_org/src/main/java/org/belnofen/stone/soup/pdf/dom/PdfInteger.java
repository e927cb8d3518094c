/*
 * Direct integer leaf written in decimal. It defaults to 0 and has no children, so register does
 * nothing.
 */
package org.belnofen.stone.soup.pdf.dom;

import java.io.IOException;

public class PdfInteger extends PdfObject
{
  private int value = 0;

  public PdfInteger(PdfObject parent,PdfDocument doc, String name)
  {
    super(parent,doc,name,true);
  }

  public int getValue()
  {
    return value;
  }

  public void register(PdfXref xref)
  {

  }

  public void setValue(int value)
  {
    this.value = value;
  }



  public void writeBody(PdfOutputStream out,float quality) throws IOException
  {
    out.write(""+value);
  }

}
