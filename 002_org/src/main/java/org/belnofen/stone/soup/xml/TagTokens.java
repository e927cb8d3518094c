/*
 * Holds the characters and strings that mark XML tags, with STANDARD_TAGS using the usual angle
 * brackets and slash. The string forms are built from the three characters, and each setter
 * rebuilds them.
 */
package org.belnofen.stone.soup.xml;

public class TagTokens
{
  public char startTagChar = '<';
  public char endTagChar = '>';
  public char marker = '/';
  public String startTag = "<";
  public String endTag = "</";
  public String closeTag = ">";
  public String closeEmptyTag = "/>";

  /**
   * One shared instance, so calling its setters changes the tokens for everyone who holds it.
   */
  public static final TagTokens STANDARD_TAGS = new TagTokens();

  public String getCloseEmptyTag()
  {
    return closeEmptyTag;
  }

  public String getCloseTag()
  {
    return closeTag;
  }

  public String getEndTag()
  {
    return endTag;
  }

  public char getEndTagChar()
  {
    return endTagChar;
  }

  public char getMarker()
  {
    return marker;
  }

  public String getStartTag()
  {
    return startTag;
  }

  public char getStartTagChar()
  {
    return startTagChar;
  }

  /**
   * Keeps the strings in step with the characters: after setStartTagChar('['), startTag is "[" and
   * endTag is "[/". Assigning the public char fields directly skips this step and leaves the
   * strings unchanged.
   */
  private void rebuild()
  {
    startTag = new StringBuffer().append("").append(startTagChar).toString();
    endTag = new StringBuffer().append("").append(startTagChar).append(marker).toString();
    closeTag = new StringBuffer().append("").append(endTagChar).toString();
    closeEmptyTag = new StringBuffer().append("").append(marker).append(endTagChar).toString();
  }

  public void setEndTagChar(char endTagChar)
  {
    this.endTagChar = endTagChar;
    rebuild();
  }

  public void setMarker(char marker)
  {
    this.marker = marker;
    rebuild();
  }

  public void setStartTagChar(char startTagChar)
  {
    this.startTagChar = startTagChar;
    rebuild();
  }
}
