package org.belnofen.stone.soup.postscript;

/**
 * Sets the fill color from 0-255 channels with rg. It defaults to white (255,255,255).
 */
public class PSFillColor extends PSObject
{
    private int red = 255;
    private int green = 255;
    private int blue = 255;
    
    /**
     * Default constructor.
     */
    
    public PSFillColor()
    {
    }
    
    /**
     * Constructor to set the color
     * @param red - the red value.
     * @param green - the green value.
     * @param blue - the blue value.
     */
    
    public PSFillColor(int red,int green,int blue)
    {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
    
    /**
     * Build the postscript stream.
     * @param buffer - the postscript stream ouput string.
     */
    
    public void buildStream(StringBuffer buffer,float factor)
    {
        buffer.append(""+convertColor(red));
        buffer.append(" "+convertColor(green));
        buffer.append(" "+convertColor(blue));
        buffer.append(" rg");
        buffer.append(LINE_SEPERATOR);
    }
    
    /**
     * Internal method to convert the color into a postscript 0 to 1 range.
     * @param color - the color value.
     * @return - the string representation of the color for a postscript.
     */
    
    private String convertColor(int color)
    {
        // 255 and 0 are written exactly. Other values are cut to whole percent, so 128 gives 50
        // and ".50", and 5 gives 1 and ".01".
        if (color == 255)
            return "1";
        
        if (color == 0)
            return "0";
        
        int percent = (int)((color/255.0f )*100);
        
        // keep two decimal places so that e.g. 3 percent becomes .03
        return "."+(percent >= 0 && percent < 10 ? "0" : "")+percent;
    }
    
}
