/*
 * Turns elementWrapper directives met during parsing into an XmlElementWrapper child of the target
 * element. The directive's slash-separated path attribute becomes an integer index path, its
 * underscore-prefixed attributes are copied onto the wrapper, and the wrapper is left unresolved
 * so the path is looked up against root on first access.
 */
package org.belnofen.stone.soup.xml.wrapper;

import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.XmlParseException;
import org.belnofen.stone.soup.xml.XmlProcessor;

public class XmlElementWrapperProcessor implements XmlProcessor {

	@Override
	public boolean process(XmlElement root, XmlElement directive,
			XmlElement target, int lineNo, String fileName)
			throws XmlParseException {
		if (directive.getName().equals("elementWrapper")) {

			// A path of "0/2" gives indexPath {0, 2}; a non-numeric field makes Integer.parseInt
			// throw NumberFormatException.
			String[] path = StringArrayHelper.parseFields(directive
					.getAttributeValueByName("path"), '/');
			int[] indexPath = new int[path.length];
			for (int loop = 0; loop < path.length; loop++) {
				indexPath[loop] = Integer.parseInt(path[loop]);
			}

			// Create the wrapper and add it to the target
			XmlElementWrapper wrapper = new XmlElementWrapper(directive
					.getAttributeValueByName("name"), root, indexPath);
			// Marked as resolved so that addAttribute below does not look up the path yet.
			wrapper.setCreated(true);

			// System Attributes of the directive are not the same as any under
			// the wrapper
			// so add them.
			for (int loop = 0; loop < directive.getAttributeCount(); loop++) {
				String name = directive.getAttributeNameByIndex(loop);
				if (name.charAt(0) == '_') {
					String value = directive.getAttributeValueByIndex(loop);
					if (!name.equals("name") && !name.equals("path")) {
						wrapper.addAttribute(name, value);
					}
				}
			}

			// Turns lazy lookup back on, so the wrapper resolves its path against root when first
			// used.
			wrapper.setCreated(false);

			target.addChild(wrapper);

			return true;
		}
		return false;
	}

}
