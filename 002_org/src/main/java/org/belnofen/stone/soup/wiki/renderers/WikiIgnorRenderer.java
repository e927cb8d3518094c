package org.belnofen.stone.soup.wiki.renderers;

import org.belnofen.stone.soup.wiki.builder.WikiBuilder;

public class WikiIgnorRenderer implements WikiTagRenderer
{
  public void render(String sourceText, StringBuffer output, StringBuffer tagBody, WikiBuilder builder, WikiLinkParser linkParser)
  {
    // Just put this into the page definition, do not write to the output!
  }
}
