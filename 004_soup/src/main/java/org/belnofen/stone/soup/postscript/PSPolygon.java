package org.belnofen.stone.soup.postscript;

import java.awt.Point;
import java.util.Vector;

/**
 * Closed path through the added points, in the order they were added. It is filled and stroked, or
 * only stroked.
 */
public class PSPolygon extends PSObject
{
    private boolean filled = false;
    private Vector  points = new Vector();
    
    /**
     * Default constructor.
     */
    
    public PSPolygon()
    {
    }
    
    /**
     * Add a point to the polygon; the first point becomes a moveto, all other points are lineto.
     * @param x - the x position.
     * @param y - the y position.
     */
    
    public void addPoint(int x,int y)
    {
        points.addElement(new Point(x,y));
    }
    
    /**
     * Add a point to the polygon; the first point becomes a moveto, all other points are lineto.
     * @param point - the x and y position.
     */
    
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
        
        // With no points only the paint operator is written, and there is no path for it to act
        // on.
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
        
        // b closes, fills with the nonzero rule and strokes. s closes and only strokes.
        if (filled == true)
        {
            buffer.append("b");
            buffer.append(LINE_SEPERATOR);
        }
        else
        {
            buffer.append("s");
            buffer.append(LINE_SEPERATOR);
        }
    }
    
    /**
     * Method to see if the polygon is filled with color.
     * @return - true is filled.
     */
    
    public boolean isFilled() 
    {
        return filled;
    }
    
    /**
     * Method to set the filled flag.
     * @param filled - true is filled.
     */
    
    public void setFilled(boolean filled) 
    {
        this.filled = filled;
    }
}
