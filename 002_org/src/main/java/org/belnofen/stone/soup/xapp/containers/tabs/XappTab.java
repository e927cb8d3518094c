/*
 * Container contract for a tab that reports its index.
 */
package org.belnofen.stone.soup.xapp.containers.tabs;

import org.belnofen.stone.soup.xapp.containers.XappContainer;

public interface XappTab extends XappContainer
{
    public int getIndex();
}
