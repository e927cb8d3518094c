/*
 * Ordered PDF array whose items each carry a hold code. register lists indirect items in the
 * cross-reference and recurses into every item. writeBody prints the items between square
 * brackets, separated by single spaces.
 */
package org.belnofen.stone.soup.pdf.dom;

import java.io.IOException;
import java.util.Vector;

public class PdfArray extends PdfObject
{
  private Vector data = new Vector();

  public PdfArray(PdfObject parent,PdfDocument doc,String name)
  {
    super(parent,doc,name,true);
  }

  public PdfArray(PdfObject parent,PdfDocument doc,String name,boolean direct)
  {
    super(parent,doc,name,direct);
  }

  public void addEntry(PdfObject object,int position)
  {
    PdfObjectContainer container = new PdfObjectContainer(object,position);
    data.addElement(container);
  }

  public void register(PdfXref xref)
  {
    for (int i=0;i<data.size();i++)
    {
      PdfObject object = ((PdfObjectContainer)data.elementAt(i)).getObject();
      if (object.getObjectNo()!=-1)
      {
        xref.addObject(object);
      }
      object.register(xref);
    }
  }

  public void writeBody(PdfOutputStream out,float quality) throws IOException
  {
    out.write("[");
    for (int i=0;i<data.size();i++)
    {
      PdfObjectContainer container = ((PdfObjectContainer)data.elementAt(i));
      PdfObject object = container.getObject();
      if (i>0)
      {
        out.write(" ");
      }
      // Uses the write overload that records each item's stream position; with hold 3, four
      // integers 0, 0, 612 and 792 print as [0 0 612 792].
      object.write(out,container.getHeldAs(),quality);
    }
    out.write("]");
  }
}
