/*
 * Writes the stroke line width as the w operator, scaled by uom; for example, width 2 with uom 1.5
 * gives 3.0 w.
 */
package org.belnofen.stone.soup.postscript;

/**
 *  A visual representation of a PostScript line width.
 *
 *
 */
public class PSLineWidth extends PSObject
{
  private int width = 1;


  public PSLineWidth()
  {
  }


  public PSLineWidth(int width)
  {
    this.width = width;
  }


  public void buildStream(StringBuffer stream, float uom)
  {
    stream.append("" + intToFloat(width, uom));
    stream.append(" w");
    stream.append("\r\n");
  }


  public int getWidth()
  {
    return width;
  }


  public void setWidth(int width)
  {
    this.width = width;
  }
}
