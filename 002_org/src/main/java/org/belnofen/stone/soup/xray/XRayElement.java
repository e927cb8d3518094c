package org.belnofen.stone.soup.xray;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.xml.TagTokens;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlTraverser;
import org.belnofen.stone.soup.xml.wrapper.XmlElementWrapper;

/**
 * Wraps an XmlElement and reports every change made through it to an XRayController. All element
 * state lives in rContents; the superclass only receives the name at construction. Methods that
 * change the element check the read only flag first and quietly do nothing when it is set,
 * returning null or false where a value is expected.
 */
public class XRayElement extends XmlElement implements XRay {

	// ------------------------------------------------------------------------
	// Private instance variables
	// ------------------------------------------------------------------------

	private boolean				isTransient	= false;
	private boolean				isReadOnly	= false;
	private XmlElement			rContents;
	private XRayController	controller;

	// ***
	// *** addAttribute
	// ***
	/**
	 * Adds an attribute to the wrapped element and notifies the controller.
	 * Attributes whose name starts with '_' may be added even when read only.
	 */
	public void addAttribute(String key, String value) {
		// isReadOnly is tested first, so charAt(0) runs only on a read only element. There an
		// empty key throws StringIndexOutOfBoundsException and a null key throws
		// NullPointerException.
		if (this.isReadOnly() && key.charAt(0) != '_') {
			return;
		}
		this.rContents.addAttribute(key, value);
		// The controller is told after the attribute is in place, so it can read the new value
		// back from this element.
		this.notifyOfXRayCreateAttribute(new KeyValuePair(key, value));
	}

	// ------------------------------------------------------------------------
	// Constructor method
	// ------------------------------------------------------------------------

	// ***
	// *** Constructor method
	// ***
	public XRayElement(XmlElement rContents, XRayController controller) {
		// A null rContents fails here with a NullPointerException before any field is set.
		super(rContents.getName());
		// Rewrapping is only reported on standard output; the element is still built around the
		// given contents.
		if (rContents instanceof XRayElement
				|| rContents instanceof XRayElementWrapper) {
			System.out.println("ERROR: Should not rewrap XRay element.");
		}
		this.controller = controller;
		this.rContents = rContents;
	}

	// ------------------------------------------------------------------------
	// Public instance methods
	// ------------------------------------------------------------------------

	// ***
	// *** addChild
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#addChild(String)
	 */
	public XmlElement addChild(String name) {
		if (this.isReadOnly()) {
			return null;
		}
		// The new child shares this element's controller, so later changes made through the child
		// reach the same controller.
		XRayElement result =
			new XRayElement(new XmlElement(name), this.controller);
		// The wrapped element stores the XRayElement rather than the plain element, so children
		// read back through getElements are XRay elements.
		this.rContents.addChild(result);
		this.notifyOfXRayCreateElement(result);
		return result;
	}

	// ***
	// *** addChild
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#addChild(String, String)
	 */
	public XmlElement addChild(String name, String value) {
		if (this.isReadOnly()) {
			return null;
		}
		XRayElement result =
			new XRayElement(new XmlElement(name, value), this.controller);
		this.rContents.addChild(result);
		this.notifyOfXRayCreateElement(result);
		return result;
	}

	// ***
	// *** addChild
	// ***
	public void addChild(XmlElement element) {
		if (this.isReadOnly()) {
			return;
		}
		// This always notifies. Use addChild(element, false) to add a child without telling the
		// controller.
		this.addChild(element, true);
	}

	// ***
	// *** addChild
	// ***
	/**
	 * Add an XML child element.
	 * If necessary, the child will be given the XRAY treatment
	 * 
	 * @param element The child element to add
	 * @param notify Whether the controller is notified of the new child
	 * @return The added child, or null if this element is read only
	 */
	public XmlElement addChild(XmlElement element, boolean notify) {
		if (this.isReadOnly()) {
			return null;
		}
		XmlElement result = null;
		// The order of these checks matters. XRayElementWrapper is also an XmlElementWrapper, and
		// XRayElement is also an XmlElement, so testing the general types first would wrap an XRay
		// child a second time.
		if (element instanceof XRayElement) {
			result = (XRayElement) element;
			this.rContents.addChild(result);
			if (notify) {
				this.notifyOfXRayCreateElement((XRayElement) result);
			}
		}
		else if (element instanceof XRayElementWrapper) {
			result = (XRayElementWrapper) element;
			this.rContents.addChild(result);
			if (notify) {
				this.notifyOfXRayCreateElement((XRayElementWrapper) result);
			}
		}
		else if (element instanceof XmlElementWrapper) {
			result =
				XRayWrapper.wrapWrapper(
					(XmlElementWrapper) element,
					this.controller,
					false);
			this.rContents.addChild(result);
			if (notify) {
				this.notifyOfXRayCreateElement((XRayElementWrapper) result);
			}
		}
		else {
			// Descendants are rewrapped with notify false. With notify true, the controller hears
			// only of this one new child, not of each element below it.
			result = XRayWrapper.wrap(element, this.controller, false);
			this.rContents.addChild(result);
			if (notify) {
				this.notifyOfXRayCreateElement((XRayElement) result);
			}
		}
		return result;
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
		if (this.isReadOnly()) {
			return;
		}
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
		if (this.isReadOnly()) {
			return;
		}
		this.rContents.addDataItem(value);
	}

