package org.belnofen.stone.soup.postscript;

import org.belnofen.stone.soup.pdf.dom.PdfConstants;

/**
 *  A visual representation of a PostScript object.
 *
 *
 */
public abstract class PSObject implements PdfConstants
{
  /**
   *  Build the stream contents.
   *
   *@param  stream  StringBuffer that receives the component.
   *@param  uom     float The unit of measure conversation factor.
   */
  public abstract void buildStream(StringBuffer stream, float uom);


  /**
   *  Convert the int to a float using the unit of measure conversation factor.
   *
   *@param  value  int The value to convert.
   *@param  uom    float The unit of measure conversation factor.
   *@return        String The resulting float as a string.
   */
  public String intToFloat(int value, float uom)
  {
    // Float concatenation prints the product. For example, 10 at 0.5 gives "5.0". Magnitudes of
    // 10^7 or more print in E notation.
    return "" + (value * uom);
  }
}
