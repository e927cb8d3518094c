/*
 * Static helpers that attach a content stream and a resource dictionary to a page dictionary.
 * addResources builds a direct Resources dictionary holding three Type1 fonts keyed F1 to F3 and a
 * ProcSet array, and puts it into the page inline.
 */
package org.belnofen.stone.soup.pdf.dom;

public class PageHelper implements PdfConstants
{
  private PageHelper()
  {

  }

  public static final PdfStream addContents(PdfDocument document,PdfDictionary page)
  {
    // Passing false makes the stream indirect, so it gets an object number and the page writes it
    // as a named reference.
    PdfStream contents = new PdfStream(page,document,"Contents",false);
    page.addEntry(contents,2);
    return contents;
  }

  private static final PdfDictionary addFont(PdfDocument document,PdfDictionary fontset,String key,String base)
  {
    PdfDictionary font = new PdfDictionary(fontset,document,"Font");
    PdfName type = new PdfName(font,document,"Type");
    type.setValue("Font");
    font.addEntry(type,4);
    PdfName subtype = new PdfName(font,document,"Subtype");
    subtype.setValue("Type1");
    font.addEntry(subtype,4);
    PdfName name = new PdfName(font,document,"Name");
    name.setValue(key);
    font.addEntry(name,4);
    PdfName base14 = new PdfName(font,document,"BaseFont");
    base14.setValue(base);
    font.addEntry(base14,4);

    PdfName enc14 = new PdfName(font,document,"Encoding");
    enc14.setValue("MacRomanEncoding");
    font.addEntry(enc14,4);

    // The font dictionary is indirect, so the font set lists it as a reference under its key, such
    // as /F1 n 0 R.
    fontset.addEntry(key,font,2);
    return font;
  }

  public static final PdfDictionary addResources(PdfDocument document,PdfDictionary page)
  {
    PdfDictionary resources = new PdfDictionary(page,document,"Resources",true);
    PdfDictionary fontset = new PdfDictionary(resources,document,"FontSet",true);
    addFont(document,fontset,"F1","Helvetica");
    addFont(document,fontset,"F2","Times-Roman");
    addFont(document,fontset,"F3","Courier");
    resources.addEntry("Font",fontset,4);

    PdfArray procset = new PdfArray(resources,document,"ProcSet",false);
    PdfName name = new PdfName(procset,document,"PDF");
    name.setValue("Text");
    // Inside an array this named raw value prints its own name before its value, giving [/PDF
    // /Text].
    procset.addEntry(name,4);
    resources.addEntry(procset,2);

    page.addEntry(resources,4);

    return resources;
  }

}