	// ***
	// *** addValue
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#addValue(String)
	 */
	public void addValue(String value) {
		if (this.isReadOnly()) {
			return;
		}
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
	 * Returns the number of attributes of the wrapped element.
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
		if (this.isReadOnly()) {
			return;
		}
		XRayElement c = null;
		// This uses the same type order as addChild(XmlElement, boolean), but the controller is
		// always notified.
		if (child instanceof XRayElement) {
			c = (XRayElement) child;
			this.rContents.insertChild(c, index);
			this.notifyOfXRayCreateElement(c);
		}
		else if (child instanceof XRayElementWrapper) {
			XRayElementWrapper cw = (XRayElementWrapper) child;
			this.rContents.insertChild(cw, index);
			this.notifyOfXRayCreateElement(cw);
		}
		else if (child instanceof XmlElementWrapper) {
			XRayElementWrapper cw =
				XRayWrapper.wrapWrapper(
					(XmlElementWrapper) child,
					controller,
					false);
			this.rContents.insertChild(cw, index);
			this.notifyOfXRayCreateElement(cw);
		}
		else {
			c = XRayWrapper.wrap(child, controller, false);
			this.rContents.insertChild(c, index);
			this.notifyOfXRayCreateElement(c);
		}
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
		if (this.isReadOnly() && name.charAt(0) != '_') {
			return;
		}
		String value = this.getAttributeValueByName(name);
		this.rContents.removeAttribute(name);
		if (value != null) {
			this.notifyOfXRayDeleteAttribute(new KeyValuePair(name, value));
		}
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
		this.removeChild(element, true);
	}

	// ***
	// *** removeChild
	// ***
	/**
	 * Remove a child element from this XML element
	 * 
	 * @param element The child element to remove
	 * @param notify Whether the controller is notified of the removal
	 */
	public void removeChild(XmlElement element, boolean notify) {
		if (this.isReadOnly()) {
			return;
		}
		this.rContents.removeChild(element);
		// Only XRayElement and XRayElementWrapper children are reported. Removing a plain
		// element sends nothing, even with notify true.
		if (notify && element instanceof XRayElement) {
			this.notifyOfXRayDeleteElement((XRayElement) element);
		}
		else if (notify && element instanceof XRayElementWrapper) {
			this.notifyOfXRayDeleteElement((XRayElementWrapper) element);
		}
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
		if (this.isReadOnly()) {
			return;
		}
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
		if (this.isReadOnly()) {
			return;
		}
		this.rContents.removeData(data);
	}

	// ***
	// *** setAttributeValue
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#setAttributeValue(String, String)
	 */

	public void setAttributeValue(String key, String value) {
		// The same rule applies as in addAttribute: while read only, only keys starting with
		// '_' may be set, and an empty key throws here.
		if (this.isReadOnly() && key.charAt(0) != '_') {
			return;
		}
		String curVal = this.getAttributeValueByName(key);
		// Setting the current value again changes nothing and sends no notification. A null value
		// replacing an existing one still counts as an update.
		if (curVal != null && curVal.equals(value)) {
			return;
		}
		// A missing attribute is created through addAttribute, so the controller receives a
		// create event rather than an update.
		if (curVal == null) {
			this.addAttribute(key, value);
		}
		else {
			this.rContents.setAttributeValue(key, value);
			this.notifyOfXRayUpdateAttribute(new KeyValuePair(key, value));
		}
	}

	// ***
	// *** setCompilerDirective
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#setCompilerDirective(boolean)
	 */
	public void setCompilerDirective(boolean compilerDirective) {
		if (this.isReadOnly()) {
			return;
		}
		this.rContents.setCompilerDirective(compilerDirective);
	}

	// ***
	// *** setData
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#setData(int, Object)
	 */
	public void setData(int offset, Object data) {
		if (this.isReadOnly()) {
			return;
		}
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
		if (this.isReadOnly()) {
			return;
		}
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
		if (this.isReadOnly()) {
			return false;
		}
		// The controller is told after the wrapped element changes, and only when setValue
		// succeeds, so it sees the new value.
		boolean stored = this.rContents.setValue(value, index);
		if (stored) {
			this.notifyOfXRayUpdateElement();
		}
		return stored;
	}

