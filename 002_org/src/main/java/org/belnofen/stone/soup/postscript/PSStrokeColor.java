/*
 * Writes an RGB stroke colour as three fractions followed by RG, converting each 0 to 255 channel
 * the same way PSFillColor does.
 */
package org.belnofen.stone.soup.postscript;

/**
 *  A visual representation of a PostScript stroke color.
 *
 *
 */
public class PSStrokeColor extends PSObject
{
  /**
   * Defaults of 0 make the no-argument constructor write black, 0 0 0 RG.
   */
  private int red = 0;
  private int green = 0;
  private int blue = 0;


  public PSStrokeColor()
  {
  }


  public PSStrokeColor(int red, int green, int blue)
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
    stream.append(" RG");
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
      // For example, 64 gives 64/255 = 0.251, times 100 = 25.1, truncated to 25 and written as
      // .25.
      int percent = (int) ((convert / 255f) * 100f);
      // Keep two decimal places so that e.g. 3% reads as .03, not .3
      return "." + (percent >= 0 && percent < 10 ? "0" : "") + percent;
    }
  }
}
