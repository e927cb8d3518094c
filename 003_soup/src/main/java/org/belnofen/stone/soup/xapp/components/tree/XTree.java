/*
 * Declares a container that shows an XML element as a tree: it is given data, built and refreshed,
 * uses a schema view controller, finds the element at a point, selects nodes and keeps receivers.
 */
package org.belnofen.stone.soup.xapp.components.tree;

import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.containers.XappContainer;
import org.belnofen.stone.soup.xapp.controller.xml.XmlSchemaViewController;
import org.belnofen.stone.soup.xml.XmlElement;

public interface XTree extends XappContainer {

    public void buildTree(XmlElement source);
    public void setData(XmlElement source);
    public void setViewController(XmlSchemaViewController controller);
    public void refreshView();
    public XmlElement getElementAt(int x , int y);
    public void addReceiver(XappReceiver receiver);
    public void removeReceiver(XappReceiver receiver);
    public XmlElement getData();

    void selectNode(XmlElement node);

    XmlElement getSelectedNode();

    public void selectNodes(XmlElement nodes);

}
