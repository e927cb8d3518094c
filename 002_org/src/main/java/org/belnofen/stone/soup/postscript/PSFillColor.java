/*
 * Writes an RGB fill colour as three fractions followed by rg, with convertColor turning each 0 to
 * 255 channel into a decimal string.
 */
package org.belnofen.stone.soup.postscript;

/**
 *  A visual representation of a PostScript fill color.
 *
 *
 */
public class PSFillColor extends PSObject
{
  /**
   * Defaults of 255 make the no-argument constructor write white, 1 1 1 rg.
   */
  private int red = 255;
  private int green = 255;
  private int blue = 255;


  public PSFillColor()
  {
  }


  public PSFillColor(int red, int green, int blue)
  {
    this.red = red;
    this.green = green;
    this.blue = blue;
  }


  public void buildStream(StringBuffer stream, float uom)
  {
    stream.append("" + convertColor(red));
    stream.append(" " + convertColor(green));
    stream.append(" " + convertColor(blue));
    stream.append(" rg");
    stream.append("\r\n");
  }


  private String convertColor(int convert)
  {
    if (convert == 255)
    {
      return "1";
    }
    else if (convert == 0)
    {
      return "0";
    }
    else
    {
      // The fraction is truncated to a whole percent: 128 gives 128/255 = 0.502, times 100 = 50.2,
      // cast to 50, and written as .50.
      int percent = (int) ((convert / 255f) * 100f);
      // Keep two decimal places so that e.g. 3% reads as .03, not .3
      return "." + (percent >= 0 && percent < 10 ? "0" : "") + percent;
    }
  }
}
