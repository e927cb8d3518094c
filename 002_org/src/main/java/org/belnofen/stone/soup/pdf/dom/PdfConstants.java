package org.belnofen.stone.soup.pdf.dom;

/**
 * Constants shared by the PDF objects and the postscript operators written into page streams.
 */
public interface PdfConstants
{
  /**
   * Ends each operator line in a page stream, the same end of line as PdfOutputStream.writeln.
   */
  public static final String LINE_SEPERATOR = "\r\n";
}
