package org.belnofen.stone.soup.postscript;

/**
 * Writes Q, which restores the state saved by the last unmatched q, as written by PSClip.
 */
public class PSClipReset extends PSObject
{
    /**
     * Default constructor.
     */
    
    public PSClipReset()
    {
    } 
    
    /**
     * Build the postscript stream.
     * @param buffer - the postscript stream ouput string.
     */
    
    public void buildStream(StringBuffer buffer,float factor)
    {
        buffer.append("Q");
        buffer.append(LINE_SEPERATOR);
    }
}
