package org.belnofen.stone.soup.xapp;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Store of the plugins loaded into an application, keyed by their alias.
 * Plugins are listed in the order they were added.
 */
public class XappPluginStore
{
    private Hashtable plugins = new Hashtable();
    private Vector aliases = new Vector();

    public void addPlugin(String alias,XappPlugin plugin)
    {
        if (plugins.put(alias,plugin)==null)
            aliases.addElement(alias);
    }

    /**
     * Returns null when no plugin has the alias.
     */
    public XappPlugin getPlugin(String alias)
    {
        return (XappPlugin)plugins.get(alias);
    }

    public void removePlugin(String alias)
    {
        plugins.remove(alias);
        aliases.removeElement(alias);
    }

    public XappPlugin[] getPlugins()
    {
        XappPlugin[] list = new XappPlugin[aliases.size()];

        for (int loop=0;loop<list.length;loop++)
            list[loop] = (XappPlugin)plugins.get(aliases.elementAt(loop));
        return list;
    }
}
