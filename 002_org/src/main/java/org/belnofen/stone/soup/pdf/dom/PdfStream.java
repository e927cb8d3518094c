/*
 * Indirect content stream that collects PSObjects and renders them when written. writeBody asks
 * each object, in insertion order, to append its operators at the given quality, then writes the
 * Length dictionary and the bytes between stream and endstream. Bounds hold the page size set by
 * PdfDocument.
 */
package org.belnofen.stone.soup.pdf.dom;

import java.awt.Point;
import java.io.IOException;
import java.util.Vector;

import org.belnofen.stone.soup.postscript.PSObject;

public class PdfStream extends PdfObject
{
  private int x=0;
  private int y=0;

  private Vector objects = new Vector();
  public PdfStream(PdfObject parent,PdfDocument doc, String name,boolean raw)
  {
    super(parent,doc,name,raw);
  }

  public void addStreamObject(PSObject object)
  {
    objects.addElement(object);
  }

  public Point getBounds()
  {
    return new Point(x,y);
  }

  public void register(PdfXref xref)
  {

  }

  public void setBounds(int x,int y)
  {
    this.x=x;
    this.y=y;
  }


  public void writeBody(PdfOutputStream out,float quality) throws IOException
  {
    StringBuffer stream = new StringBuffer();

    for (int i=0;i<objects.size();i++)
    {
      PSObject strmobj = (PSObject)objects.elementAt(i);
      strmobj.buildStream(stream,quality);
    }

    // Length counts bytes produced with the platform default charset, not characters.
    byte[] data = stream.toString().getBytes();
    out.writeln("<< /Length "+data.length+" >>");
    out.writeln("stream");
    out.write(data);
    out.write("endstream");

  }

}
