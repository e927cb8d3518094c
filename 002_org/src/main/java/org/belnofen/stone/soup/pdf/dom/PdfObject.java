/*
 * Base of every node in the PDF tree. It holds the parent, the owning document, the name, the
 * object number and the last recorded stream position, and dispatches writing by a hold code.
 * Subclasses supply register, which adds indirect children to the cross-reference, and writeBody,
 * which prints the value itself.
 */
package org.belnofen.stone.soup.pdf.dom;

import java.io.IOException;

public abstract class PdfObject implements PdfConstants
{
  private long streamPos;
  private int objNo = -1;
  private String name;
  private PdfObject parent;
  private PdfDocument doc;

  /**
   * A non-raw object draws the next number from doc, so doc must then be non-null; a raw object
   * keeps objNo -1, which the register methods treat as direct and leave out of the xref.
   */
  public PdfObject(PdfObject parent,PdfDocument doc,String name,boolean raw)
  {
    this.doc=doc;
    if (!raw)
    {
      objNo = doc.getNextObjectNumber();
    }
    this.parent = parent;
    this.name = name;
  }

  public PdfDocument getDocument()
  {
    return doc;
  }

  public String getName()
  {
    return name;
  }

  public long getObjectNo()
  {
    return objNo;
  }

  public PdfObject getParent()
  {
    return parent;
  }

  public long getStreamPos()
  {
    return streamPos;
  }

  public abstract void register(PdfXref xref);

  public void setName(String name)
  {
    this.name = name;
  }

  private void setStreamPos(long streamPos)
  {
    this.streamPos = streamPos;
  }

  public String toString()
  {
    return super.toString()+" Name:"+name+" streamPos:"+streamPos+" objNo:"+objNo;
  }

  // hold: 0 full object, 1 reference, 2 named reference, 3 value only, 4 named raw value
  public void write(String name,PdfOutputStream out,int hold,float quality) throws IOException
  {
    // Used for dictionary entries: the key is passed in and no stream position is recorded. A hold
    // value outside 0 to 4 writes nothing.
    switch(hold)
    {
    case 0 :
      {
        writeHeader(out,quality);
        writeBody(out,quality);
        writeTrailer(out,quality);
        break;
      }
    case 1 :
      {
        writeRef(out,quality);
        break;
      }
    case 2 :
      {
        writeNamedRef(name,out,quality);
        break;
      }
    case 3 :
      {
        writeBody(out,quality);
        break;
      }
    case 4 :
      {
        writeNamedRaw(name,out,quality);
        break;
      }
    }

  }
  public void write(PdfOutputStream out,int hold,float quality) throws IOException
  {
    // Recorded before any output, so the position marks where this object's text begins, which
    // PdfXref reports as its offset.
    setStreamPos(out.getPos());
    switch(hold)
    {
    case 0 :
      {
        writeHeader(out,quality);
        writeBody(out,quality);
        writeTrailer(out,quality);
        break;
      }
    case 1 :
      {
        writeRef(out,quality);
        break;
      }
    case 2 :
      {
        writeNamedRef(out,quality);
        break;
      }
    case 3 :
      {
        writeBody(out,quality);
        break;
      }
    case 4 :
      {
        writeNamedRaw(out,quality);
        break;
      }
    }

  }

  public abstract void writeBody(PdfOutputStream out,float quality) throws IOException;

  public void writeHeader(PdfOutputStream out,float quality) throws IOException
  {
    // The generation is always 0, so object 7 opens as 7 0 obj.
    out.writeln(objNo+" 0 obj");
  }

  public void writeNamedRaw(String name,PdfOutputStream out,float quality) throws IOException
  {
    out.write("/"+name+" ");
    writeBody(out,quality);
    // The keyed variant ends the line; the own-name variant below leaves the line open for the
    // caller's separator.
    out.writeln("");
  }
  public void writeNamedRaw(PdfOutputStream out,float quality) throws IOException
  {
    out.write("/"+this.name+" ");
    writeBody(out,quality);
  }
  public void writeNamedRef(String name,PdfOutputStream out,float quality) throws IOException
  {
    // The keyed reference also ends its line, for example /Contents 9 0 R followed by a newline.
    out.writeln("/"+name+" "+objNo+" 0 R");
  }
  public void writeNamedRef(PdfOutputStream out,float quality) throws IOException
  {
    out.write("/"+name+" "+objNo+" 0 R");
  }
  public void writeRef(PdfOutputStream out,float quality) throws IOException
  {
    out.write(objNo+" 0 R");
  }
  public void writeTrailer(PdfOutputStream out,float quality) throws IOException
  {
    out.writeln("");
    out.writeln("endobj");
  }
}
