/*
 * Wraps an XmlElementWrapper, rContents, so it can sit in an XRay tree, forwarding each element
 * operation to it with no read-only check and no transient handling. Its notify methods,
 * setXRayController and setXRayId do nothing, and getXRayId returns null, so changes made through
 * this wrapper reach no controller. An XRayElement parent instead reports wrapper children to its
 * own controller through xRayElementWrapperCreated and xRayElementWrapperDeleted.
 */
package org.belnofen.stone.soup.xray;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.xml.TagTokens;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.wrapper.XmlElementWrapper;

public class XRayElementWrapper
	extends XmlElementWrapper
	implements XRay
	{
	private XmlElementWrapper rContents;
	private XRayController controller;
	
	public XRayElementWrapper(XmlElementWrapper rContents, XRayController controller)
		{
		// rContents must be non-null. The superclass gets a prefixed name and null arguments, but
		// getName below returns rContents's name, not the prefixed one.
		super("XRayWrapper:" + rContents.getName(), null, null);
		// Set only here; setXRayController leaves it unchanged.
		this.controller = controller;
		this.rContents = rContents;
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
		// No op.
		}

	
	public void notifyOfXRayCreateElement(XRayElement child)
		{
		// No op.
		}

	
	public void notifyOfXRayDeleteAttribute(KeyValuePair attribute)
		{
		// No op.
		}

	
	public void notifyOfXRayDeleteElement(XRayElement child)
		{
		// No op.
		}

	
	public void notifyOfXRayUpdateAttribute(KeyValuePair attribute)
		{
		// No op.
		}

	
	public void notifyOfXRayUpdateElement()
		{
		// No op.
		}

	
	public void setXRayController(XRayController controller)
		{
		// No op.
		}

	
	public void setXRayId(String id)
		{
		// No op.
		}

	
	/**
	 * Added with no read-only check and no event, unlike XRayElement.addKeyValuePair.
	 */
	public void addAttribute(String name, String value)
		{
		rContents.addAttribute(name, value);
		}


	/**
	 * The child is made by rContents and returned as it gives it, not wrapped in an XRay node.
	 */
	public XmlElement addChild(String name)
		{
		return rContents.addChild(name);
		}


	public XmlElement addChild(String name, String value)
		{
		return rContents.addChild(name, value);
		}


	/**
	 * The element is added as given; unlike XRayElement.addChild, nothing here wraps it.
	 */
	public void addChild(XmlElement element)
		{
		rContents.addChild(element);
		}


	public void addDataItem(Object newData)
		{
		rContents.addDataItem(newData);
		}


	public void addDataItem(String newData)
		{
		rContents.addDataItem(newData);
		}


	public void addValue(String newValue)
		{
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


	/**
	 * Returns what rContents reports as its contents, not rContents itself.
	 */
	public XmlElement getContents()
		{
		return rContents.getContents();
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
	 * Inserted unwrapped and with no event.
	 */
	public void insertChild(XmlElement element, int index)
		{
		rContents.insertChild(element, index);
		}


	public boolean isCompilerDirective()
		{
		return rContents.isCompilerDirective();
		}


	/**
	 * Removals through this wrapper send no delete event.
	 */
	public void removeAttribute(String name)
		{
		rContents.removeAttribute(name);
		}


	public void removeChild(XmlElement child)
		{
		rContents.removeChild(child);
		}


	public void removeData(int index)
		{
		rContents.removeData(index);
		}


	public void removeData(Object newData)
		{
		rContents.removeData(newData);
		}


	public void setAttributeValue(String name, String value)
		{
		String oldValue;

		// Example: old "a" and new "a" returns without touching rContents. Any other case,
		// including an absent attribute, goes straight to rContents.setAttributeValue, whereas
		// XRayElement routes an absent attribute through an add.
		oldValue = getAttributeValueByName(name);
		if ((oldValue != null) && (oldValue.equals(value)))
			{
			return;
			}
		rContents.setAttributeValue(name, value);
		}


	public void setCompilerDirective(boolean newCompilerDirective)
		{
		rContents.setCompilerDirective(newCompilerDirective);
		}


	/**
	 * Forwarded to rContents like the other setters.
	 */
	public void setCreated(boolean created)
		{
		rContents.setCreated(created);
		}


	public void setData(int index, Object newData)
		{
		rContents.setData(index, newData);
		}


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


	/**
	 * The result of rContents.setValue is passed back unchanged, with no update event.
	 */
	public boolean setValue(String newValue, int index)
		{
		return rContents.setValue(newValue, index);
		}


	/**
	 * Delegates so the wrapper prints as the wrapped element.
	 */
	public String toString()
		{
		return rContents.toString();
		}


	/**
	 * No transient check, so the toXml variants always return rContents's output.
	 */
	public String toXml()
		{
		return rContents.toXml();
		}


	public String toXml(boolean beautify)
		{
		return rContents.toXml(beautify);
		}


	public String toXml(boolean beautify, boolean ignorSystemAttributes)
		{
		return rContents.toXml(beautify, ignorSystemAttributes);
		}


	public String toXmlBeautify()
		{
		return rContents.toXmlBeautify();
		}


	public String toXmlBeautify(boolean ignorSystemAttributes)
		{
		return rContents.toXmlBeautify(ignorSystemAttributes);
		}


	public void toXmlBeautify(OutputStream oStream, boolean ignorSystemAttributes)
	throws IOException
		{
		rContents.toXmlBeautify(oStream, ignorSystemAttributes);
		}


	public String toXmlNoBeautify()
		{
		return rContents.toXmlNoBeautify();
		}


	public String toXmlNoBeautify(boolean ignorSystemAttributes)
		{
		return rContents.toXmlNoBeautify(ignorSystemAttributes);
		}


	/**
	 * These two overloads complete the XRay notify set for wrapper children and do nothing, like
	 * the others above.
	 */
	public void notifyOfXRayCreateElement(XRayElementWrapper child)
		{
		// No op.
		}


	public void notifyOfXRayDeleteElement(XRayElementWrapper child)
		{
		// No op.
		}

	}
