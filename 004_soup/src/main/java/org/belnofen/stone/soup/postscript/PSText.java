package org.belnofen.stone.soup.postscript;

/**
 * A single text string placed with one BT/ET block. It defaults to font resource F1, size 10 and
 * position 0,0.
 */
public class PSText extends PSObject
{
    private int     x = 0;
    private int     y = 0;
    
    private String  value = "";
    private String  fontId = "F1";
    private int     fontSize = 10;
    
    /**
     * Constructor to set the size and value for a displayed text.
     * @param value - the text.
     */
    
    public PSText(String value)
    {
        this.value = value;
    }
    
    /**
     * Build the postscript stream.
     * @param buffer - the postscript stream ouput string.
     */
    
    public void buildStream(StringBuffer buffer,float factor)
    {
        buffer.append("BT");
        buffer.append(LINE_SEPERATOR);
        // fontId is written as a resource name after "/", so it must match a font name in the page
        // resources.
        buffer.append("/");
        buffer.append(fontId);
        // Font size is scaled by factor like the coordinates.
        buffer.append(" "+intToFloat(fontSize,factor));
        buffer.append(" Tf");
        buffer.append(LINE_SEPERATOR);
        buffer.append(""+intToFloat(x,factor));
        buffer.append(" "+intToFloat(y,factor));
        // Td moves to x,y, scaled, and value is written between parentheses, with backslashes and
        // parentheses escaped.
        buffer.append(" Td (");
        buffer.append(escapeString(value));
        buffer.append(") Tj");
        buffer.append(LINE_SEPERATOR);
        buffer.append("ET");
        buffer.append(LINE_SEPERATOR);
    }
    
    private static String escapeString(String s)
    {
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }
    
    /**
     * Method to get the font ID.
     * @return - String of the font Id.
     */
    
    public String getFontId() 
    {
        return fontId;
    }
    
    /**
     * Method to get the font size.
     * @return - int of the font size.
     */
    
    public int getFontSize() 
    {
        return fontSize;
    }
   
    /**
     * Method to get the y position.
     * @return - int for y.
     */
    
    public int getY() 
    {
        return y;
    }
    
    /**
     * Method to set the font Id.
     * @param newFontId - sring for font Id.
     */
    
    public void setFontId(String newFontId) 
    {
        fontId = newFontId;
    }
    
    /**
     * Method to set the font size.
     * @param newFontSize - int of the font size.
     */
    
    public void setFontSize(int newFontSize) 
    {
        fontSize = newFontSize;
    }
    
    /**
     * Method to set the text position.
     * @param x - the x position.
     * @param y - the y position.
     */

    public void setPosition(int x,int y) 
    {
        this.x = x;
        this.y = y;
    }
    
    /**
     * Method to set the y position.
     * @param newY - int for y.
     */
    
    public void setY(int newY) 
    {
        y = newY;
    }
    

}
