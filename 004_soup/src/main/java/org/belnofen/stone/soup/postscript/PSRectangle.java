package org.belnofen.stone.soup.postscript;

/**
 * Axis-aligned box written with re. The start point is one corner, and the width and height run
 * from it.
 */
public class PSRectangle extends PSObject
{
    private boolean filled = false;
    private int     startX = 0;
    private int     startY = 0;
    private int     width = 0;
    private int     height = 0;
    
    /**
     * Constructor for filled.
     * @param startX - the start x position.
     * @param startY - the start y position.
     * @param width - the box width.
     * @param height - the box height.
     * @param filled - true is filled.
     */
    
    public PSRectangle(int startX,int startY,int width,int height,boolean filled)
    {
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
        this.filled = filled;
    }
    
    /**
     * Build the postscript stream.
     * @param buffer - the postscript stream ouput string.
     */
    
    public void buildStream(StringBuffer buffer,float factor)
    {
        // re takes x, y, width and height, all scaled by factor, so (10,20,30,40) with factor 1
        // writes "10.0 20.0 30.0 40.0 re".
        buffer.append(""+intToFloat(startX,factor));
        buffer.append(" "+intToFloat(startY,factor));
        buffer.append(" "+intToFloat(width,factor));
        buffer.append(" "+intToFloat(height,factor));
        buffer.append(" re");
        buffer.append(LINE_SEPERATOR);
        
        // b fills the box with the current fill color and strokes it with the current stroke
        // color. s only strokes it.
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
     * Method to get the box height.
     * @return - the box height.
     */
    
    public int getHeight() 
    {
        return height;
    }
    
    /**
     * Method to get the box start x position.
     * @return - the x position.
     */
    
    public int getStartX() 
    {
        return startX;
    }
    /**
     * Method to get the box start y position.
     * @return - the y position.
     */
    
    public int getStartY() 
    {
        return startY;
    }
    /**
     * Method to get the box width.
     * @return - the box width.
     */
    
    public int getWidth() 
    {
        return width;
    }
    /**
     * Method to see if the box is filled with color.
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
    
    /**
     * Method to set the height.
     * @param height - the height of the box.
     */
    
    public void setHeight(int height) 
    {
        this.height = height;
    }
    
    /**
     * Method to set the start x position.
     * @param startX - the x position.
     */
    
    public void setStartX(int startX) 
    {
        this.startX = startX;
    }
    
    /**
     * Method to set the start y position.
     * @param startY - the y position.
     */
    
    public void setStartY(int startY) 
    {
        this.startY = startY;
    }
    
    /**
     * Method to set the width.
     * @param width - the width of the box.
     */
    
    public void setWidth(int width) 
    {
        this.width = width;
    }
}
