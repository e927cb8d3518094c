/*
 * Wraps an XmlElement, rContents, as a tree node that forwards reads and writes to it and reports
 * changes to an XRayController. Structural and content mutators return early (null, false or
 * nothing) while the node is read only, except that attribute names starting with '_' stay
 * writable; line numbers, level and tag tokens stay settable at any time. An accepted attribute,
 * child or value change goes to rContents first, then the matching notify method calls the
 * controller with this node as parent. Children given to addChild or insertChild are wrapped by
 * XRayWrapper unless they are already XRay nodes. The transient flag makes every toXml variant
 * produce nothing, and setTransient and setReadOnly push their flag down the subtree.
 */
package org.belnofen.stone.soup.xray;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.xml.TagTokens;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlTraverser;
import org.belnofen.stone.soup.xml.wrapper.XmlElementWrapper;

public class XRayElement
	extends XmlElement
	implements XRay
	{
	/**
	 * When true, every toXml variant returns "" or writes nothing.
	 */
	private boolean isTransient = false;
	private boolean isReadOnly = false;
	/**
	 * Holds all attributes, children and values. The superclass only gets the name at
	 * construction; getName and every other read go here.
	 */
	private XmlElement rContents;
	/**
	 * Must be non-null before any change is accepted, since each notify method calls it directly.
	 */
	private XRayController controller;
	
	/**
	 * rContents must be non-null, because its name is read for the super call. Passing an XRay
	 * node here only prints a message; the object is still built around it.
	 */
	public XRayElement(XmlElement rContents, XRayController controller)
		{
		super(rContents.getName());
		if ((rContents instanceof XRayElement) || (rContents instanceof XRayElementWrapper))
			{
			System.out.println("ERROR: Should not rewrap XRay element.");
			}
		this.controller = controller;
		this.rContents = rContents;
		}
	
	
	/**
	 * A name must have at least one character, because charAt(0) is read while read only. Example:
	 * when read only, "_lock" is added and "lock" is dropped with no event.
	 */
	public void addKeyValuePair(String name, String value)
		{
		if (isReadOnly())
			{
			// Names starting with '_' may still be changed when read only
			if (name.charAt(0) != '_')
				{
				return;
				}
			}
		rContents.addAttribute(name, value);
		notifyOfXRayCreateAttribute(new KeyValuePair(name, value));
		}
	
	
	public XmlElement addChild(String name)
		{
		XRayElement child;
		
		if (isReadOnly())
			{
			return null;
			}
		// The child shares this node's controller, so its own events reach the same receiver.
		child = new XRayElement(new XmlElement(name), controller);
		rContents.addChild(child);
		notifyOfXRayCreateElement(child);
		return child;
		}
	
	public XmlElement addChild(String name, String value)
		{
		XRayElement child;
		
		if (isReadOnly())
			{
			return null;
			}
		child = new XRayElement(new XmlElement(name, value), controller);
		rContents.addChild(child);
		notifyOfXRayCreateElement(child);
		return child;
		}
	
	
	public void addChild(XmlElement element)
		{
		if (isReadOnly())
			{
			return;
			}
		addChild(element, true);
		}

	/**
	 * The order of tests matters. XRayElementWrapper extends XmlElementWrapper, so testing it
	 * first keeps an already wrapped node from being wrapped again. Only the last branch handles a
	 * plain XmlElement. With report false, the child is added with no create event.
	 */
	public XmlElement addChild(XmlElement element, boolean report)
		{
		XmlElement child = null;
		
		if (isReadOnly())
			{
			return null;
			}
		if (element instanceof XRayElement)
			{
			child = (XRayElement)element;
			rContents.addChild(child);
			if (report)
				{
				notifyOfXRayCreateElement((XRayElement)child);
				}
			}
		else if (element instanceof XRayElementWrapper)
			{
			child = (XRayElementWrapper)element;
			rContents.addChild(child);
			if (report)
				{
				notifyOfXRayCreateElement((XRayElementWrapper)child);
				}
			}
		else if (element instanceof XmlElementWrapper)
			{
			child = XRayWrapper.wrapWrapper((XmlElementWrapper)element, controller, false);
			rContents.addChild(child);
			if (report)
				{
				notifyOfXRayCreateElement((XRayElementWrapper)child);
				}
			}
		else
			{
			child = XRayWrapper.wrap(element, controller, false);
			rContents.addChild(child);
			if (report)
				{
				notifyOfXRayCreateElement((XRayElement)child);
				}
			}
		return child;
		}
	
	
	/**
	 * Data items are stored as given, with no wrapping and no event.
	 */
	public void addDataItem(Object newData)
		{
		if (isReadOnly())
			{
			return;
			}
		rContents.addDataItem(newData);
		}

	public void addDataItem(String newData)
		{
		if (isReadOnly())
			{
			return;
			}
		rContents.addDataItem(newData);
		}
	
	
	/**
	 * No event is sent for an added value.
	 */
	public void addValue(String newValue)
		{
		if (isReadOnly())
			{
			return;
			}
		rContents.addValue(newValue);
		}
	
	
	public boolean attributeIsTrue(String name)
		{
		return rContents.attributeIsTrue(name);
		}
	
	
	public int getAttributeCount()
		{
		return rContents.getAttributeCount();
		}
	
	
	public String getAttributeNameByIndex(int index)
		{
		return rContents.getAttributeNameByIndex(index);
		}

	public String getAttributeValueByIndex(int index)
		{
		return rContents.getAttributeValueByIndex(index);
		}
	
	
	public String getAttributeValueByName(String name)
		{
		return rContents.getAttributeValueByName(name);
		}
	
	
	public Object getData(int index)
		{
		return rContents.getData(index);
		}
	
	
	public XmlElement getElementByIndex(int index)
		{
		return rContents.getElementByIndex(index);
		}
	
	public XmlElement getElementByName(String name)
		{
		return rContents.getElementByName(name);
		}

	
	public int getElementCount()
		{
		return rContents.getElementCount();
		}

	
	public int getElementIndex(XmlElement node)
		{
		return rContents.getElementIndex(node);
		}

	
	public Vector getElements()
		{
		return rContents.getElements();
		}

	
	public Vector getElementsByName(String name)
		{
		return rContents.getElementsByName(name);
		}

	
	public int getEndLineNo()
		{
		return rContents.getEndLineNo();
		}


	public int getLevel()
		{
		return rContents.getLevel();
		}


	public String getName()
		{
		return rContents.getName();
		}


	public int getStartLineNo()
		{
		return rContents.getStartLineNo();
		}


	public TagTokens getTagTokens()
		{
		return rContents.getTagTokens();
		}


	public String getValue()
		{
		return rContents.getValue();
		}


	public String getValue(int index)
		{
		return rContents.getValue(index);
		}


	public int getValueSize()
		{
		return rContents.getValueSize();
		}


	public boolean hasChild(String name)
		{
		return rContents.hasChild(name);
		}


	/**
	 * Same type dispatch as addChild(XmlElement, boolean), but the create event is always sent.
	 */
	public void insertChild(XmlElement element, int index)
		{
		XmlElement child = null;
		
		if (isReadOnly())
			{
			return;
			}
		if (element instanceof XRayElement)
			{
			child = (XRayElement)element;
			rContents.insertChild(child, index);
			notifyOfXRayCreateElement((XRayElement)child);
			}
		else if (element instanceof XRayElementWrapper)
			{
			child = (XRayElementWrapper)element;
			rContents.insertChild(child, index);
			notifyOfXRayCreateElement((XRayElementWrapper)child);
			}
		else if (element instanceof XmlElementWrapper)
			{
			child = XRayWrapper.wrapWrapper((XmlElementWrapper)element, controller, false);
			rContents.insertChild(child, index);
			notifyOfXRayCreateElement((XRayElementWrapper)child);
			}
		else
			{
			child = XRayWrapper.wrap(element, controller, false);
			rContents.insertChild(child, index);
			notifyOfXRayCreateElement((XRayElement)child);
			}
		}


	public boolean isCompilerDirective()
		{
		return rContents.isCompilerDirective();
		}


	/**
	 * While read only, only names starting with '_' may be removed. A removed attribute raises a
	 * delete event.
	 */
	public void removeKeyValuePair(String name)
		{
		String value;

		if (isReadOnly() && name.charAt(0) != '_')
			{
			return;
			}
		// The value is read before removal so the event can carry it; null means no such
		// attribute, and then no event is sent.
		value = getAttributeValueByName(name);
		rContents.removeAttribute(name);
		if (value != null)
			{
			notifyOfXRayDeleteAttribute(new KeyValuePair(name, value));
			}
		}
	
	
	public void removeChild(XmlElement child)
		{
		removeChild(child, true);
		}

	/**
	 * XRayElement and XRayElementWrapper children raise a delete event. Nothing is removed while
	 * read only.
	 */
	public void removeChild(XmlElement child, boolean report)
		{
		if (isReadOnly())
			{
			return;
			}
		// The child is removed even when report is false; report only controls the event, and a
		// plain XmlElement child never raises one.
		rContents.removeChild(child);
		if (report && (child instanceof XRayElement))
			{
			notifyOfXRayDeleteElement((XRayElement)child);
			}
		else if (report && (child instanceof XRayElementWrapper))
			{
			notifyOfXRayDeleteElement((XRayElementWrapper)child);
			}
		}


	public void removeData(int index)
		{
		if (isReadOnly())
			{
			return;
			}
		// Removing or replacing data items sends no event.
		rContents.removeData(index);
		}


	public void removeData(Object newData)
		{
		if (isReadOnly())
			{
			return;
			}
		rContents.removeData(newData);
		}
	
	
	public void setAttributeValue(String name, String value)
		{
		String oldValue;

		if (isReadOnly())
			{
			if (name.charAt(0) != '_')
				{
				return;
				}
			}
		// Example: old "1" and new "1" returns with no event; no old value goes through
		// addKeyValuePair and raises a create event; old "1" and new "2" raises an update event.
		oldValue = getAttributeValueByName(name);
		if ((oldValue != null) && (oldValue.equals(value)))
			{
			return;
			}
		if (oldValue == null)
			{
			addKeyValuePair(name, value);
			return;
			}
		rContents.setAttributeValue(name, value);
		notifyOfXRayUpdateAttribute(new KeyValuePair(name, value));
		}


	/**
	 * Changes to the compiler-directive flag and the name send no event.
	 */
	public void setCompilerDirective(boolean newCompilerDirective)
		{
		if (isReadOnly())
			{
			return;
			}
		rContents.setCompilerDirective(newCompilerDirective);
		}


	public void setData(int index, Object newData)
		{
		if (isReadOnly())
			{
			return;
			}
		rContents.setData(index, newData);
		}


	/**
	 * Line numbers, level and tag tokens skip the read-only check and send no event.
	 */
	public void setEndLineNo(int newLineNo)
		{
		rContents.setEndLineNo(newLineNo);
		}


	public void setLevel(int newLevel)
		{
		rContents.setLevel(newLevel);
		}


	public void setName(String newName)
		{
		if (isReadOnly())
			{
			return;
			}
		rContents.setName(newName);
		}


	public void setStartLineNo(int newLineNo)
		{
		rContents.setStartLineNo(newLineNo);
		}


	public void setTagTokens(TagTokens newTokens)
		{
		rContents.setTagTokens(newTokens);
		}


	public boolean setValue(String newValue, int index)
		{
		if (isReadOnly())
			{
			return false;
			}
		// The update event is sent after the value is stored, and only when setValue returns
		// true.
		boolean stored = rContents.setValue(newValue, index);
		if (stored)
			{
			notifyOfXRayUpdateElement();
			}
		return stored;
		}


	/**
	 * Every toXml variant below checks the transient flag first; a transient subtree serializes as
	 * "".
	 */
	public String toXml()
		{
		if (isTransient())
			{
			return "";
			}
		return rContents.toXml();
		}


	public String toXml(boolean beautify)
		{
		if (isTransient())
			{
			return "";
			}
		return rContents.toXml(beautify);
		}


	public String toXml(boolean beautify, boolean ignorSystemKeyValuePairs)
		{
		if (isTransient())
			{
			return "";
			}
		return rContents.toXml(beautify, ignorSystemKeyValuePairs);
		}


	public String toXmlBeautify()
		{
		if (isTransient())
			{
			return "";
			}
		return rContents.toXmlBeautify();
		}


	public String toXmlBeautify(boolean ignorSystemKeyValuePairs)
		{
		if (isTransient())
			{
			return "";
			}
		return rContents.toXmlBeautify(ignorSystemKeyValuePairs);
		}


	public void toXmlBeautify(OutputStream oStream, boolean ignorSystemKeyValuePairs)
	throws IOException
		{
		if (isTransient())
			{
			return;
			}
		rContents.toXmlBeautify(oStream, ignorSystemKeyValuePairs);
		}


	public String toXmlNoBeautify()
		{
		if (isTransient())
			{
			return "";
			}
		return rContents.toXmlNoBeautify();
		}


	public String toXmlNoBeautify(boolean ignorSystemKeyValuePairs)
		{
		if (isTransient())
			{
			return "";
			}
		return rContents.toXmlNoBeautify(ignorSystemKeyValuePairs);
		}


	/**
	 * Always null; setXRayId below ignores its argument.
	 */
	public String getXRayId()
		{
		return null;
		}


	public void notifyOfXRayCreateAttribute(KeyValuePair attribute)
		{
		controller.xRayAttributeCreated(this, attribute);
		}


	public void notifyOfXRayCreateElement(XRayElement child)
		{
		controller.xRayElementCreated(this, child);
		}


	public void notifyOfXRayCreateElement(XRayElementWrapper child)
		{
		controller.xRayElementWrapperCreated(this, child);
		}


	public void notifyOfXRayDeleteAttribute(KeyValuePair attribute)
		{
		controller.xRayAttributeDeleted(this, attribute);
		}


	public void notifyOfXRayDeleteElement(XRayElement child)
		{
		controller.xRayElementDeleted(this, child);
		}


	public void notifyOfXRayDeleteElement(XRayElementWrapper child)
		{
		controller.xRayElementWrapperDeleted(this, child);
		}


	public void notifyOfXRayUpdateAttribute(KeyValuePair attribute)
		{
		controller.xRayAttributeUpdated(this, attribute);
		}


	public void notifyOfXRayUpdateElement()
		{
		controller.xRayElementUpdated(this);
		}


	/**
	 * Replaces only this node's controller; children created earlier keep the one they were given.
	 */
	public void setXRayController(XRayController controller)
		{
		this.controller = controller;
		}


	public void setXRayId(String id)
		{
		// No op.
		}
	
	public boolean isTransient()
		{
		return isTransient;
		}
	
	
	public boolean isReadOnly()
		{
		return isReadOnly;
		}
	
	
	/**
	 * Sets this node's flag, then calls setTransient on every XRayElement the traverser yields
	 * except this one. A wrapper node holds no flag and is passed over.
	 */
	public void setTransient(boolean state)
		{
		XmlElement childElement;
		XmlTraverser traverser;
		
		// The flag is set before the walk, so this node changes even when it has no children.
		isTransient = state;
		traverser = new XmlTraverser(this);
		while (traverser.hasMoreElements())
			{
			childElement = traverser.nextElement();
			// Skipping this node keeps the call from recursing into itself if the traverser yields
			// its starting node.
			if (childElement == this || !(childElement instanceof XRayElement))
				{
				continue;
				}
			((XRayElement)childElement).setTransient(state);
			}
		}
	
	
	/**
	 * Applies the flag the same way as setTransient, passing over wrapper nodes.
	 */
	public void setReadOnly(boolean state)
		{
		XmlElement childElement;
		XmlTraverser traverser;
		
		// Set before the walk, as in setTransient, so a childless node still changes.
		isReadOnly = state;
		traverser = new XmlTraverser(this);
		while (traverser.hasMoreElements())
			{
			childElement = traverser.nextElement();
			if (childElement == this || !(childElement instanceof XRayElement))
				{
				continue;
				}
			((XRayElement)childElement).setReadOnly(state);
			}
		}

	}
