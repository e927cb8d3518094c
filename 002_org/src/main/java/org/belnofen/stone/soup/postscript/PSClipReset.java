package org.belnofen.stone.soup.postscript;

/**
 *  A reset of the PDF clip.
 *
 *
 */
public class PSClipReset extends PSObject
{
  public void buildStream(StringBuffer stream, float uom)
  {
    // Q restores the state saved by the q of an earlier PSClip, which removes that clip.
    stream.append("Q");
    stream.append("\r\n");
  }
}
