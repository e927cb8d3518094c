/*
 * Answers editing questions about an XML tree against a schema held in an XPath database. It
 * reports which attributes and children a node may take and whether a child may be added,
 * replaced, removed or moved, and it builds new nodes with their required parts. Node and child
 * definitions come back as an empty element named "undefined" when nothing matches, so counts
 * default to zero and limits to unbounded. Each action method calls its matching check first and
 * does nothing, or returns null, when the check fails. A node carrying a "_free-form" attribute is
 * checked against the "*" node definition instead of the definition for its own name.
 */
package org.belnofen.stone.soup.xapp.controller.xml;

import java.util.Vector;

import org.belnofen.stone.soup.xapp.xpath.XappXPathDB;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlHelper;
import org.belnofen.stone.soup.xml.helper.XmlTraverser;

public class XmlSchemaController
	{
	/**
	 * Every schema lookup in this class queries this source with paths under "schema/".
	 */
	public XappXPathDB.XappSubXPathDB schemaDB;
	
	/**
	 * Returns this same controller whatever the arguments, so one schema serves every node of the
	 * tree.
	 */
	public XmlSchemaController getControllerFor( 
			XmlElement root,
			XmlElement target )
		{
		return this;
		}
	
	public XmlSchemaController( XappXPathDB.XappSubXPathDB schemaDB )
		{
		this.schemaDB = schemaDB;
		}
	
	// expect to return a 
	// <attributes>
	//  <attribute min=? max=? name=? />
	//  <attribute min=? max=? name=? />
	// </attributes>
	public XmlElement getPossibleAttributes( 
			XmlElement root,
			XmlElement target )
		{
		XmlElement xDefinition = getDefinitionFor(target.getName());
		XmlElement xAttributes = new XmlElement("attributes");

		if(xDefinition==null)
			return xAttributes;

		// A node with no schema entry gets the placeholder, which has no attribute children, so
		// the result stays empty.
		Vector<XmlElement>nodes = xDefinition.getElementsByName("attribute");
		for(int loop=0;loop<nodes.size();loop++)
			{
			XmlElement xAttribute = nodes.elementAt(loop);
			// only offer attributes the target does not have yet
			if(target.getAttributeValueByName(xAttribute.getAttributeValueByName("name"))==null)
				xAttributes.addChild(xAttribute);
			}
		
		return xAttributes;
		}
		
	public boolean canAddChild( 
			XmlElement root,
			XmlElement target,
			XmlElement child )
		{
		// Reuses getPossibleChildren, so a child whose per-name maximum is reached is refused, and
		// so is any child once the parent is at maxChildren. An offered definition that is
		// free-form or named "*" accepts a child of any name.
		XmlElement xNodes = getPossibleChildren(root,target);
		for(int loop=0;loop<xNodes.getElementCount();loop++)
			{
			XmlElement xDefinition = xNodes.getElementByIndex(loop);
			if(xDefinition.getAttributeValueByName("_free-form")!=null)
				return true;
			if(xDefinition.getAttributeValueByName("name").equals("*"))
				return true;

			if(xDefinition.getAttributeValueByName("name").equals(child.getName()))
				return true;
			}

		return false;
		}
		
	public boolean canReplaceWith( 
			XmlElement root,
			XmlElement target,
			XmlElement child )
		{
		// The root has no parent to check against, so it may only be swapped for an element whose
		// name matches the schema's root node.
		if(target==root)
			{
			if(getRootName().equals(child.getName()))
				return true;
			return false;
			}
		
		// Otherwise the replacement must be a child that the current parent may still take.
		target = getParent(root,target);
		
		XmlElement xNodes = getPossibleChildren(root,target);
		for(int loop=0;loop<xNodes.getElementCount();loop++)
			{
			XmlElement xDefinition = xNodes.getElementByIndex(loop);
			if(xDefinition.getAttributeValueByName("_free-form")!=null)
				return true;
			if(xDefinition.getAttributeValueByName("name").equals("*"))
				return true;

			if(xDefinition.getAttributeValueByName("name").equals(child.getName()))
				return true;
			}

		return false;
		}
		
	// expect to return a 
	// <nodes>
	//  <child min=? max=? name=? />
	//  <child min=? max=? name=? />
	// </nodes>
	public XmlElement getPossibleChildren( 
			XmlElement root,
			XmlElement target )
		{
		XmlElement xDefinition = null;

		if(target.getAttributeValueByName("_free-form")!=null)
			xDefinition = getDefinitionFor("*");
		else
			xDefinition = getDefinitionFor(target.getName());

		XmlElement xNodes = new XmlElement("nodes");
		
		if(xDefinition==null)
			return xNodes;

		// has this node got a max children? If so don't return any. 
		String sMaxChildren = xDefinition.getAttributeValueByName("maxChildren");
		if(sMaxChildren!=null)
			{
			// maxChildren caps the total number of element children of any name; for example,
			// maxChildren=3 with 3 children present returns an empty list.
			int iMaxChildren = Integer.parseInt(sMaxChildren);
			if(target.getElementCount()>=iMaxChildren)
				return xNodes;
			}


		Vector<XmlElement>nodes = xDefinition.getElementsByName("child");
		for(int loop=0;loop<nodes.size();loop++)
			{
			XmlElement xNode = nodes.elementAt(loop);
			// we have one.
			// how many exist in the tree.
			int iCurrent = target.getElementsByName(xNode.getAttributeValueByName("name")).size();
			int min = getMinimumInstances(xNode);
			int max = getMaximumInstances(xNode);
			
			// A max of -1 means unbounded; for example, with max=2 the entry is left out when 2
			// children are present and kept when 1 is present.
			if(max<0 || iCurrent<max)
				xNodes.addChild(xNode);
			}
		
		return xNodes;
		}
		
	public XmlElement addChild( 
			XmlElement root,
			XmlElement target,
			String nodeName )
		{
		// Looks up the child entry under the parent's own definition, or under "*" for a free-form
		// parent.
		XmlElement xDefinition = getDefinitionFor(target.getAttributeValueByName("_free-form")!=null ? "*" : target.getName(),nodeName);

		int iCurrent = target.getElementsByName(nodeName).size();
		int iMax = getMaximumInstances(xDefinition);
		
		// Refuses once the per-name maximum is reached; -1 from getMaximumInstances means no
		// limit.
		if(iCurrent>=iMax && iMax!=-1)
			return null;
		
		return createChild(target,xDefinition);
		}
		
	public XmlElement addChild( 
			XmlElement root,
			XmlElement target,
			XmlElement child )
		{
		if(this.canAddChild(root,target,child))
			{
			// Appends at the end; the overload that takes an index inserts at that position
			// instead.
			target.addChild(child);
			return child;
			}
		return null;
		}
		
	public XmlElement replace( 
			XmlElement root,
			XmlElement target,
			XmlElement newTarget )
		{
		if(this.canReplaceWith(root,target,newTarget))
			{
			// A root replacement passes canReplaceWith but is still refused here, because
			// getParent would return the root itself.
			if(target==root)
				return null;
			
			XmlElement xParent = getParent(root,target);
			// The replacement is added after the removal rather than inserted at the old index.
			xParent.removeChild(target);
			xParent.addChild(newTarget);
			return newTarget;
			}
		return null;
		}
		
	private void addAttributeRecursively( XmlElement node, String name, String value )
		{
		XmlTraverser xt = new XmlTraverser(node);
		while(xt.hasMoreElements())
			{
			XmlElement xTest = xt.nextElement();
			if(xTest==null)
				continue;
			
			if(xTest.getAttributeValueByName(name)==null)
				xTest.addAttribute(name,value);
			else
				xTest.setAttributeValue(name,value);
			}
		}
		
	public XmlElement addChild( 
			XmlElement root,
			XmlElement target,
			XmlElement child,
			int index )
		{
		if(this.canAddChild(root,target,child))
			{
			target.insertChild(child,index);
			return child;
			}
		return null;
		}
		
	public void addAttribute( 
			XmlElement root,
			XmlElement target,
			String attributeName )
		{
		XmlElement xAttribute = getAttributeDefinitionFor(target.getName(),attributeName);
		// Uses the schema default, or an empty string when none is given.
		String value = xAttribute.getAttributeValueByName("default");
		if(value==null)
			value = "";

		target.addAttribute(xAttribute.getAttributeValueByName("name"),value);
		}
		
	// return the root node name.
	public String getRootName()
		{
		// The root node is the one marked root='true'; "undefined" stands in when the schema has
		// no such node.
		XmlElement xRoot = schemaDB.findElement("schema/node[@root='true']");
		if(xRoot==null)
			return "undefined";
		return xRoot.getAttributeValueByName("name");
		}
		
	// return an empty root loaded and ready to go
	public XmlElement createRoot()
		{
		XmlElement rootDefinition = schemaDB.findElement("schema/node[@root='true']");
		if(rootDefinition==null)
			{
			XmlElement root = new XmlElement("undefined");
			return root;
			}
		
		else
			{
			// Fills the root the same way createChild fills a child: each required attribute gets
			// its default or an empty string, and each child type is created min times,
			// recursively.
			XmlElement root = new XmlElement(rootDefinition.getAttributeValueByName("name"));
			// only required attributes.
			Vector<XmlElement>attributes = getDefinitionFor(root.getName()).getElementsByName("attribute");
			for(int loop=0;loop<attributes.size();loop++)
				{
				XmlElement xAttribute = attributes.elementAt(loop);
				String required = xAttribute.getAttributeValueByName("required");
				if(required!=null && required.equals("true"))
					{
					String value = xAttribute.getAttributeValueByName("default");
					if(value==null)
						value = "";

					root.addAttribute(xAttribute.getAttributeValueByName("name"),value);
					}
				}
			// only minimum children
			Vector<XmlElement>nodes = getDefinitionFor(root.getName()).getElementsByName("child");
			for(int loop=0;loop<nodes.size();loop++)
				{
				XmlElement xNode = nodes.elementAt(loop);
				// For example, a child entry with min=2 yields two new children, each filled in by
				// createChild.
				int min = getMinimumInstances(xNode);
				// create, if min does not == child count
				for(int loopA=0;loopA<min;loopA++)
					createChild(root,getDefinitionFor(root.getName(),xNode.getAttributeValueByName("name")));				
				}

			return root;
			}
		}

	private XmlElement createChild( XmlElement target, XmlElement childDefinition )
		{
		// The new element is attached to target before it is filled, and each recursive call fills
		// its own child from that child's schema entry.
		XmlElement xChild = target.addChild(childDefinition.getAttributeValueByName("name"));
		// only required attributes.
		Vector<XmlElement>attributes = getDefinitionFor(xChild.getName()).getElementsByName("attribute");
		for(int loop=0;loop<attributes.size();loop++)
			{
			XmlElement xAttribute = attributes.elementAt(loop);
			String required = xAttribute.getAttributeValueByName("required");
			if(required!=null && required.equals("true"))
				{
				String value = xAttribute.getAttributeValueByName("default");
				if(value==null)
					value = "";

				xChild.addAttribute(xAttribute.getAttributeValueByName("name"),value);
				}
			}
		// only minimum children
		Vector<XmlElement>nodes = getDefinitionFor(xChild.getName()).getElementsByName("child");
		for(int loop=0;loop<nodes.size();loop++)
			{
			XmlElement xNode = nodes.elementAt(loop);
			int min = getMinimumInstances(xNode);
			// create, if min does not == child count
			for(int loopA=0;loopA<min;loopA++)
				createChild(xChild,getDefinitionFor(xChild.getName(),xNode.getAttributeValueByName("name")));				
			}
		return xChild;
		}
	
	public boolean canHaveCData( XmlElement node )
		{
		XmlElement xDefinition = null;
			
		if(node.getAttributeValueByName("_free-form")!=null)
			xDefinition = getDefinitionFor("*");
		else
			xDefinition = getDefinitionFor(node.getName());
			
		if(xDefinition==null)
			return true;
		String sCData = xDefinition.getAttributeValueByName("hasCData");
		// Character data is allowed only when hasCData is present and not "false".
		if(sCData==null || sCData.equals("false"))
			return false;
			
		return true;
		}

	public boolean canBeRemoved( 
			XmlElement root,
			XmlElement target )
		{
		if(root==target)
			return false;

		XmlElement xParent = getParent( root, target );
		if(xParent==null)
			return true;
		XmlElement xDefinition = getDefinitionFor(xParent.getName(),target.getName());
		if(xDefinition==null)
			return true;
		// Removal must leave at least min children of this name; for example, with min=1 two
		// present allows it, but one present refuses it.
		int instances = xParent.getElementsByName(target.getName()).size();
		int min = getMinimumInstances(xDefinition);

		if(instances>min)
			return true;
		return false;
		}

	public void remove( 
			XmlElement root,
			XmlElement target )
		{
		if(!canBeRemoved(root,target))
			return;
		
		if(root!=target)
			{
			XmlElement xParent = getParent( root, target );
			if(xParent!=null)
				xParent.removeChild(target);
			}
		}
		
	public boolean canBeRemoved( 
			XmlElement root,
			XmlElement target,
			String attributeName )
		{
		// A required value other than "false" blocks removal; a missing attribute entry leaves the
		// attribute removable.
		XmlElement xDefinition = schemaDB.findElement("schema/node[@name='"+target.getName()+"']/attribute[@name='"+attributeName+"']");
		if(xDefinition==null)
			return true;

		String required = xDefinition.getAttributeValueByName("required");
		if(required==null || required.equals("false"))
			return true;
			
		return false;
		}
		
	public boolean isParentOrdered(
			XmlElement root,
			XmlElement target )
		{
		XmlElement xParent = getParent( root, target );
		// getParent returns the root itself for the root, so the root is judged by its own
		// definition.
		if(xParent==null)
			return false;
		
		XmlElement xDefinition = getDefinitionFor(xParent.getName());
		String ordered = xDefinition.getAttributeValueByName("ordered");
		// Only an explicit ordered value other than "true" turns ordering off; when the attribute
		// is absent, children count as ordered.
		if(ordered != null && !ordered.equals("true"))
			return false;
						
		return true;
		}
		

	public String getAttributeTypeFor(
			String nodeName,
			String attributeName)
		{
		// The type defaults to "string" when the attribute has no schema entry or no type.
		XmlElement xDefinition = getAttributeDefinitionFor(nodeName,attributeName);
		String sType = null;
		if(xDefinition!=null)
			sType=xDefinition.getAttributeValueByName("type");
		if(sType==null)
			sType ="string";
		
		return sType;
		}

	public String getCDataTypeFor(String nodeName)
		{
		XmlElement xReturn = getDefinitionFor(nodeName);
		// Defaults to "string" when the node definition has no CDataType.
		String sType=xReturn.getAttributeValueByName("CDataType");
		if(sType==null)
			sType="string";
		return sType;
		}
		
	public XmlElement getDefinitionFor(String nodeName)
		{
		// Returns an empty element named "undefined" rather than null, and callers rely on this
		// when reading attributes and child lists.
		XmlElement xReturn = schemaDB.findElement("schema/node[@name='"+nodeName+"']");
		if(xReturn==null)
			xReturn = new XmlElement("undefined");
		return xReturn;
		}
		
	private XmlElement getDefinitionFor(String nodeName, String childName)
		{
		XmlElement xReturn = schemaDB.findElement("schema/node[@name='"+nodeName+"']/child[@name='"+childName+"']");
		if(xReturn==null)
			xReturn = new XmlElement("undefined");
		return xReturn;
		}

	private XmlElement getAttributeDefinitionFor(String nodeName, String attributeName)
		{
		XmlElement xReturn = schemaDB.findElement("schema/node[@name='"+nodeName+"']/attribute[@name='"+attributeName+"']");
		if(xReturn==null)
			xReturn = new XmlElement("undefined");
		return xReturn;
		}

	private int getMinimumInstances(XmlElement xDefinition)
		{
		String sMin = xDefinition.getAttributeValueByName("min");
		if(sMin==null)
			return 0;
		// A missing min makes the child optional (0); a non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(sMin);
		}
	
	private int getMaximumInstances(XmlElement xDefinition)
		{
		String sMax = xDefinition.getAttributeValueByName("max");
		// A missing value and "*" both give -1, the unbounded marker that callers test for.
		if(sMax==null || sMax.equals("*"))
			return -1;
		return Integer.parseInt(sMax);
		}

	public boolean canMoveUp( 
			XmlElement root,
			XmlElement target )
		{
		if(!isParentOrdered(root, target))
			return false;

		XmlElement xParent = getParent(root,target);
		int index = xParent.getElementIndex(target);
		if(index>0)
			return true;
		
		return false;
		}
		
	public boolean canMoveDown( 
			XmlElement root,
			XmlElement target )
		{
		if(!isParentOrdered(root, target))
			return false;

		XmlElement xParent = getParent(root,target);
		int index = xParent.getElementIndex(target);
		// True unless target is the last child; for example, with 3 children index 1 may move down
		// but index 2 may not.
		if(index>=0 && index<xParent.getElementCount() && index+1!=xParent.getElementCount())
			return true;
		
		return false;
		}		
		
	public void moveDown( 
			XmlElement root,
			XmlElement target )
		{
		if(!isParentOrdered(root, target))
			return;

		XmlElement xParent = getParent(root,target);
		int index = xParent.getElementIndex(target);
		if(index>=0 && index<xParent.getElementCount() && index+1!=xParent.getElementCount())
			{
			// Removing first shifts later siblings left by one, so inserting at index+1 lands
			// after the former next sibling: moving A in [A,B,C] gives [B,A,C].
			xParent.removeChild(target);
			xParent.insertChild(target,index+1);
			}
		}
		
	public void moveUp( 
			XmlElement root,
			XmlElement target )
		{
		if(!isParentOrdered(root, target))
			return;

		XmlElement xParent = getParent(root,target);
		int index = xParent.getElementIndex(target);
		if(index>0)
			{
			// For example, moving C in [A,B,C]: removal gives [A,B], and insertion at 1 gives
			// [A,C,B].
			xParent.removeChild(target);
			xParent.insertChild(target,index-1);
			}
		}
	
	public XmlElement getParent( 
			XmlElement root,
			XmlElement target )
		{
		// The root is treated as its own parent; any other node is found by searching down from
		// root.
		if(root==target)
			return target;
		return XmlHelper.getParent(root, target);
		}
		
	public XmlElement getList( String listName )
		{
		// No placeholder is substituted here, unlike the definition lookups.
		return schemaDB.findElement("schema/list[@name='"+listName+"']");
		}
	}
