/*
 * Resolves wiki link text for one page and reports each result to the builder. External URLs pass
 * through unchanged, "alias:" prefixes expand through aliasLinks, and known internal names or
 * attachments map to their stored targets. Unknown names become edit links and are reported as
 * missing pages. internalLinks is a per-page copy of the given table plus this page's attachments.
 */
package org.belnofen.stone.soup.wiki.renderers;

import java.io.File;
import java.net.URLDecoder;
import java.util.Hashtable;

import org.belnofen.stone.soup.stringhelper.StringGenerator;
import org.belnofen.stone.soup.wiki.WikiNameHelper;
import org.belnofen.stone.soup.wiki.builder.WikiBuilder;

public class WikiLinkParser
{
  public String pageName;
  public Hashtable<String, String> aliasLinks = new Hashtable<String, String>();
  public Hashtable<String, String> internalLinks = new Hashtable<String, String>();
  public String editPageLink;
  public String editPageTemplate;
  public File sourceRoot;
  
  public WikiLinkParser(String pageName, File sourceRoot, String editPageLink, String editPageTemplate, Hashtable<String, String> internalLinks, WikiBuilder builder)
  {
    this.pageName = pageName;
    this.sourceRoot = sourceRoot;
    this.editPageLink = editPageLink;
    this.editPageTemplate = editPageTemplate;
    this.internalLinks = new Hashtable<String, String>();
    this.internalLinks.putAll(internalLinks);
    // sourceRoot and pageName must already be set, because the attachment folder path is built
    // from them; attachment names override equal keys from the shared table.
    this.internalLinks.putAll(getAttachmentsForPage(builder));
    aliasLinks.put("Wikipedia", "http://en.wikipedia.org/wiki/");
  }

  public WikiLink parseLink(WikiBuilder wikiBuilder, String linkText)
  {
    String linkRef = linkText;
    String linkName = linkText;
    String anchorText = "";
    
    // Splits at the first '|': "Home|MainPage" shows "Home" and targets "MainPage".
    if(linkText.indexOf('|') > -1)
    {
      linkName = linkText.substring(0, linkText.indexOf('|'));              
      linkRef = linkText.substring(linkText.indexOf('|') + 1);
    }

    // Keeps only what follows "/attach/", so "x/attach/report.pdf" is looked up as "report.pdf".
    if(linkRef.indexOf("/attach/") >= 0)
    {
      linkRef = linkRef.substring("/attach/".length() + linkRef.indexOf("/attach/"));
    }

    String link = "";
    if(linkRef.indexOf("http://") != -1 || linkRef.indexOf("https://") != -1 || linkRef.indexOf("ftp://") != -1)
    {
      link = linkRef.trim();
    }
    else if(linkRef.indexOf(':') != -1 && aliasLinks.get(linkRef.substring(0, linkRef.indexOf(':'))) != null)
    {
      link = aliasLinks.get(linkRef.substring(0, linkRef.indexOf(':'))) + linkRef.substring(linkRef.indexOf(':') + 1);
      
      wikiBuilder.addExternalLink(link);
    }
    else
    {
      if(internalLinks.get(linkRef) != null)
      {
        link = internalLinks.get(linkRef);
      }
      else
      {
        // Only here is an anchor split off: "Some Page#Top" keeps "#Top" and converts "Some Page"
        // to a wiki name for the second lookup.
        String wikiString = linkRef;
        if(wikiString.indexOf('#') > -1)
        {
          anchorText = wikiString.substring(wikiString.indexOf("#"));
          wikiString = wikiString.substring(0, wikiString.indexOf("#"));
        }
        wikiString = WikiNameHelper.titleToWikiName(wikiString);
        if(internalLinks.get(wikiString) == null)
        {
          wikiBuilder.addMissingPage(wikiString, pageName);
  
          // link would be missing
          link = editPageLink + wikiString;

          linkName = StringGenerator.generateStringWithMask(editPageTemplate, new Object[]{linkName});
        }
        else
        {
          link = internalLinks.get(wikiString);
          
          wikiBuilder.getCatalogue().addReference(pageName, wikiString);
        }
      }
    }

    WikiLink foundLink = new WikiLink(linkName, link, anchorText);
    
    return foundLink;
  }
  
  /**
   * Maps each file in sourceRoot/pageName-att to pageName/key, where the key is the file name
   * minus its last four characters, URL-decoded: "my%20plan.pdf" gives key "my plan". A missing
   * folder yields an empty table and registers nothing.
   */
  public Hashtable<String, String> getAttachmentsForPage(WikiBuilder wikiBuilder)
  {
    Hashtable<String, String> pageLinks = new Hashtable<String, String>();
    File fileFolder = new File(sourceRoot.getAbsolutePath()+"/"+pageName+"-att");
    if(!fileFolder.exists())
      return pageLinks;

    File[] files = fileFolder.listFiles();
    for(int i = 0; i < files.length; i++)
    {
      String relativeName = files[i].getName();
      relativeName = URLDecoder.decode(relativeName.substring(0, relativeName.length()-4));

      pageLinks.put(relativeName, pageName+"/"+relativeName);
    }

    wikiBuilder.addResources(pageLinks);

    return pageLinks;
  }
}
