/*
 * Renders the {pageInsert} tag by converting another page's wiki source to HTML and appending all
 * of it, or just one numbered section. A per-thread set of pages currently being inserted stops a
 * page from inserting itself, directly or through a chain; such a cycle shows up as the tag's
 * error text.
 */
package org.belnofen.stone.soup.wiki.renderers;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.wiki.WikiRenderer;
import org.belnofen.stone.soup.wiki.builder.WikiBuilder;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.XmlParser;

public class WikiPageInsertRenderer implements WikiTagRenderer
{
  private static final ThreadLocal<Set<String>> insertingPages = new ThreadLocal<Set<String>>()
  {
    @Override
    protected Set<String> initialValue()
    {
      return new HashSet<String>();
    }
  };
  @Override
  public void render(String sourceText, StringBuffer output, StringBuffer tagBody, WikiBuilder builder, WikiLinkParser linkParser)
  {
    // Insert page 'another wiki page'
    // {pageInsert page="Another page" }
    try
    {
      XmlParser parser = new XmlParser();
      XmlElement tagElement = parser.parseElement("<element "+tagBody.toString().replace('\'', '\"')+"/>");
      String page = tagElement.getAttributeValueByName("page");
      String section = tagElement.getAttributeValueByName("section");
      Set<String> activePages = insertingPages.get();
      if(!activePages.add(page))
        throw new IllegalStateException("Page is already being inserted: "+page);
      StringBuffer sb = new StringBuffer();
      Vector<StringBuffer> sections = new Vector<StringBuffer>();
      try
      {
        String pageSource = FileHelper.readFile(linkParser.sourceRoot.getAbsolutePath()+"/"+page+".txt");
        // Reuses the host page's link parser, so links in the inserted text resolve and are
        // recorded as if written on the host page.
        WikiRenderer.wikiToHtml(page, pageSource, sb, builder, linkParser, sections);
      }
      finally
      {
        // Removing the page in finally lets a later, non-nested insert of the same page proceed.
        activePages.remove(page);
      }

      if(section != null)
      {
        // Sections are 1-based: section="2" picks sections[1]. An index past the end appends
        // nothing, while "0" or a non-number ends in the error text.
        int sectionIndex = Integer.parseInt(section)-1;
        if(sectionIndex < sections.size())
          output.append(sections.elementAt(sectionIndex).toString());
      }
      else
      {
        output.append(sb);
      }
    }
    catch(Exception e)
    {
      output.append("Error parsing Page Insert tag");
    }
  }
}
