package org.belnofen.stone.soup.postscript;

/**
 * Dash pattern with one run length and one skip length. Both default to 0, which writes a solid
 * line.
 */
public class PSDashStyle extends PSObject
{
    private int lengthA = 0;
    private int lengthB = 0;
    
    /**
     * Default constructor.
     */
    
    public PSDashStyle()
    {    
    }
    
    /**
     * Constructor for setting a dash style
     * @param lengthA - the length for the run.
     * @param lengthB - the length for the skip length.
     */
    
    public PSDashStyle(int lengthA,int lengthB)
    {
        this.lengthA = lengthA;
        this.lengthB = lengthB;
    }
    
    /**
     * Build the postscript stream.
     * @param buffer - the postscript stream ouput string.
     */
    
    public void buildStream(StringBuffer buffer,float factor)
    {
        // If either length is below 1, an empty array is written, which gives a solid line.
        if (lengthA < 1 || lengthB < 1)
            {
                buffer.append("[] 0 d");
                buffer.append(LINE_SEPERATOR);
            }
        else
            {
                // Lengths are scaled like coordinates, so (3,2) with factor 1 writes "[3.0 2.0] 0
                // d".
                buffer.append("["+intToFloat(lengthA,factor));
                buffer.append(" "+intToFloat(lengthB,factor));
                buffer.append("] 0 d");
                buffer.append(LINE_SEPERATOR);
            }
    }

    /**
     * GEt the length for the run for the dash style.
     * @return - the length for the run.
     */
    
    public int getLengthA() 
    {
        return lengthA;
    }
    
    /**
     * GEt the length for the skip for the dash style.
     * @return - the length for the skip.
     */
    
    public int getLengthB() 
    {
        return lengthB;
    }
    
    /**
     * Method to set the dash run value. 
     * @param newLengthA - the dash value.
     */
    
    public void setLengthA(int newLengthA) 
    {
        lengthA = newLengthA;
    }
    
    /**
     * Method to set the dash skip value. 
     * @param newLengthB - the dash value.
     */
    
    public void setLengthB(int newLengthB) 
    {
        lengthB = newLengthB;
    }
}
