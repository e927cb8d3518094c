package org.belnofen.stone.soup.xapp.containers.tabs;

import java.awt.Component;

import org.belnofen.stone.soup.xapp.containers.XappContainer;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * A container of titled tabs. A tab is found by its title, and getTab makes the tab when there is
 * none with that title yet. Its data is the data of the tabs that hold persisters.
 */
public interface XappTabs extends XappContainer {

	XappTab getTab(String tabName);

	void setTabComponent(String tabName, Component component);

	XmlElement getData();

	void setData(XmlElement data);

	void setOrientation(String orientation);

	void setLayout(String layout);

	void selectTab(int tabIndex);

	void removeTab(int tabIndex);

	void removeTab(XappTab tab);

	XappTab getSelectedTab();

	String getTabTitle(int tabIndex);
}
