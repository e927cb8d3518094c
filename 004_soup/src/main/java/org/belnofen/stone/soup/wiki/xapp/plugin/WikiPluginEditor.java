/*
 * Editor for the wiki plugin that keeps the base editor's behaviour but discards any data pushed
 * to it, returning 0 from receiveXappData.
 */
package org.belnofen.stone.soup.wiki.xapp.plugin;

import org.belnofen.stone.soup.xapp.XappPlugin;
import org.belnofen.stone.soup.xapp.plugin.manager.PluginEditor;
import org.belnofen.stone.soup.xml.XmlElement;

public class WikiPluginEditor extends PluginEditor
  {

  public WikiPluginEditor(
    XmlElement xForms,
    XappPlugin plugin)
    {
    super(xForms, plugin);
    }

  @Override
  public long receiveXappData(
    XmlElement xappData)
    {
    // incoming data is ignored
    return 0;
    }

  }
