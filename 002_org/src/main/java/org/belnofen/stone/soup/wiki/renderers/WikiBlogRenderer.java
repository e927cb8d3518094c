/*
 * Renders the {blog} tag by appending every blog entry of the current page, each converted from
 * wiki text to HTML and wrapped in a table with a byline link to the entry's page. Entries are the
 * .txt files in the source root whose names begin with the page name plus "_blogentry", ordered by
 * the modification-time key. The page is registered with the builder as a blog first.
 */
package org.belnofen.stone.soup.wiki.renderers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.stringhelper.FileNameHelper;
import org.belnofen.stone.soup.wiki.WikiRenderer;
import org.belnofen.stone.soup.wiki.builder.WikiBuilder;

public class WikiBlogRenderer implements WikiTagRenderer
{
  @Override
  public void render(String sourceText, StringBuffer output, StringBuffer tagBody, WikiBuilder builder, WikiLinkParser linkParser)
  {
    try
    {
      builder.addBlog(sourceText);
      File files[] = linkParser.sourceRoot.listFiles();
      // Collect blog entry pages keyed by modification time
      Vector<KeyValuePair> timeStampPages = new Vector<KeyValuePair>();
      for(int i = 0; i < files.length; i++)
      {
        if(files[i].isDirectory())
          continue;
  
        if(!FileNameHelper.getExt(files[i].getName()).equals("txt"))
          continue;
  
        if(files[i].getName().indexOf(sourceText+"_blogentry") != 0)
          continue;
  
        
        // The fixed-width yyMMddHHmmss key makes text order match time order; files saved within
        // the same second share a key.
        String timeStamp = new SimpleDateFormat("yyMMddHHmmss").format(new Date(files[i].lastModified()));
        timeStampPages.addElement(new KeyValuePair(timeStamp, files[i].getAbsolutePath()));
      }
  
      timeStampPages = KeyValuePair.sort(timeStampPages, -1);
      
      for(int i = 0; i < timeStampPages.size(); i++)
      {
        File f = new File(timeStampPages.elementAt(i).value);
        String wikiString = f.getName();
        wikiString = wikiString.substring(0, wikiString.length()-4);
        String pageSource = FileHelper.readFile(f.getAbsolutePath());
        String wikiName = f.getName();
        // Drops the four-character ".txt" suffix to get the entry's wiki name.
        String wikiTitle = wikiName.substring(0, wikiName.length()-4);
        
        // Each entry gets its own link parser, so its attachments and references belong to the
        // entry page, while the source root, edit-link settings and internal links are shared with
        // the host.
        WikiLinkParser parser = new WikiLinkParser(wikiTitle, linkParser.sourceRoot, linkParser.editPageLink, linkParser.editPageTemplate, linkParser.internalLinks, builder);
        
        String timestamp = WikiBuilder.getTimestampForPage(linkParser.sourceRoot, wikiTitle);
        String author = WikiBuilder.getAuthorForPage(linkParser.sourceRoot, wikiTitle);
        output.append("<table class=\"blog\"><tr><td>");
        
        WikiRenderer.wikiToHtml(wikiTitle, pageSource, output, builder, parser);
        output.append("<br/><a href=\""+wikiTitle+".html\">by "+author+" "+timestamp+"</a><hr/></td></tr></table>");
      }
      
    }
    catch(Exception e)
    {
      // Any failure, including listFiles returning null for an unreadable source root, ends the
      // tag with this text after any entries already appended.
      output.append("Error parsing Blog for page "+sourceText);
    }
  }
}
