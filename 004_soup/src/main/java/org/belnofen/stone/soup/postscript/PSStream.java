package org.belnofen.stone.soup.postscript;

import java.io.InputStream;

/**
 * Copies the bytes of a stream into the buffer unchanged.
 */
public class PSStream extends PSObject
{
    private InputStream   iStream;
    
    /**
     * Constrcutor to get the stream data.
     * @param iStream - the input stream.
     */

    public PSStream(InputStream iStream)
    {
        this.iStream  = iStream;
    }
    
    /**
     * Build the postscript stream.
     * @param buffer - the postscript stream ouput string.
     */
    
    public void buildStream(StringBuffer buffer,float factor)
    {
        try
            {
                int count = 0;
                int in = iStream.read();
                
                while(in != -1)
                    {
                        // Each byte becomes one char in the range 0-255, with no decoding.
                        buffer.append((char)in);
                        in = iStream.read();
                    }
            }
        catch (Exception e)
            {
                // On failure a % comment line goes into the buffer, the bytes already copied
                // stay, and the error is passed on to the caller.
                buffer.append("%% ERROR in PSStream "+e+"\n");
                throw new RuntimeException("Error reading PSStream", e);
            }
    }
}
