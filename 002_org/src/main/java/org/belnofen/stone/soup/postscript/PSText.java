package org.belnofen.stone.soup.postscript;

/**
 *  A visual representation of a PostScript text.
 *
 *
 */
public class PSText extends PSObject
{
  private int x = 0;
  private int y = 0;

  private String value = "";

  /**
   * fontId is written after a '/', so it must be a bare resource name without its own slash.
   */
  private String fontId = "F1";
  private int fontSize = 10;


  public PSText(String value)
  {
    this.value = value;
  }


  public void buildStream(StringBuffer stream, float uom)
  {
    stream.append("BT");
    stream.append("\r\n");

    stream.append("/");
    stream.append(fontId);
    // The font size is scaled by uom like the coordinates.
    stream.append(" " + intToFloat(fontSize, uom));
    stream.append(" Tf");
    stream.append("\r\n");

    // Td moves to x, y, and value is written between parentheses, with backslashes and parentheses
    // escaped, as the string shown by Tj.
    stream.append("" + intToFloat(x, uom));
    stream.append(" " + intToFloat(y, uom));
    stream.append(" Td (" + escapeString(value));
    stream.append(") Tj");
    stream.append("\r\n");

    stream.append("ET");
    stream.append("\r\n");
  }


  private static String escapeString(String s)
  {
    return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
  }


  public String getFontId()
  {
    return fontId;
  }


  public int getFontSize()
  {
    return fontSize;
  }


  public int getY()
  {
    return y;
  }


  public void setFontId(String fontId)
  {
    this.fontId = fontId;
  }


  public void setFontSize(int fontSize)
  {
    this.fontSize = fontSize;
  }


  public void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
  }


  public void setY(int y)
  {
    this.y = y;
  }
}
