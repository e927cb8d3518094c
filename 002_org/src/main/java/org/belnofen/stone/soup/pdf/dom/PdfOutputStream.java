package org.belnofen.stone.soup.pdf.dom;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Helper used when writing Pdf data, this needs to be used to write
 * all data as it keeps track of the current write position.
 * 
 */
public class PdfOutputStream
          extends OutputStream
{
/**
 * Counts every byte passed through write(int). Starts at 0 whatever the wrapped stream already
 * holds, and object and cross-reference offsets are read from it.
 */
private long pos = 0;
private OutputStream oStream;

/**
 * Constructor
 * 
 * @param oStream to write data to, not null
 * @pre null != oStream
 */
public PdfOutputStream (OutputStream oStream)
{
    // Buffered, so nothing reaches the target until flush or close.
    this.oStream = new BufferedOutputStream(oStream);
}

/**
 * Closes the underlying stream
 * 
 * @throws IOException
 */
public void close()
      throws IOException
{
  oStream.close();
}

/**
 * Flushed out the contents of all buffers to the file
 * 
 * @throws IOException
 */
public void flush()
      throws IOException
{
  oStream.flush();
}

/**
 * Returns the current position within the file
 * 
 * @return current write position
 */
public long getPos()
{
  return pos;
}


/**
 * Sets the position within the file
 * 
 * @param newPos new position within file
 */
public void setPos(long newPos)
{
  // Changes the counter only. Nothing is moved in the wrapped stream.
  pos = newPos;
}

/**
 * Write a byte to the stream
 * 
 * @param b to write to stream
 * @throws IOException
 */
public void write(int b)
      throws IOException
{
  // The byte-array writes from OutputStream call this once per byte, so every write is counted
  // here.
  pos++;
  oStream.write(b);
}

/**
 * Writes a string to the data stream
 * 
 * @param data to write, not null
 * @throws IOException
 * @pre null != data
 */
public void write (String data) throws IOException
{
    // Counted in bytes of the platform default charset, not in characters.
    write (data.getBytes());
}

/**
 * Write a string to the data stream and move on to a new line
 * 
 * @param data to write, not null
 * @throws IOException
 * @pre null != data
 */
public void writeln (String data) throws IOException
{
    // Adds CR LF, so each line adds two bytes to pos.
    write ( (data + "\r\n").getBytes());
}
}
