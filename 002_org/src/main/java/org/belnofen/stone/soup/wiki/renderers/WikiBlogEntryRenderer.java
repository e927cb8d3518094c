/*
 * Renders the {blogEntry} tag as a link to BlogEntry?page=<current page>, which the controller's
 * /BlogEntry route answers with an edit form for a new entry. The optional entrytext attribute
 * sets the label, which defaults to "Add a Blog entry".
 */
package org.belnofen.stone.soup.wiki.renderers;

import org.belnofen.stone.soup.wiki.builder.WikiBuilder;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.XmlParser;

public class WikiBlogEntryRenderer  implements WikiTagRenderer
{
  @Override
  public void render(String sourceText, StringBuffer output, StringBuffer tagBody, WikiBuilder builder, WikiLinkParser linkParser)
  {
    // {blogEntry entrytext="link text" }
    try
    {
      XmlParser parser = new XmlParser();
      XmlElement tagElement = parser.parseElement("<element "+tagBody.toString().replace('\'', '\"')+"/>");
      String entryText = tagElement.getAttributeValueByName("entrytext");
      if(entryText == null)
        entryText = "Add a Blog entry";
        
      output.append("<a href=\"BlogEntry?page="+sourceText+"\">"+entryText+"</a>");
    }
    catch(Exception e)
    {
      output.append("Error parsing Blog for page "+sourceText);
    }
  }
}
