/*
 * Builds an RSS 2.0 feed as an XML tree whose root "rss" element carries version 2.0. addChannel
 * appends a channel element with its metadata and image block and records it under an id. addItem
 * then appends item elements to the channel recorded under that id, so a channel must be added
 * before any of its items. toString prefixes an XML declaration to the indented XML text.
 */
package org.belnofen.stone.soup.rss;

import java.util.Hashtable;

import org.belnofen.stone.soup.server.http.helpers.HttpRequestHelper;
import org.belnofen.stone.soup.xml.XmlDocument;
import org.belnofen.stone.soup.xml.XmlElement;

public class RSSFeedDocument extends XmlDocument
  {
  public static final String LANGUAGE_ENGLISH = "en-gb";

  /**
   * Maps each channel id to its channel element so addItem can append to it. Reusing an id
   * repoints the mapping, but the earlier channel element stays in the document.
   */
  private Hashtable channels = new Hashtable();

  public RSSFeedDocument()
    {
    super("rss");

    addAttribute("version", "2.0");
    }

  public void addChannel(String id, String title, String link, String description, String language, String copyright, String referenceDoc,  String referenceLogo, long refreshSeconds, long lastBuildTime)
    {
    XmlElement channel = addChild("channel");

    channels.put(id, channel);

    channel.addChild("title").addValue(title);
    channel.addChild("link").addValue(link);
    channel.addChild("description").addValue(description);
    channel.addChild("language").addValue(language);
    channel.addChild("copyright").addValue(copyright);
    channel.addChild("docs").addValue(referenceDoc);
    // The ttl value is written exactly as passed, as a decimal string; for example, 60 becomes
    // "60".
    channel.addChild("ttl").addValue(""+refreshSeconds);

    XmlElement image = channel.addChild("image");

    image.addChild("url").addValue(referenceLogo);
    image.addChild("link").addValue(link);
    image.addChild("title").addValue(title);

    // The build time is formatted by HttpRequestHelper.getHttpDate, the same helper that item
    // pubDate uses.
    channel.addChild("lastBuildDate").addValue(HttpRequestHelper.getHttpDate(lastBuildTime));
    }

  public void addItem(String channelId, String title, String link, String description, String category,long lastBuildTime)
    {
    // Hashtable.get returns null for an unknown id, so the addChild call below then throws
    // NullPointerException; a null channelId makes get itself throw.
    XmlElement channel = (XmlElement)channels.get(channelId);
    
    XmlElement item = channel.addChild("item");

    item.addChild("title").addValue(title);
    item.addChild("link").addValue(link);
    // The guid element reuses the link, so two items with the same link get the same guid.
    item.addChild("guid").addValue(link);
    item.addChild("description").addValue(description);
    item.addChild("category").addValue(category);
    item.addChild("pubDate").addValue(HttpRequestHelper.getHttpDate(lastBuildTime));
    }

  public String toString()
    {
    // The declaration names ISO-8859-1, so whatever writes this string must encode it the same
    // way.
    return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" + toXmlBeautify();
    }
  }
