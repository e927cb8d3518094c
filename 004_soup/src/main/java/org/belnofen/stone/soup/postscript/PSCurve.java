package org.belnofen.stone.soup.postscript;

/**
 * A curve stroked from a start point using the end and control values. Coordinates are kept
 * unscaled and multiplied by factor only when written.
 */
public class PSCurve extends PSObject
{
    private int     startX = 0;
    private int     startY = 0;
    private int     endX = 0;
    private int     endY = 0;
    private int     controlX = 0;
    private int     controlY = 0;
    
    /**
     * Conmstructor to make curve object.
     * @param startX - the x start position.
     * @param startY - the y start position.
     * @param endX - the x end position.
     * @param endY - the y end position.
     * @param controlX - the x control point.
     * @param controlY - the y control point.
     */
    
    public PSCurve(int startX,int startY,int endX,int endY,int controlX,int controlY)
    {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.controlX = controlX;
        this.controlY = controlY;
    }
    
    /**
     * Build the postscript stream.
     * @param buffer - the postscript stream ouput string.
     */
    
    public void buildStream(StringBuffer buffer,float factor)
    {
        // The start point becomes the current point that the c operator continues from.
        buffer.append(""+intToFloat(startX,factor));
        buffer.append(" "+intToFloat(startY,factor));
        buffer.append(" m");
        buffer.append(LINE_SEPERATOR);
        
        // Operands are written in the order control x, control y, control x, control y, end x, end y,
        // so the single control point serves as both control points of the c operator.
        buffer.append(""+intToFloat(controlX,factor));
        buffer.append(" "+intToFloat(controlY,factor));
        buffer.append(" "+intToFloat(controlX,factor));  
        buffer.append(" "+intToFloat(controlY,factor));
        buffer.append(" "+intToFloat(endX,factor));
        buffer.append(" "+intToFloat(endY,factor));
        buffer.append(" c");
        buffer.append(LINE_SEPERATOR);
        
        // S strokes the path with the current stroke color, width and dash.
        buffer.append("S");
        buffer.append(LINE_SEPERATOR);
    }

    /**
     * Method to get the control x position.
     * @return - the control x value.
     */
    
    public int getControlX() 
    {
        return controlX;
    }
    /**
     * Method to get the control y position.
     * @return - the control y value.
     */
    
    public int getControlY() 
    {
        return controlY;
    }
    /**
     * Method to get the end x position.
     * @return - the end x value.
     */
    
    public int getEndX() 
    {
        return endX;
    }
    /**
     * Method to get the end y position.
     * @return - the end y value.
     */
    
    public int getEndY() 
    {
        return endY;
    }
    /**
     * Method to get the start x position.
     * @return - the start x value.
     */
    
    public int getStartX() 
    {
        return startX;
    }
    /**
     * Method to get the start y position.
     * @return - the start y value.
     */
    
    public int getStartY() 
    {
        return startY;
    }
    /**
     * Method to set the control x position.
     * @param newControlX - the control x value.
     */
    
    public void setControlX(int newControlX) 
    {
        controlX = newControlX;
    }
    /**
     * Method to set the control y position.
     * @param newControlY - the control y value.
     */
    
    public void setControlY(int newControlY) 
    {
        controlY = newControlY;
    }
    /**
     * Method to set the end x position.
     * @param newEndX - the end x value.
     */
    
    public void setEndX(int newEndX) 
    {
        endX = newEndX;
    }
    /**
     * Method to set the end y position.
     * @param newEndY - the end y value.
     */
    
    public void setEndY(int newEndY) 
    {
        endY = newEndY;
    }
    /**
     * Method to set the start x position.
     * @param newStartX - the start x value.
     */
    
    public void setStartX(int newStartX) 
    {
        startX = newStartX;
    }
    /**
     * Method to set the start y position.
     * @param newStartY - the start y value.
     */
    
    public void setStartY(int newStartY) 
    {
        startY = newStartY;
    }
}
