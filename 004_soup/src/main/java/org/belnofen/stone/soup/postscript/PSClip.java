/*
 * Turns the points given to addPoint into a clip path: the first point is a moveto, the rest are
 * linetos, and the path becomes the clip region by the even-odd rule without being painted. The
 * saved graphics state stays open, so a later Q, such as the one PSClipReset writes, ends the
 * clip.
 */
package org.belnofen.stone.soup.postscript;

import java.awt.Point;
import java.util.Vector;

public class PSClip extends PSObject
{
    /**
     * Points are kept in the order they were added and are scaled by factor only when written.
     */
    private Vector  points = new Vector();
    
    /**
     * Default constructor.
     */
    
    public PSClip()
    {
    }
    
    /**
     * Add a Point.
     * @param x - x value.
     * @param y - y value.
     */
    
    public void addPoint(int x,int y)
    {
        points.addElement(new Point(x,y));
    }
    
    public void addPoint(Point point)
    {
        points.addElement(point);
    }

    /**
     * Build the postscript stream.
     * @param buffer - the postscript stream ouput string.
     */
    
    public void buildStream(StringBuffer buffer,float factor)
    {
        // Nothing in this method writes the matching Q.
        buffer.append("q");
        buffer.append(LINE_SEPERATOR);
        
        for(int loop = 0 ; loop < points.size() ; loop++)
            {
                Point   p = (Point)points.elementAt(loop);
                
                if (loop == 0)
                    {   
                        buffer.append(""+intToFloat(p.x,factor));
                        buffer.append(" "+intToFloat(p.y,factor));
                        buffer.append(" m");
                        buffer.append(LINE_SEPERATOR);
                    }
                else
                    {
                        buffer.append(""+intToFloat(p.x,factor));
                        buffer.append(" "+intToFloat(p.y,factor));
                        buffer.append(" l");
                        buffer.append(LINE_SEPERATOR);
                    }
            }
        
        // W* sets the clip using the even-odd rule, and n then ends the path without stroking or
        // filling it.
        buffer.append("W*");
        buffer.append(LINE_SEPERATOR);
        buffer.append("n");
        buffer.append(LINE_SEPERATOR);
    }
}
