package org.belnofen.stone.soup.postscript;

/**
 * One straight segment, stroked with the current stroke color, width and dash. Coordinates are
 * stored unscaled.
 */
public class PSLine extends PSObject
{

    private int startX = 0;
    private int startY = 0;
    private int endX = 0;
    private int endY = 0; 
    
    /**
     * Constructor to set the start and end points of the line.
     * @param startX - the x start position.
     * @param startY - the y start position.
     * @param endX - the x end position.
     * @param endY - the y end position.
     */
    
    public PSLine(int startX,int startY,int endX,int endY)
    {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }
    
    /**
     * Build the postscript stream.
     * @param buffer - the postscript stream ouput string.
     */
    
    public void buildStream(StringBuffer buffer,float factor)
    {
        // The start point becomes the current point, and the end point is joined to it with l.
        buffer.append(""+intToFloat(startX,factor)+" "+intToFloat(startY,factor));
        buffer.append(" m");
        buffer.append(LINE_SEPERATOR);
        
        buffer.append(""+intToFloat(endX,factor));
        buffer.append(" "+intToFloat(endY,factor));
        buffer.append(" l");
        buffer.append(LINE_SEPERATOR);
        
        // S strokes the path without closing it, and nothing is filled.
        buffer.append("S");
        buffer.append(LINE_SEPERATOR);
    }

    /**
     * Method to get the end x position for the line.
     * @return - the x position.
     */
    
    public int getEndX() 
    {
        return endX;
    }
    /**
     * Method to get the end y position for the line.
     * @return - the y position.
     */
    
    public int getEndY() 
    {
        return endY;
    }
    /**
     * Method to get the start x position for the line.
     * @return - the x position.
     */
    
    public int getStartX() 
    {
        return startX;
    }
    /**
     * Method to get the start y position for the line.
     * @return - the y position.
     */
    
    public int getStartY() 
    {
        return startY;
    }
    /**
     * Method to set the end x position for the line.
     * @param newEndX - the x position.
     */
    
    public void setEndX(int newEndX) 
    {
        endX = newEndX;
    }
    
    /**
     * Method to set the end y position for the line.
     * @param newEndY - the y position.
     */
    
    public void setEndY(int newEndY) 
    {
        endY = newEndY;
    }
    
    /**
     * Method to set the start x position for the line.
     * @param newStartX - the x position.
     */
    
    public void setStartX(int newStartX) 
    {
        startX = newStartX;
    }
    
    /**
     * Method to set the start y position for the line.
     * @param newStartY - the y position.
     */
    
    public void setStartY(int newStartY) 
    {
        startY = newStartY;
    }
}
