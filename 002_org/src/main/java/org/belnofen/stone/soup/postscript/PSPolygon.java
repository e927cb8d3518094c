/*
 * Collects polygon vertices in order and writes them as a path: m at the first vertex and l to
 * each later one, with every coordinate scaled by uom. It then ends with b, which closes, fills
 * and strokes the path, when filled is set, or with s, which closes and strokes it only.
 */
package org.belnofen.stone.soup.postscript;

import java.awt.Point;
import java.util.Vector;

/**
 *  A visual representation of a PostScript polygon.
 *
 *
 */
public class PSPolygon extends PSObject
{
  private boolean filled = false;

  private Vector points = new Vector();


  public void addPoint(int x, int y)
  {
    points.addElement(new Point(x, y));
  }


  public void addPoint(Point point)
  {
    points.addElement(point);
  }


  public void buildStream(StringBuffer stream, float uom)
  {
    // Add in the points
    for (int i = 0; i < points.size(); i++)
    {
      Point next = (Point) points.elementAt(i);
      if (i == 0)
      {
        stream.append("" + intToFloat(next.x, uom));
        stream.append(" " + intToFloat(next.y, uom));
        stream.append(" m");
        stream.append("\r\n");
      }
      else
      {
        stream.append("" + intToFloat(next.x, uom));
        stream.append(" " + intToFloat(next.y, uom));
        stream.append(" l");
        stream.append("\r\n");
      }
    }

    // The flag is read only here, so setFilled takes effect on the next buildStream call; with no
    // points added, only b or s is written.
    if (filled)
    {
      stream.append("b");
      stream.append("\r\n");
    }
    else
    {
      stream.append("s");
      stream.append("\r\n");
    }
  }


  public boolean isFilled()
  {
    return filled;
  }


  public void setFilled(boolean filled)
  {
    this.filled = filled;
  }
}
