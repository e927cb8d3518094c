/*
 * Declares what a tab container exposes: its index, a snapshot image, and an icon given by file
 * name.
 */
package org.belnofen.stone.soup.xapp.containers.tabs;

import java.awt.Image;

import org.belnofen.stone.soup.xapp.containers.XappContainer;

public interface XappTab extends XappContainer {
	int getIndex();
	Image getSnapshot();
	void setIcon(String iconFileName);
	String getIconFileName();
	boolean hasLiveIcon();
}
