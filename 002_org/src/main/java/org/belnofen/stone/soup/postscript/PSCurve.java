/*
 * Stores one curve's start, end and control coordinates and writes them as a stroked path: m moves
 * to the start, c draws a cubic Bézier curve to the end, and S strokes it without closing it.
 * Every coordinate passes through intToFloat, so with uom 0.5 a start of (10, 20) is written as
 * 5.0 10.0 m.
 */
package org.belnofen.stone.soup.postscript;

/**
 *  A visual representation of a PostScript curve.
 *
 *
 */
public class PSCurve extends PSObject
{
  private int startX = 0;
  private int startY = 0;

  private int endX = 0;
  private int endY = 0;

  private int controlX = 0;
  private int controlY = 0;


  /**
   * Coordinates are kept unscaled and are scaled only when buildStream runs, so a setter's change
   * shows up in the next call.
   */
  public PSCurve(int startX, int startY, int endX, int endY, int controlX, int controlY)
  {
    this.startX = startX;
    this.startY = startY;
    this.endX = endX;
    this.endY = endY;
    this.controlX = controlX;
    this.controlY = controlY;
  }


  public void buildStream(StringBuffer stream, float uom)
  {
    stream.append("" + intToFloat(startX, uom));
    stream.append(" " + intToFloat(startY, uom));
    stream.append(" m");
    stream.append("\r\n");

    // The control point is written twice, as both control points of c, then the end point.
    stream.append("" + intToFloat(controlX, uom));
    stream.append(" " + intToFloat(controlY, uom));

    stream.append(" " + intToFloat(controlX, uom));
    stream.append(" " + intToFloat(controlY, uom));
    // The end point comes last because c takes its two control points first and the curve's end
    // point after them.
    stream.append(" " + intToFloat(endX, uom));
    stream.append(" " + intToFloat(endY, uom));

    stream.append(" c");
    stream.append("\r\n");

    stream.append("S");
    stream.append("\r\n");
  }


  public int getControlX()
  {
    return controlX;
  }


  public int getControlY()
  {
    return controlY;
  }


  public int getEndX()
  {
    return endX;
  }


  public int getEndY()
  {
    return endY;
  }


  public int getStartX()
  {
    return startX;
  }


  public int getStartY()
  {
    return startY;
  }


  public void setControlX(int controlX)
  {
    this.controlX = controlX;
  }


  public void setControlY(int controlY)
  {
    this.controlY = controlY;
  }


  public void setEndX(int endX)
  {
    this.endX = endX;
  }


  public void setEndY(int endY)
  {
    this.endY = endY;
  }


  public void setStartX(int startX)
  {
    this.startX = startX;
  }


  public void setStartY(int startY)
  {
    this.startY = startY;
  }
}
