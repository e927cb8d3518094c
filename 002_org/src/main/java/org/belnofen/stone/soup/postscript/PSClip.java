/*
 * Collects clip vertices in order and writes them as a PDF clipping path, with each coordinate
 * scaled by uom through intToFloat. The leading q saves the graphics state, so a later Q, such as
 * the one PSClipReset writes, can lift the clip again.
 */
package org.belnofen.stone.soup.postscript;

import java.awt.Point;
import java.util.Vector;

/**
 *  A visual representation of a PostScript clip, like a line.
 *
 *
 */
public class PSClip extends PSObject
{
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
    stream.append("q");
    stream.append("\r\n");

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
    // W* clips by the even-odd rule and n ends the path without painting it; with no points added,
    // only q, W* and n are written.
    stream.append("W*");
    stream.append("\r\n");
    stream.append("n");
    stream.append("\r\n");
  }
}
