package org.belnofen.stone.soup.wiki.renderers;

/**
 * A link found in wiki text: the text shown, the address it leads to and an optional
 * anchor (starting with '#') that is added to the address.
 */
public class WikiLink
{
  public String displayName;
  public String href;
  public String anchor;

  public WikiLink(String displayName, String href, String anchor)
  {
    this.displayName = displayName;
    this.href = href;
    this.anchor = anchor;
  }
}
