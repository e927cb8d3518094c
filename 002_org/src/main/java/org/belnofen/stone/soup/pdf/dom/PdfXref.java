/*
 * Writes the cross-reference table and the trailer. PdfDocument fills objects in registration
 * order and reads the Vector directly to write the body. write then prints the xref header, a free
 * entry for object 0, one in-use entry per object, and a trailer whose Size is the object count
 * plus one and whose Root is object 1.
 */
package org.belnofen.stone.soup.pdf.dom;

import java.io.IOException;
import java.util.Vector;

public class PdfXref extends PdfObject
{

  Vector objects = new Vector();
  public PdfXref(PdfDocument doc)
  {
    super(null,doc,"xref",true);
  }

  public void addObject(PdfObject object)
  {
    objects.addElement(object);
  }

  public int getFirstObjectRef() {
    return 0;
  }

  public int getObjectCount()
  {
    return objects.size();
  }

  public String getObjectGenerationNumber(int index) {

    return "00000";
  }

  public String getObjectOffset(int index) {
    PdfObject object = (PdfObject)objects.elementAt(index);
    String offset = ""+object.getStreamPos();
    // Left-pads to ten digits, so position 1234 becomes 0000001234.
    return "0000000000".substring(0,10-offset.length())+offset;
  }

  public String getObjectOffset(long position)
  {
     String offset = ""+position;
    return "0000000000".substring(0,10-offset.length())+offset;
  }

  public void register(PdfXref xref)
  {

  }


  public void write(PdfOutputStream out,float quality) throws IOException
  {
    // records the stream position only; nothing is written for this hold value
    super.write(out,-1,quality);

    out.getPos();
    out.write("xref\r\n".getBytes());

    // With three objects this prints 0 4.
    out.write((""+getFirstObjectRef()+" "+(getObjectCount()+1)+"\r\n").getBytes());

    out.write(("0000000000 65535 f\r\n").getBytes());

    long lastpos=0;
    long currentpos=9999999999L;
    int currentidx = 0;

    // emit offsets in ascending stream position order
    for (int i=0;i<getObjectCount();i++)
    {
      currentpos=9999999999L;
      currentidx=0;
      for (int o=0;o<getObjectCount();o++)
      {
        PdfObject object = (PdfObject)objects.elementAt(o);

        // Picks the smallest position above the previous one; for positions 300, 15 and 120 the
        // loop emits 15, then 120, then 300.
        if (object.getStreamPos()>lastpos&&object.getStreamPos()<currentpos)
        {
          currentidx=o;
          currentpos=object.getStreamPos();
        }
      }

      // Ten-digit offset, space, five-digit generation, space, n and CRLF make each entry 20
      // bytes.
      out.write((getObjectOffset(currentidx)+" "+this.getObjectGenerationNumber(i)+" n\r\n").getBytes());
      lastpos = currentpos;

    }

    out.write("trailer\r\n".getBytes());
    out.write("<<\r\n".getBytes());
    out.write(("/Size "+(getObjectCount()+1)+"\r\n").getBytes());
    out.write("/Root 1 0 R\r\n".getBytes());
    out.write(">>\r\n".getBytes());
  }

  public void writeBody(PdfOutputStream out,float quality) throws IOException
  {
  }
}
