package org.belnofen.stone.soup.postscript;

import org.belnofen.stone.soup.pdf.dom.PdfConstants;

/**
 * Base for anything that writes PDF content operators into a shared buffer. Subclasses keep
 * unscaled ints and apply factor on output.
 */
public abstract class PSObject implements PdfConstants
{
    public abstract void buildStream(StringBuffer buffer,float factor);
    
    /**
     * Convert an integer to a float number and return as a string value.
     * @param value - the input value.
     * @return - the string versioin of the integer value.
     */
    
    public String intToFloat(int value,float factor)
    {
        // For example, 10 with factor 0.5 gives "5.0". Float.toString uses E notation at 10^7 and
        // above.
        float       valuef = value * factor;
        
        return ""+valuef;
    }
}
