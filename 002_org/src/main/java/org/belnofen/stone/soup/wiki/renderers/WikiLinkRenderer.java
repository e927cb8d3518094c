package org.belnofen.stone.soup.wiki.renderers;

import java.util.Hashtable;

import org.belnofen.stone.soup.stringhelper.FileNameHelper;
import org.belnofen.stone.soup.wiki.builder.WikiBuilder;

public class WikiLinkRenderer implements WikiTagRenderer
{
  private static Hashtable<String, String> IMAGE_TYPES = new Hashtable<String, String>();

  static
  {
    IMAGE_TYPES.put("gif", "Gif");
    IMAGE_TYPES.put("png", "Png");
    IMAGE_TYPES.put("jpg", "Jpg");
    IMAGE_TYPES.put("jpeg", "JPeg");
  }
  
  public void render(String sourceText, StringBuffer output, StringBuffer tagBody, WikiBuilder builder, WikiLinkParser linkParser)
  {
    // Alternative link types, based on file type of target
    // [[image.png]] - display the image
    // [[the link]] - link to the page 'thelink', with label 'the link'
    // [[the link|thelink]] - link to the page 'thelink', with label 'the link'
    // [[the link|http://...]] - link to an external address, with label 'the link'
    try
    {
      WikiLink link = linkParser.parseLink(builder, tagBody.toString());

      if(IMAGE_TYPES.get(FileNameHelper.getExt(link.href).toLowerCase()) != null)
      {
        output.append("<img src=\""+link.href+"\" alt=\""+link.displayName+"\"/>");
      }
      else if(link.href.indexOf("Edit?") == 0)
      {
        output.append("<a href=\""+link.href+"\" title=\"Create this page\">"+link.displayName+"</a>");
      }
      else
      {
        if(link.anchor.length() > 0)
          link.href += link.anchor;
        output.append("<a href=\""+link.href+"\" title=\""+link.href+"\">"+link.displayName+"</a>");
      }
    }
    catch(Exception e)
    {
      output.append("Error parsing Image tag");
    }
  }
}
