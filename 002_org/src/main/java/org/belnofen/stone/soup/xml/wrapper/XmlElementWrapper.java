/*
 * Stands for an element elsewhere in the same tree, addressed by an index path from a root
 * element; it finds that element on first use and passes attribute reads on to it while reporting
 * no children. A wrapper starts either resolved, from an element passed in, or unresolved, holding
 * a path that checkCreated resolves through XmlHelper.getElementByIndexPath. Attribute writes go
 * to the wrapper's own attribute list, and name lookups check that list before the wrapped
 * element. Output is a single elementWrapper processing instruction with the wrapper's own
 * attributes, its name and a path recomputed from root to the wrapped element.
 */
package org.belnofen.stone.soup.xml.wrapper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlHelper;

public class XmlElementWrapper extends XmlElement {

	/**
	 * Wrapped element; stays null until resolution succeeds, and for good if the path matches
	 * nothing.
	 */
	private XmlElement xContents;
	private XmlElement root;
	private int[] indexPath;

	/**
	 * When true, checkCreated skips resolution and uses xContents as it is.
	 */
	private boolean created = false;

	/**
	 * True only while checkCreated resolves the path; the attribute getters return null during
	 * that time.
	 */
	private boolean building = false;

	/**
	 * Unresolved form: indexPath is resolved against root on first access.
	 */
	public XmlElementWrapper(String name, XmlElement root, int[] indexPath) {
		super(name);
		this.root = root;
		this.indexPath = indexPath;

		created = false;

	}

	/**
	 * Resolved form: hold is wrapped directly and its name becomes the wrapper's name.
	 */
	public XmlElementWrapper(XmlElement root, XmlElement hold) {
		super(hold.getName());
		this.root = root;
		xContents = hold;
		created = true;
	}

	public XmlElement getContents() {
		checkCreated();
		return xContents;
	}

	@Override
	public String toXmlBeautify(boolean ignorSystemAttributes) {
		// Beautified output is the compact output plus a newline, with no indentation.
		return toXmlNoBeautify(ignorSystemAttributes) + "\n";
	}

	@Override
	public void toXmlBeautify(OutputStream oStream,
			boolean ignorSystemAttributes) throws IOException {
		toXmlNoBeautify(oStream, ignorSystemAttributes);
	}

	public void toXmlNoBeautify(OutputStream oStream,
			boolean ignorSystemAttributes) throws IOException {
		checkCreated();
		// Writes nothing when the path did not resolve.
		if (root == null || xContents == null) {

			return;
		}

		// The path is recomputed instead of reusing indexPath, so it reflects where the wrapped
		// element sits under root now.
		String path = XmlHelper.getIndexPath(root, xContents);

		oStream.write(("<?elementWrapper").getBytes());

		// Walks the wrapper's own attributes through super, not the wrapped element's ones that
		// the overridden getters would give; with ignorSystemAttributes, names starting with an
		// underscore are skipped.
		for (int loop = 0; loop < super.getAttributeCount(); loop++) {
			String attributeName = super.getAttributeNameByIndex(loop);
			if (attributeName != null
					&& (!ignorSystemAttributes || attributeName.charAt(0) != '_')) {
				String attributeValue = super.getAttributeValueByIndex(loop);
				oStream.write((" " + attributeName + "=\"" + attributeValue + "\"")
						.getBytes());
			}
		}
		oStream.write((" name=\"" + this.getName() + "\" path=\"" + path + "\"?>")
				.getBytes());
	}

	/**
	 * On failure created stays false, so each later call tries the lookup again.
	 */
	private synchronized void checkCreated() {
		if (created) {
			return;
		}

		building = true;
		xContents = XmlHelper.getElementByIndexPath(root, indexPath);
		if (xContents == null) {
			System.out.println("XmlElementWrapper path " + Arrays.toString(indexPath)
					+ " not found.");
			building = false;
			return;
		}

		building = false;
		created = true;
	}

	@Override
	public int getAttributeCount() {
		checkCreated();
		if (xContents == null) {
			return 0;
		}
		return xContents.getAttributeCount();
	}

	@Override
	public String getAttributeNameByIndex(int index) {
		if (building) {
			return null;
		}
		checkCreated();
		if (xContents == null) {
			return null;
		}
		String attributeName = xContents.getAttributeNameByIndex(index);
		return attributeName;
	}

	@Override
	public String getAttributeValueByIndex(int index) {
		if (building) {
			return null;
		}
		checkCreated();
		if (xContents == null) {
			return null;
		}

		String attributeValue = xContents.getAttributeValueByIndex(index);

		return attributeValue;
	}

	@Override
	public String getAttributeValueByName(String name) {
		if (building) {
			return null;
		}
		checkCreated();


		// The wrapper's own attributes take precedence over those of the wrapped element.
		if (super.getAttributeValueByName(name)!=null) {
			return super.getAttributeValueByName(name);
		}
		if (xContents == null) {
			return null;
		}

		String attributeValue = xContents.getAttributeValueByName(name);

		return attributeValue;
	}

	/**
	 * Children of the wrapped element are not exposed, so the wrapper acts as a leaf.
	 */
	@Override
	public XmlElement getElementByIndex(int index) {
		return null;
	}

	@Override
	public XmlElement getElementByName(String name) {
		return null;
	}

	@Override
	public int getElementCount() {
		return 0;
	}

	@Override
	public Vector getElements() {
		return new Vector();
	}

	public void setCreated(boolean created) {
		this.created = created;
	}

	@Override
	public void addAttribute(String name, String value) {
		// The attribute is stored on the wrapper, not on the wrapped element, and shadows it in
		// getAttributeValueByName.
		checkCreated();
		super.addAttribute(name, value);
	}

	@Override
	public void setAttributeValue(String name, String value) {
		checkCreated();
		super.setAttributeValue(name, value);
	}

}
