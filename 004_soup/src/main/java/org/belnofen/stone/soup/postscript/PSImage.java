package org.belnofen.stone.soup.postscript;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Embeds a file's bytes as an inline RGB image at 8 bits per component, hex encoded (AHx). q and Q
 * bracket it so the cm transform does not leak.
 */
public class PSImage extends PSObject
{
    private int     x = 0;
    private int     y = 0;
    private int     width = 0;
    private int     height = 0;
    private String  fileName;
    
    /**
     * Construtor to set the position and size of an image.
     * @param x - the x start position.
     * @param y - the y start position.
     * @param width - the width of the image.
     * @param height - the height of the image.
     */
    
    public PSImage(int x,int y,int width,int height,String fileName)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.fileName = fileName;
    }
    
    /**
     * Build the postscript stream.
     * @param buffer - the postscript stream ouput string.
     */
    
    public void buildStream(StringBuffer buffer,float factor)
    {
        buffer.append("q");
        buffer.append(LINE_SEPERATOR);
        // cm maps the image's unit square to width by height at x,y, all scaled by factor.
        buffer.append(""+intToFloat(width,factor)+" 0 0 ");
        buffer.append(""+intToFloat(height,factor)+" ");
        buffer.append(""+intToFloat(x,factor)+" ");
        buffer.append(""+intToFloat(y,factor)+" cm");
        buffer.append(LINE_SEPERATOR);
        buffer.append("BI");
        buffer.append(LINE_SEPERATOR);
        buffer.append("/W "+width);
        buffer.append(LINE_SEPERATOR);
        buffer.append("/H "+height);
        buffer.append(LINE_SEPERATOR);
        buffer.append("/BPC 8");
        buffer.append(LINE_SEPERATOR);
        buffer.append("/CS /RGB");
        buffer.append(LINE_SEPERATOR);
        buffer.append("/F [/AHx]");
        buffer.append(LINE_SEPERATOR);
        // Hex data follows ID, and the ">" after it ends the AHx data.
        buffer.append("ID ");
        buffer.append(LINE_SEPERATOR);
        
        try
            {
                InputStream     iStream = null;
                
                // A name starting with '.' is resolved against user.dir, with backslashes turned
                // into forward slashes. An empty name throws inside the try and ends up in the
                // catch.
                if (fileName.charAt(0) == '.')
                    iStream = new FileInputStream((System.getProperty("user.dir") + fileName.substring(1)).replace('\\','/'));
                else
                    iStream = new FileInputStream(fileName);
                
                int     count = 0;
                
                int     in = iStream.read();
                
                while (in != -1)
                    {
                        // A newline goes before every 80th byte, including the first, so each line
                        // holds up to 160 hex characters.
                        if ((count)%80 == 0)
                            {
                                buffer.append('\n');
                            }
                        
                        if (in == 0)
                            {
                                buffer.append('0');
                                buffer.append('0');
                            }
                        else
                            {
                                // Every byte is written as exactly two lowercase hex digits, so 0
                                // gives "00" and 10 gives "0a".
                                if (in < 16)
                                {
                                    buffer.append('0');
                                    buffer.append(Integer.toHexString(in));
                                }
                                else
                                {
                                    buffer.append(Integer.toHexString(in));
                                }
                            }
                        
                        in = iStream.read();
                        count++;
                    }
                
                iStream.close();
            }
        catch (Exception e)
            {
                // On a read error the trace is printed and the bytes already read stay in the
                // buffer. The closing ">", EI and Q are still written, so q and Q stay paired.
                e.printStackTrace();
            }

        buffer.append(">");
        buffer.append(LINE_SEPERATOR);
        
        buffer.append("EI\r\n");
        buffer.append("Q\r\n");
    }
    /**
     * Method to get height of an image.
     * @return - the height of the image.
     */
    
    public int getHeight() 
    {
        return height;
    }
    /**
     * Method to get the width of an image.
     * @return - the width of the image.
     */
    
    public int getWidth() 
    {
        return width;
    }
    /**
     * Method to get the x start position of an image.
     * @return - the x position.
     */
    
    public int getX() 
    {
        return x;
    }
    /**
     * Method to get the y start position of an image.
     * @return - the y position.
     */
    
    public int getY() 
    {
        return y;
    }
    /**
     * Method to set the height of an image.
     * @param newHeight - the height of the image.
     */
    
    public void setHeight(int newHeight) 
    {
        height = newHeight;
    }
    /**
     * Method to set the width of an image.
     * @param newWidth - the width of the image.
     */
    
    public void setWidth(int newWidth) 
    {
        width = newWidth;
    }
    /**
     * Method to set the x start position of an image.
     * @param newX - the x position.
     */
    
    public void setX(int newX) 
    {
        x = newX;
    }
    /**
     * Method to set the y start position of an image.
     * @param newY - the y position.
     */
    
    public void setY(int newY) 
    {
        y = newY;
    }
}
