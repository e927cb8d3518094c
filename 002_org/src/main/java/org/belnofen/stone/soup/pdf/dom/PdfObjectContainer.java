/*
 * Pairs an object with the hold code its container chose, which decides whether it is written
 * inline, by reference or in full.
 */
package org.belnofen.stone.soup.pdf.dom;

public class PdfObjectContainer implements PdfConstants
{
  private int hold=4;
  private PdfObject object;

  public PdfObjectContainer(PdfObject object,int hold)
  {
    this.object=object;
    this.hold=hold;
  }

  public int getHeldAs()
  {
    return hold;
  }

  public PdfObject getObject()
  {
    return object;
  }

  public void setObject(PdfObject object)
  {
    this.object = object;
  }
}
