package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.belnofen.stone.soup.browser.Browser;
import org.belnofen.stone.soup.grfx.ColorHelper;
import org.belnofen.stone.soup.grfx.ImageFactory;
import org.belnofen.stone.soup.grfx.ScreenCapture;
import org.belnofen.stone.soup.xapp.XappPersister;
import org.belnofen.stone.soup.xapp.XappReceiver;
import org.belnofen.stone.soup.xapp.XappSender;
import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xapp.components.tree.XTree;
import org.belnofen.stone.soup.xapp.controller.xml.XmlSchemaViewController;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlHelper;

/**
 * Tree view over an XmlElement. Each child element becomes a node, and the view controller
 * supplies each node's label, icon and colour.
 */
public class XSwingTree extends JTree implements XappSender,XappPersister,XTree,ScreenCapture
{
private String alias;

public String getAlias()
{
return alias;
}

public void setAlias(String alias)
{
this.alias=alias;
}

// The Xml Schema.
private XmlSchemaViewController viewController;
// The object to send any number events to.
private XappReceiver receiver;
// The application data being displayed.
private XmlElement data;
// The relationship betwen the data and the node,
// This table is rebuilt periodically.
private Hashtable nodes=new Hashtable();
/**
 * Set by getSnapshot and cleared by postPaint once a paint has drawn renderedImage onto the
 * graphics it was given.
 */
private volatile boolean waitingForSnapshot=false;
private Graphics heldGraphics;
private BufferedImage renderedImage;

/**
 * The view controller is set first because the renderer and node labels read it once the model is
 * installed.
 */
public XSwingTree(XmlElement data,XmlSchemaViewController viewController)
{
this.viewController=viewController;
buildTree(data);
addMouseListener(new MouseAdapter()
	{
	public void mouseReleased(MouseEvent e)
		{
		// Releases over empty space, where there is no row, are ignored.
		TreePath treePath=getPathForLocation(e.getX(),e.getY());
		if (treePath==null)
			return;
		XTreeNode node=(XTreeNode)treePath.getLastPathComponent();
		// A left click reports without changing the selection. Any other button first selects the
		// row under the pointer and then reports as "right".
		if (e.getButton()==MouseEvent.BUTTON1)
			selectionMade(node,e.getX(),e.getY(),false);
		else
			{
			// select node and send event.
			setSelectionPath(treePath);
			selectionMade(node,e.getX(),e.getY(),true);
			}
		}
	});
}
public void buildTree(XmlElement xmlElement)
{
setName(xmlElement.getAttributeValueByName("name"));
setCellRenderer(new XTreeCellRenderer());
setData(xmlElement);
}

public void setData(XmlElement xmlElement)
{
data=xmlElement;
refreshView();
}

public void setViewController(XmlSchemaViewController viewController)
{
this.viewController=viewController;
}

/**
 * Rebuilds the whole model from data. The old nodes are discarded, so the selection is carried
 * over by element rather than by node.
 */
public void refreshView()
{
// get the XmlElement selected, if any.
XmlElement lastSelected=null;
if (getSelectionPath()!=null)
	{
	XTreeNode node=(XTreeNode)getSelectionPath().getLastPathComponent();
	lastSelected=node.getData();
	// If the selected element is no longer under data, the parent from the old path is used
	// instead. A one-element path keeps the old element, which then finds no node.
	if (XmlHelper.getParent(data,lastSelected)==null)
		{
		// Last selected was deleted, so try and select the parent.
		if (getSelectionPath().getPathCount()>=2)
			{
			node=(XTreeNode)getSelectionPath().getPathComponent(getSelectionPath().getPathCount()-2);
			lastSelected=node.getData();
			}
		}
	}
// The table must be emptied before the model is built, because each XTreeNode registers itself
// here as it is constructed.
nodes=new Hashtable();
setModel(new XTreeModel(data));
invalidate();
if (lastSelected!=null)
	{
	// Nothing is selected if the element is not a key in the rebuilt table.
	XTreeNode node=(XTreeNode)nodes.get(lastSelected);
	if (node!=null)
		{
		setSelectionPath(node.getTreePath());
		expandPath(node.getTreePath());
		}
	}
}

/**
 * Returns null when no row is at (x,y).
 */
public XmlElement getElementAt(int x,int y)
{
TreePath treePath=getPathForLocation(x,y);
if (treePath==null)
	return null;
XTreeNode node=(XTreeNode)treePath.getLastPathComponent();
return node.getData();
}

/**
 * The receiver gets a treeAction element with button, x and y attributes, then two children in
 * order: the whole tree data, then the clicked element. A right click at (10,20) gives
 * button="right" x="10" y="20".
 */
private void selectionMade(XTreeNode node,int x,int y,boolean button3)
{
XmlElement action=new XmlElement("treeAction");
if (button3)
	action.addAttribute("button","right");
else
	action.addAttribute("button","left");
action.addAttribute("x",""+x);
action.addAttribute("y",""+y);
action.addChild(data);
action.addChild(node.getData());
if (receiver!=null)
	receiver.receiveXappData(action);
}

public void addReceiver(XappReceiver receiver)
{
this.receiver=receiver;
}

public void removeReceiver(XappReceiver receiver)
{
this.receiver=null;
}

public XmlElement getData()
{
return data;
}

public void selectNode(XmlElement element)
{
XTreeNode node=(XTreeNode)nodes.get(element);
if (node!=null)
	setSelectionPath(node.getTreePath());
}

/**
 * Builds one path per child of elements, in the same order. Each child must already have a node in
 * the table.
 */
public void selectNodes(XmlElement elements)
{
TreePath[] paths=new TreePath[elements.getElementCount()];
for (int t=0;t<elements.getElementCount();t++)
	{
	XTreeNode node=(XTreeNode)nodes.get(elements.getElementByIndex(t));
	paths[t]=node.getTreePath();
	}
setSelectionPaths(paths);
}
//----------------------------------------------------------
//XTree Specific Methods
//----------------------------------------------------------

public void add(String key,XappComponent component)
{
}

public void add(XappComponent component)
{
}

//----------------------------------------------------------
//XappContainer Specific Methods
//----------------------------------------------------------

/**
 * Calls refresh view to display the new data.
 *
 */
public void refresh()
{
refreshView();
}

//----------------------------------------------------------
//XappComponent Specific Methods
//----------------------------------------------------------

public void actionPerformed(ActionEvent e)
{
}

public void addActionListener(ActionListener l)
{
}

public void setTip(String tipText)
{
setToolTipText(tipText);
}

/**
 * Paints normally unless a snapshot is pending. In that case it paints into the off-screen image,
 * which postPaint then copies to the screen.
 */
public void paint(Graphics g)
{
if (waitingForSnapshot==false)
	{
	super.paint(g);
	return;
	}
Graphics offscreen=prePaint(g,getWidth(),getHeight());
super.paint(offscreen);
postPaint(this);
if (offscreen!=g)
	offscreen.dispose();
}

/**
 * While a snapshot is pending, the given Graphics is held and a Graphics for renderedImage is
 * returned instead. The image is made again whenever the size given changes.
 */
public Graphics prePaint(Graphics g,int width,int height)
{
if (waitingForSnapshot)
	{
	heldGraphics=g;
	if (renderedImage==null||renderedImage.getWidth()!=width||renderedImage.getHeight()!=height)
		renderedImage=new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
	g=renderedImage.getGraphics();
	}
return g;
}

public void postPaint(ImageObserver observer)
{
if (waitingForSnapshot)
	{
	if (renderedImage!=null)
		{
		heldGraphics.drawImage(renderedImage,0,0,observer);
		waitingForSnapshot=false;
		}
	}
}

/**
 * Paints once into a scratch image, which takes the snapshot, then polls every 100 ms, up to 100
 * times (about 10 s), for a paint to clear the flag. It returns renderedImage either way, which is
 * null if no snapshot paint has happened yet, as for a tree with no size.
 */
public Image getSnapshot()
{
waitingForSnapshot=true;
if (getWidth()>0&&getHeight()>0)
	paint(new BufferedImage(getWidth(),getHeight(),BufferedImage.TYPE_INT_ARGB_PRE).getGraphics());
for (int t=0;waitingForSnapshot&&t<100;t++)
	{
	try
		{
		Thread.sleep(100);
		}
	catch (Exception e)
		{
		}
	}
return renderedImage;
}

private class XTreeModel extends DefaultTreeModel
{
private XTreeModel(XmlElement data)
{
// The root has no parent. Constructing it builds the whole subtree recursively.
super(new XTreeNode(null,data));
}
}

private class XTreeCellRenderer extends DefaultTreeCellRenderer
{
public Component getTreeCellRendererComponent( JTree tree, Object object, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus )
{
// Call super, the rest of this method overides what super returns.
DefaultTreeCellRenderer xtree=(DefaultTreeCellRenderer)super.getTreeCellRendererComponent(tree,object,isSelected,expanded,leaf,row,hasFocus);
// Objects that are not XTreeNodes keep the default rendering.
if (object instanceof XTreeNode==false)
	return xtree;
XTreeNode node=(XTreeNode)object;
XmlElement data=node.getData();
//There is a OpenIcon and a ClosedIcon, but there can only be one.
String iconname=viewController.getIconFileNameForNode(data,expanded);
if (iconname!=null)
	{
	// Icons are cached in the Browser resource store by file name, so each file is loaded once.
	Image image=(Image)Browser.getResource(iconname);
	if (image==null)
		{
		image=ImageFactory.loadImage(iconname);
		Browser.storeResource(iconname,image);
		}
	ImageIcon icon=new ImageIcon(image);
	xtree.setIcon(icon);			
	}
String colour=viewController.getColourForNode(data,expanded);
if (colour!=null)
	{
	// The colour is an HTML-style colour string.
	Color color=ColorHelper.htmlToColor(colour);
	xtree.setForeground(color);	
	}
return xtree;
}
}

/**
 * Adapts an XmlElement to TreeNode. Children are built eagerly, one per non-null child element.
 */
private class XTreeNode implements TreeNode
{
private XTreeNode parent;
private XmlElement xData;
private Vector children=new Vector();

public XTreeNode(XTreeNode parent,XmlElement element)
{
// The node registers itself before building its children, so every element under the root maps to
// its node.
nodes.put(element,this);
this.parent=parent;
xData=element;
buildNode();
}

/**
 * Ancestors are inserted at the front, so for root>a>b the path is [root,a,b].
 */
public TreePath getTreePath()
{
Vector treePath=new Vector();
treePath.add(this);
if (parent!=null)
	parent.getTreePath(treePath);
XTreeNode[] path=new XTreeNode[treePath.size()];
for (int t=0;t<treePath.size();t++)
	path[t]=(XTreeNode)treePath.elementAt(t);
return new TreePath(path);
}

private void getTreePath(Vector treePath)
{
treePath.add(0,this);
if (parent!=null)
	parent.getTreePath(treePath);
}

public XmlElement getData()
{
return xData;
}

private void buildNode()
{
XmlElement child;
for (int t=0;t<xData.getElementCount();t++)
	{
	child=xData.getElementByIndex(t);
	if (child!=null)
		children.addElement(new XTreeNode(this,child));
	}
}

public Enumeration children()
{
return children.elements();
}

/**
 * Follows the same rule as isLeaf.
 */
public boolean getAllowsChildren()
{
return !isLeaf();
}

public TreeNode getChildAt(int index)
{
if (index > -1 && index<children.size())
	return (XTreeNode)children.elementAt(index);
else
	return null;
}

public int getChildCount()
{
return children.size();
}

public int getIndex(TreeNode node)
{
return children.indexOf(node);
}

public TreeNode getParent()
{
return parent;
}

/**
 * A node is a leaf when its element has no child elements.
 */
public boolean isLeaf()
{
if (xData.getElementCount()==0)
	return true;
else
	return false;
}

//Not sure if this should be part of the tree node, or the Tree itself.
public String toString()
{
// This is the label shown by the default renderer.
return viewController.getNameForNode(xData);
}
}
}
