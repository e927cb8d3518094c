/*
 * Root of an in-memory PDF object tree and the writer that serializes it. The constructor creates
 * the Catalog, Outlines and Pages dictionaries. Each addPage call adds a page with its media box,
 * resources and content stream, and returns the stream for drawing. write gathers indirect objects
 * into a fresh PdfXref by walking the tree, then emits the header, each gathered object in full,
 * the cross-reference table and the trailer. Object numbers come from a counter shared by every
 * object built for this document.
 */
package org.belnofen.stone.soup.pdf.dom;

import java.io.IOException;
import java.io.OutputStream;

public class PdfDocument extends PdfObject
{
  /**
   * Incremented before use, so the first indirect object gets number 1.
   */
  private int nextObject=0;
  private int majorVersion = 1;
  private int minorVersion = 3;
  private PdfDictionary catalog;
  private PdfDictionary outlines;

  private PdfDictionary pages;
  private PdfXref xref;

  public PdfDocument()
  {
    // Raw with a null document, so no object number is drawn from a counter that does not exist
    // yet.
    super(null,null,"PDF",true);
    // Created first so it receives object number 1, which the trailer hard-codes as /Root 1 0 R.
    catalog = new PdfDictionary(this,this,"Catalog");
    PdfName type = new PdfName(catalog,this,"Type");
    type.setValue("Catalog");
    catalog.addEntry(type,4);

    outlines = new PdfDictionary(catalog,this,"Outlines");
    PdfName out_type = new PdfName(outlines,this,"Type");
    out_type.setValue("Outlines");
    outlines.addEntry(out_type,4);

    PdfInteger out_count = new PdfInteger(outlines,this,"Count");
    outlines.addEntry(out_count,4);

    pages = new PdfDictionary(catalog,this,"Pages");
    PdfName page_type = new PdfName(outlines,this,"Type");
    page_type.setValue("Pages");
    pages.addEntry(page_type,4);

    PdfInteger page_count = new PdfInteger(pages,this,"Count");
    pages.addEntry(page_count,4);

    PdfArray kids = new PdfArray(pages,this,"Kids");
    pages.addEntry(kids,4);

    catalog.addEntry(outlines,2);
    catalog.addEntry(pages,2);

  }



  public PdfStream addNonStandardPage(int width,int height)
  {

    PdfDictionary page = new PdfDictionary(pages,this,"Page");

    PdfName type = new PdfName(page,this,"Type");
    type.setValue("Page");
    page.addEntry(type,4);

    // The Parent entry points at the pages dictionary, which PdfDictionary.register skips as the
    // page's own parent.
    page.addEntry("Parent",pages,2);

    PdfArray mediabox = new PdfArray(page,this,"MediaBox");

    PdfInteger b_left_x = new PdfInteger(mediabox,this,"bLeftX");
    b_left_x.setValue(0);
    mediabox.addEntry(b_left_x,3);

    PdfInteger b_left_y = new PdfInteger(mediabox,this,"bLeftY");
    b_left_y.setValue(0);
    mediabox.addEntry(b_left_y,3);

    PdfInteger t_left_x = new PdfInteger(mediabox,this,"tLeftX");
    t_left_x.setValue(width);
    mediabox.addEntry(t_left_x,3);

    PdfInteger t_left_y = new PdfInteger(mediabox,this,"tLeftY");
    t_left_y.setValue(height);
    mediabox.addEntry(t_left_y,3);

    page.addEntry(mediabox,4);

    PageHelper.addResources(this,page);

    PdfStream contents = PageHelper.addContents(this,page);

    PdfArray kids = (PdfArray)pages.getEntry("Kids");
    // Held as a plain reference, so Kids prints entries such as [4 0 R].
    kids.addEntry(page,1);

    PdfInteger count = (PdfInteger)pages.getEntry("Count");
    count.setValue(count.getValue()+1);
    contents.setBounds(width,height);
    return contents;

  }

  public PdfStream addPage()
  {
    return addPage(1,0);
  }
  public PdfStream addPage(int size)
  {
    return addPage(size,0);
  }

  public PdfStream addPage(int size,int orientation)
  {
    // A size value other than 0, 1 or 2 leaves width and height at 0; for example, size 1 with
    // orientation 1 gives a 792 by 612 page.
    int width = 0;
    int height = 0;

    // size: 0, 1 or 2 selects one of the three standard page sizes
    switch(size)
    {
      case 0 :
        width = 1117;
        height = 864;
        break;
      case 1 :
        width = 612;
        height = 792;
        break;
      case 2 :
        width = 431;
        height = 559;
        break;
    }

    // orientation 1 swaps width and height
    if (orientation==1)
    {
      int swap = height;
      height = width;
      width = swap;
    }

    return addNonStandardPage(width,height);
  }

  public int getNextObjectNumber()
  {
    nextObject++;
    return nextObject;
  }

  public void register(PdfXref xref)
  {
    // The catalog and its two children are added here rather than through catalog.register, so
    // each is listed once; pages.register then adds the page tree below it.
    xref.addObject(catalog);
    xref.addObject(outlines);
    xref.addObject(pages);
    pages.register(xref);
  }

  public void write(OutputStream stream,float quality) throws IOException
  {
    PdfOutputStream out = new PdfOutputStream(stream);
    xref = new PdfXref(this);
    // Registration fixes the write order, and the body must be written before the trailer because
    // the xref offsets are the stream positions recorded while each object is written.
    register(xref);
    writeHeader(out);
    writeBody(out,quality);
    writeTrailer(out,quality);
    out.flush();
  }

  public void writeBody(PdfOutputStream out,float quality) throws IOException
  {

    for (int i=0;i<xref.getObjectCount();i++)
    {
      PdfObject obj = (PdfObject)xref.objects.elementAt(i);
      // Hold 0 writes the full obj ... endobj form and records the object's stream position.
      obj.write(out,0,quality);
    }
  }

  public void writeHeader(PdfOutputStream out) throws IOException
  {
    out.writeln("%PDF-"+majorVersion+"."+minorVersion);
    out.writeln("%\u00e2\u00e3\u00cf\u00d3");
    out.writeln("% Generated by pdfgen.example Pdf Generator");
  }

  public void writeTrailer(PdfOutputStream out,float quality) throws IOException
  {
    xref.write(out,quality);
    out.writeln("startxref");
    // The xref's own position is recorded when its write begins.
    out.writeln(""+(xref.getStreamPos()));
    out.write("%%EOF");
    out.flush();
  }
}
