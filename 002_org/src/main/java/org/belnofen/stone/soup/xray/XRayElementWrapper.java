package org.belnofen.stone.soup.xray;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.xml.TagTokens;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.wrapper.XmlElementWrapper;

/**
 * Wraps an XmlElementWrapper for use in an XRay document, delegating all
 * element operations to the wrapped element.
 */
public class XRayElementWrapper
	extends XmlElementWrapper
	implements XRay {

	// ------------------------------------------------------------------------
	// Private instance variables
	// ------------------------------------------------------------------------

	private XmlElementWrapper	rContents;
	/**
	 * This is stored at construction and by no later call; setXRayController leaves it as it is.
	 */
	private XRayController	controller;

	// ------------------------------------------------------------------------
	// Constructor method
	// ------------------------------------------------------------------------

	// ***
	// *** Constructor method
	// ***
	public XRayElementWrapper(XmlElementWrapper rContents, XRayController controller) {
		// The superclass gets a prefixed name and no contents. getName below returns the wrapped
		// element's name without the "XRayWrapper:" prefix. A null rContents throws
		// NullPointerException here.
		super("XRayWrapper:" + rContents.getName(), null, null);
		this.controller = controller;
		// Every method below forwards to this wrapped element. The wrapper keeps no element state
		// or flags of its own.
		this.rContents = rContents;
	}

	// ------------------------------------------------------------------------
	// Public instance methods
	// ------------------------------------------------------------------------

	// ***
	// *** XRay methods
	// ***

	// ***
	// *** getXRayId
	// ***
	/**
	 * Fetches the XRay id for this element.
	 * This element keeps no XRay id, so null is returned.
	 * 
	 * @return Returns the XRay id
	 */
	public String getXRayId() {
		return null;
	}

	// ***
	// *** notifyOfXRayCreateAttribute
	// ***
	public void notifyOfXRayCreateAttribute(KeyValuePair pair) {
	}

	// ***
	// *** notifyOfXRayCreateElement
	// ***
	public void notifyOfXRayCreateElement(XRayElement element) {
	}

	// ***
	// *** notifyOfXRayDeleteAttribute
	// ***
	public void notifyOfXRayDeleteAttribute(KeyValuePair pair) {
	}

	// ***
	// *** notifyOfXRayDeleteElement
	// ***
	public void notifyOfXRayDeleteElement(XRayElement element) {
	}

	// ***
	// *** notifyOfXRayUpdateAttribute
	// ***
	public void notifyOfXRayUpdateAttribute(KeyValuePair pair) {
	}

	// ***
	// *** notifyOfXRayUpdateElement
	// ***
	public void notifyOfXRayUpdateElement() {
	}

	// ***
	// *** setXRayController
	// ***
	/**
	 * @see org.belnofen.stone.soup.xray.XRay#setXRayController(XRayController)
	 */
	public void setXRayController(XRayController controller) {
	}

	// ***
	// *** setXRayId
	// ***
	/**
	 * Sets the XRay id for this element.
	 * This element keeps no XRay id, so the value is ignored.
	 * 
	 * @param id The XRay id
	 */
	public void setXRayId(String id) {
	}

	// ***
	// *** addAttribute
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#addAttribute(String, String)
	 */
	public void addAttribute(String name, String value) {
		// Like every change below, this has no read only check and sends nothing to the
		// controller. Changes made through the wrapper go straight to the wrapped element.
		this.rContents.addAttribute(name, value);
	}

	// ***
	// *** addChild
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#addChild(String)
	 */
	public XmlElement addChild(String name) {
		// The child is created by the wrapped element and is not an XRayElement, so its later
		// changes are not reported.
		return this.rContents.addChild(name);
	}

	// ***
	// *** addChild
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#addChild(String, String)
	 */
	public XmlElement addChild(String name, String value) {
		return this.rContents.addChild(name, value);
	}

	// ***
	// *** addChild
	// ***
	/**
	 * Add an XML child element to the wrapped element.
	 * 
	 * @param element The child element to add
	 */
	public void addChild(XmlElement element) {
		// The element is added as given, without XRay wrapping. XRayElement.addChild, by contrast,
		// wraps any plain child it receives.
		this.rContents.addChild(element);
	}

	// ***
	// *** addDataItem
	// ***
	/**
	 * Add a value object to this element's data collection
	 * 
	 * @param data The value object
	 */
	public void addDataItem(Object data) {
		this.rContents.addDataItem(data);
	}

	// ***
	// *** addDataItem
	// ***
	/**
	 * Add a value item to this element's data collection
	 * 
	 * @param value The value item
	 */
	public void addDataItem(String value) {
		this.rContents.addDataItem(value);
	}

	// ***
	// *** addValue
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#addValue(String)
	 */
	public void addValue(String value) {
		this.rContents.addValue(value);
	}

	// ***
	// *** attributeIsTrue
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#attributeIsTrue(String)
	 */
	public boolean attributeIsTrue(String key) {
		return this.rContents.attributeIsTrue(key);
	}

	// ***
	// *** getAttributeCount
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#getAttributeCount()
	 */
	public int getAttributeCount() {
		return this.rContents.getAttributeCount();
	}

	// ***
	// *** getAttributeNameByIndex
	// ***
	/**
	 * Fetches the name of the key value pair specified by the index.
	 * 
	 * @param index Index of the <code>KeyValuePair</code> which the name to
	 *        fetch.
	 * @return Returns the name of the requested key value pair
	 */
	public String getAttributeNameByIndex(int index) {
		return this.rContents.getAttributeNameByIndex(index);
	}

	// ***
	// *** getAttributeValueByIndex
	// ***
	/**
	 * Fetches the value of the key value pair specified by the index.
	 * 
	 * @param index Index of the <code>KeyValuePair</code> which the value
	 *        to fetch.
	 * @return Returns the value of the requested key value pair
	 */
	public String getAttributeValueByIndex(int index) {
		return this.rContents.getAttributeValueByIndex(index);
	}

	// ***
	// *** getAttributeValueByName
	// ***
	/**
	 * Fetches the value of the key value pair specified.
	 * 
	 * @param name Name of the key value pair specified.
	 * @return Returns the value of the key value pair or null if the
	 *         key value pair is not found
	 */
	public String getAttributeValueByName(String name) {
		return this.rContents.getAttributeValueByName(name);
	}

	// ***
	// *** getContents
	// ***
	/**
	 * Returns the contents of the wrapped element.
	 */
	public XmlElement getContents() {
		// This returns the contents held by the wrapped element, not the wrapped element itself.
		return this.rContents.getContents();
	}

	// ***
	// *** getData
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#getData(int)
	 */
	public Object getData(int offset) {
		return this.rContents.getData(offset);
	}

	// ***
	// *** getElementByIndex
	// ***
	/**
	 * Fetch a child element
	 * 
	 * @param index The index of the child element to fetch
	 * @return The child element
	 */
	public XmlElement getElementByIndex(int index) {
		return this.rContents.getElementByIndex(index);
	}

	// ***
	// *** getElementByName
	// ***
	/**
	 * Fetch a child element by its name.
	 * If more than one child element exists with the specified name only the
	 * first element in the list is returned.
	 * 
	 * @param name The name of the child element to find
	 * @return The first matching child element
	 */
	public XmlElement getElementByName(String name) {
		return this.rContents.getElementByName(name);
	}

	// ***
	// *** getElementCount
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#getElementCount()
	 */
	public int getElementCount() {
		return this.rContents.getElementCount();
	}

	// ***
	// *** getElementIndex
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#getElementIndex(org.belnofen.stone.soup.xml.XmlElement)
	 */
	public int getElementIndex(XmlElement element) {
		return this.rContents.getElementIndex(element);
	}

	// ***
	// *** getElements
	// ***
	/**
	 * Fetches the child elements of this XML element.
	 * The child elements are the elements contained within this XML element.
	 * 
	 * @return Returns a <code>Vector</code> containing all child elements.
	 */
	public Vector getElements() {
		return this.rContents.getElements();
	}

	// ***
	// *** getElementsByName
	// ***
	/**
	 * Gets all children that match the given name
	 * 
	 * @param name The query string
	 * @return A vector of matching children
	 */
	public Vector getElementsByName(String name) {
		return this.rContents.getElementsByName(name);
	}

	/**
	 * 
	 * @see org.belnofen.stone.soup.xml.XmlElement#getEndLineNo()
	 */
	public int getEndLineNo() {
		return this.rContents.getEndLineNo();
	}
	/**
	 * 
	 * @see org.belnofen.stone.soup.xml.XmlElement#getLevel()
	 */
	public int getLevel() {
		return this.rContents.getLevel();
	}

	// ***
	// *** getName
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#getName()
	 */
	public String getName() {
		return this.rContents.getName();
	}
	/**
	 * 
	 * @see org.belnofen.stone.soup.xml.XmlElement#getStartLineNo()
	 */
	public int getStartLineNo() {
		return this.rContents.getStartLineNo();
	}
	/**
	 * 
	 * @see org.belnofen.stone.soup.xml.XmlElement#getTagTokens()
	 */
	public TagTokens getTagTokens() {
		return this.rContents.getTagTokens();
	}

	// ***
	// *** getValue
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#getValue()
	 */
	public String getValue() {
		return this.rContents.getValue();
	}

	// ***
	// *** getValue
	// ***
	/**
	 * Fetches the value of the element by index.
	 * 
	 * @return Returns a String containing the element's value
	 */
	public String getValue(int index) {
		return this.rContents.getValue(index);
	}

	// ***
	// *** getValueSize
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#getValueSize()
	 */
	public int getValueSize() {
		return this.rContents.getValueSize();
	}

	// ***
	// *** hasChild
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#hasChild(String)
	 */
	public boolean hasChild(String name) {
		return this.rContents.hasChild(name);
	}

	// ***
	// *** insertChild
	// ***
	/**
	 * Insert a child at a specific location
	 * 
	 * @param child The child to insert
	 * @param index The index of where to insert the child
	 */
	public void insertChild(XmlElement child, int index) {
		// The child is inserted as given, without wrapping and without notification, unlike
		// XRayElement.insertChild.
		this.rContents.insertChild(child, index);
	}

	// ***
	// *** isCompilerDirective
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#isCompilerDirective()
	 */
	public boolean isCompilerDirective() {
		return this.rContents.isCompilerDirective();
	}

	// ***
	// *** removeAttribute
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#removeAttribute(String)
	 */
	public void removeAttribute(String name) {
		this.rContents.removeAttribute(name);
	}

	// ***
	// *** removeChild
	// ***
	/**
	 * Remove a child element from this XML element
	 * 
	 * @param element The child element to remove
	 */
	public void removeChild(XmlElement element) {
		// Removal is not reported to the controller.
		this.rContents.removeChild(element);
	}

	// ***
	// *** removeData
	// ***
	/**
	 * Remove an data item from this XML element
	 * 
	 * @param offset the position of where to remove the data item
	 */
	public void removeData(int offset) {
		this.rContents.removeData(offset);
	}

	// ***
	// *** removeData
	// ***
	/**
	 * Remove an data item from this XML element
	 * 
	 * @param data The data item to remove
	 */
	public void removeData(Object data) {
		this.rContents.removeData(data);
	}

	// ***
	// *** setAttributeValue
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#setAttributeValue(String, String)
	 */

	public void setAttributeValue(String name, String value) {
		String curVal = this.getAttributeValueByName(name);
		// Setting the current value again returns early. Any other value is forwarded even when
		// the attribute does not exist yet. XRayElement, by contrast, sends a new attribute
		// through addAttribute.
		if (curVal != null && curVal.equals(value)) {
			return;
		}
		this.rContents.setAttributeValue(name, value);
	}

	// ***
	// *** setCompilerDirective
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#setCompilerDirective(boolean)
	 */
	public void setCompilerDirective(boolean compilerDirective) {
		this.rContents.setCompilerDirective(compilerDirective);
	}

	// ***
	// *** setCreated
	// ***
	public void setCreated(boolean created) {
		// This only forwards the flag to the wrapped element.
		this.rContents.setCreated(created);
	}

	// ***
	// *** setData
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#setData(int, Object)
	 */
	public void setData(int offset, Object data) {
		this.rContents.setData(offset, data);
	}

	// ***
	// *** setEndLineNo
	// ***
	/**
	 * 
	 * @see org.belnofen.stone.soup.xml.XmlElement#setEndLineNo(int)
	 */
	public void setEndLineNo(int endLineNo) {
		this.rContents.setEndLineNo(endLineNo);
	}

	/**
	 * 
	 * @see org.belnofen.stone.soup.xml.XmlElement#setLevel(int)
	 */
	public void setLevel(int level) {
		this.rContents.setLevel(level);
	}

	// ***
	// *** setName
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#setName(String)
	 */
	public void setName(String name) {
		this.rContents.setName(name);
	}

	/**
	 * 
	 * @see org.belnofen.stone.soup.xml.XmlElement#setStartLineNo(int)
	 */
	public void setStartLineNo(int startLineNo) {
		this.rContents.setStartLineNo(startLineNo);
	}

	/**
	 * 
	 * @see org.belnofen.stone.soup.xml.XmlElement#setTagTokens(org.belnofen.stone.soup.xml.TagTokens)
	 */
	public void setTagTokens(TagTokens tagTokens) {
		this.rContents.setTagTokens(tagTokens);
	}

	// ***
	// *** setValue
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#setValue(String, int)
	 */
	public boolean setValue(String value, int index) {
		return this.rContents.setValue(value, index);
	}
	// ***
	// *** toString
	// ***
	/**
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// XRayMonitor prints elements through toString, so its messages about a wrapper show the
		// wrapped element's text.
		return this.rContents.toString();
	}
	// ***
	// *** toXML
	// ***
	/**
	 * 
	 * @see org.belnofen.stone.soup.xml.XmlElement#toXml()
	 */
	public String toXml() {
		// The wrapper has no transient flag, so unlike XRayElement it always serialises the
		// wrapped element. omitTransient is passed on unchanged.
		return this.rContents.toXml();
	}
	// ***
	// *** toXML
	// ***
	/**
	 * 
	 * @see org.belnofen.stone.soup.xml.XmlElement#toXml(boolean)
	 */
	public String toXml(boolean omitTransient) {
		return this.rContents.toXml(omitTransient);
	}
	// ***
	// *** toXml
	// ***
	/**
	 * 
	 * @see org.belnofen.stone.soup.xml.XmlElement#toXml(boolean, boolean)
	 */
	public String toXml(boolean omitTransient, boolean direct) {
		return this.rContents.toXml(omitTransient, direct);
	}
	// ***
	// *** toXmlBeautify
	// ***
	/**
	 * 
	 * @see org.belnofen.stone.soup.xml.XmlElement#toXmlBeautify()
	 */
	public String toXmlBeautify() {
		return this.rContents.toXmlBeautify();
	}
	// ***
	// *** toXmlBeautify
	// ***
	/**
	 * 
	 * @see org.belnofen.stone.soup.xml.XmlElement#toXmlBeautify(boolean)
	 */
	public String toXmlBeautify(boolean omitTransient) {
		return this.rContents.toXmlBeautify(omitTransient);
	}
	// ***
	// *** toXmlBeautify
	// ***
	/**
	 * 
	 * @see org.belnofen.stone.soup.xml.XmlElement#toXmlBeautify(OutputStream, boolean)
	 */
	public void toXmlBeautify(OutputStream out, boolean omitTransient)
		throws IOException {
		this.rContents.toXmlBeautify(out, omitTransient);
	}
	// ***
	// *** toXmlNoBeautify
	// ***
	/**
	 * 
	 * @see org.belnofen.stone.soup.xml.XmlElement#toXmlNoBeautify()
	 */
	public String toXmlNoBeautify() {
		return this.rContents.toXmlNoBeautify();
	}
	// ***
	// *** toXmlNoBeautify
	// ***
	/**
	 * 
	 * @see org.belnofen.stone.soup.xml.XmlElement#toXmlNoBeautify(boolean)
	 */
	public String toXmlNoBeautify(boolean omitTransient) {
		return this.rContents.toXmlNoBeautify(omitTransient);
	}

	/**
	 * Written by a parent element for each child.
	 * 
	 * @see org.belnofen.stone.soup.xml.XmlElement#toXmlNoBeautify(OutputStream, boolean)
	 */
	public void toXmlNoBeautify(OutputStream out, boolean omitTransient)
		throws IOException {
		this.rContents.toXmlNoBeautify(out, omitTransient);
	}

	/**
	 * @see org.belnofen.stone.soup.xray.XRay#notifyOfXRayCreateElement(XRayElementWrapper)
	 */
	public void notifyOfXRayCreateElement(XRayElementWrapper xRayElementWrapper) {
	}

	/**
	 * @see org.belnofen.stone.soup.xray.XRay#notifyOfXRayDeleteElement(XRayElementWrapper)
	 */
	public void notifyOfXRayDeleteElement(XRayElementWrapper xRayElementWrapper) {
	}

}
