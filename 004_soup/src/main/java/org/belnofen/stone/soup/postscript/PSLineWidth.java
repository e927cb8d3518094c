package org.belnofen.stone.soup.postscript;

/**
 * Sets the stroke width with w. It defaults to 1 before scaling.
 */
public class PSLineWidth extends PSObject
{
    private int width = 1;
    
    /**
     * Default constructor.
     */
    
    public PSLineWidth()
    {
    }
    
    /**
     * Consructor to set the line width.
     * @param width - the line width.
     */
    
    public PSLineWidth(int width)
    {
        this.width = width;
    }
    
    /**
     * Build the postscript stream.
     * @param buffer - the postscript stream ouput string.
     */
    
    public void buildStream(StringBuffer buffer,float factor)
    {
        
        // Width is scaled like a coordinate, so 2 with factor 0.5 writes "1.0 w".
        buffer.append(""+intToFloat(width,factor));
        buffer.append(" w");
        buffer.append(LINE_SEPERATOR);
    }
    
   /**
    * Method to get the line width.
    * @return - the line width.
    */
    
    public int getWidth() 
    {
        return width;
    }
    
    /**
     * Method to set the line width.
     * @param newWidth - the line width.
     */
    
    public void setWidth(int newWidth) 
    {
        width = newWidth;
    }
}