	// ***
	// *** toXML
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#toXml()
	 */
	public String toXml() {
		// A transient element produces no output at all, whatever omitTransient says. The flag is
		// only passed on when this element is not transient. The same holds for every toXml and
		// toXmlBeautify variant below.
		if (this.isTransient()) {
			return "";
		}
		return this.rContents.toXml();
	}
	// ***
	// *** toXML
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#toXml(boolean)
	 */
	public String toXml(boolean omitTransient) {
		if (this.isTransient()) {
			return "";
		}
		return this.rContents.toXml(omitTransient);
	}
	// ***
	// *** toXml
	// ***
	/**
	 * @see org.belnofen.stone.soup.xml.XmlElement#toXml(boolean, boolean)
	 */
	public String toXml(boolean omitTransient, boolean direct) {
		if (this.isTransient()) {
			return "";
		}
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
		if (this.isTransient()) {
			return "";
		}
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
		if (this.isTransient()) {
			return "";
		}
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
		if (this.isTransient()) {
			// A transient element writes nothing to the stream.
			return;
		}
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
		if (this.isTransient()) {
			return "";
		}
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
		if (this.isTransient()) {
			return "";
		}
		return this.rContents.toXmlNoBeautify(omitTransient);
	}

	/**
	 * Written by a parent element for each child.
	 * 
	 * @see org.belnofen.stone.soup.xml.XmlElement#toXmlNoBeautify(OutputStream, boolean)
	 */
	public void toXmlNoBeautify(OutputStream out, boolean omitTransient)
		throws IOException {
		if (this.isTransient()) {
			return;
		}
		this.rContents.toXmlNoBeautify(out, omitTransient);
	}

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
		this.controller.xRayAttributeCreated(this, pair);
	}

	// ***
	// *** notifyOfXRayCreateElement
	// ***
	public void notifyOfXRayCreateElement(XRayElement element) {
		this.controller.xRayElementCreated(this, element);
	}

	// ***
	// *** notifyOfXRayCreateElement
	// ***
	public void notifyOfXRayCreateElement(XRayElementWrapper element) {
		this.controller.xRayElementWrapperCreated(this, element);
	}

	// ***
	// *** notifyOfXRayDeleteAttribute
	// ***
	public void notifyOfXRayDeleteAttribute(KeyValuePair pair) {
		this.controller.xRayAttributeDeleted(this, pair);
	}

	// ***
	// *** notifyOfXRayDeleteElement
	// ***
	public void notifyOfXRayDeleteElement(XRayElement element) {
		this.controller.xRayElementDeleted(this, element);
	}

	// ***
	// *** notifyOfXRayDeleteElement
	// ***
	public void notifyOfXRayDeleteElement(XRayElementWrapper element) {
		this.controller.xRayElementWrapperDeleted(this, element);
	}

	// ***
	// *** notifyOfXRayUpdateAttribute
	// ***
	public void notifyOfXRayUpdateAttribute(KeyValuePair pair) {
		this.controller.xRayAttributeUpdated(this, pair);
	}

	// ***
	// *** notifyOfXRayUpdateElement
	// ***
	public void notifyOfXRayUpdateElement() {
		this.controller.xRayElementUpdated(this);
	}

	// ***
	// *** setXRayController
	// ***
	/**
	 * @see org.belnofen.stone.soup.xray.XRay#setXRayController(XRayController)
	 */
	public void setXRayController(XRayController controller) {
		// This replaces the controller of this element only. Children created earlier keep the
		// controller they were given.
		this.controller = controller;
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

	/**
	 * @return Whether this element is left out of the XML output
	 */
	public boolean isTransient() {
		return isTransient;
	}

	/**
	 * @return Whether this element rejects modifications
	 */
	public boolean isReadOnly() {
		return isReadOnly;
	}

	/**
	 * Sets the transient flag on this element and all its descendants.
	 * 
	 * @param isTransient The new transient flag
	 */
	public void setTransient(boolean isTransient) {
		this.isTransient = isTransient;
		XmlTraverser traverser = new XmlTraverser(this);
		while (traverser.hasMoreElements()) {
			// A wrapper or a plain element below it holds no flag and is passed over; the
			// traverser still reaches the XRay elements beneath it.
			XmlElement next = traverser.nextElement();
			// The traverser can return this element itself. Calling setTransient on it again would
			// recurse without end.
			if (next == this || !(next instanceof XRayElement)) {
				continue;
			}
			((XRayElement) next).setTransient(isTransient);
		}
	}

	/**
	 * Sets the read only flag on this element and all its descendants.
	 * 
	 * @param isReadOnly The new read only flag
	 */
	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
		XmlTraverser traverser = new XmlTraverser(this);
		while (traverser.hasMoreElements()) {
			// A wrapper or a plain element below it holds no flag and is passed over; the
			// traverser still reaches the XRay elements beneath it.
			XmlElement next = traverser.nextElement();
			// The traverser can return this element itself. Calling setReadOnly on it again would
			// recurse without end.
			if (next == this || !(next instanceof XRayElement)) {
				continue;
			}
			((XRayElement) next).setReadOnly(isReadOnly);
		}
	}

}
