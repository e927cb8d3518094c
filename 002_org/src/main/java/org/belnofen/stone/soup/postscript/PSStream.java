package org.belnofen.stone.soup.postscript;

import java.io.InputStream;

/**
 *  A visual representation of a PostScript stream.
 *
 *
 */
public class PSStream extends PSObject
{
  /**
   * The caller keeps ownership of the stream. It is read to the end here but never closed.
   */
  private InputStream iStream;


  /**
   * Constructor.
   *
   * @param iStream  InputStream The stream used to get the input from.
   */
  public PSStream(InputStream iStream)
  {
    this.iStream = iStream;
  }


  /**
   *  Build the stream contents.
   *
   *@param  stream  StringBuffer that receives the component.
   *@param  uom     float The unit of measure conversation factor.
   */
  public void buildStream(StringBuffer stream, float uom)
  {
    try
    {
      int ch = iStream.read();
      int count = 0;
      while (ch != -1)
      {
        // Each byte is appended as a single char with no encoding, so the content goes into the
        // buffer verbatim.
        stream.append((char) ch);
        ch = iStream.read();
        count++;
      }
    }
    catch(Exception e)
    {
      // On failure, a % comment line is appended after any bytes already copied, and the error is
      // passed on to the caller.
      stream.append("%% ERROR in PSStream " + e + "\n");
      throw new RuntimeException("Error reading PSStream", e);
    }
  }
}
