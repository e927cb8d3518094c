/*
 * Contract for a tree view of an XML element. It builds and refreshes its display from the data,
 * maps screen positions to elements, selects nodes and forwards events to registered receivers.
 */
package org.belnofen.stone.soup.xapp.components.tree;

import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.containers.XappContainer;
import org.belnofen.stone.soup.xapp.controller.xml.XmlSchemaViewController;
import org.belnofen.stone.soup.xml.XmlElement;

public interface XTree extends XappContainer
{
    public void buildTree(XmlElement data);

    public void setData(XmlElement data);

    public void setViewController(XmlSchemaViewController viewController);

    public void refreshView();

    public XmlElement getElementAt(int x, int y);

    public void addReceiver(XappReceiver receiver);

    public void removeReceiver(XappReceiver receiver);

    public XmlElement getData();

    public void selectNode(XmlElement node);

    public void selectNodes(XmlElement nodes);
}
