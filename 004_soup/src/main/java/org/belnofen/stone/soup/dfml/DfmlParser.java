package org.belnofen.stone.soup.dfml;

import java.util.Stack;

import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Reads the text of a .dfml document into the tree the DfmlCompiler takes.
 * 
 * Only the DFML: tags become elements. All other text, markup included, is kept exactly as it
 * is, as text items of the element that holds it. Attribute names are upper-cased, so
 * FROM= and from= are the same. The root element is named DFML.
 */
public class DfmlParser implements DfmlTags
{
	private DfmlParser()
	{
	}

	/**
	 * Parse a .dfml document
	 * @param source the text of the document
	 * @return the root element
	 * @throws DfmlCompileException with the line number of a DFML tag that is not closed, or of
	 * a close tag that does not match
	 */
	public static XmlElement parse(String source) throws DfmlCompileException
	{
		XmlElement root = new XmlElement("DFML");
		XmlElement current = root;
		Stack open = new Stack();
		StringBuffer text = new StringBuffer();
		int lineNo = 1;
		int pos = 0;

		root.setStartLineNo(lineNo);
		while (pos < source.length())
		{
			boolean closeTag = source.regionMatches(true, pos, "</" + DFML, 0, DFML.length() + 2);
			if (!closeTag && !source.regionMatches(true, pos, "<" + DFML, 0, DFML.length() + 1))
			{
				if (source.charAt(pos) == '\n')
				{
					lineNo++;
				}
				text.append(source.charAt(pos));
				pos++;
				continue;
			}

			int end = tagEnd(source, pos);
			if (end < 0)
			{
				throw new DfmlCompileException(DfmlCompileException.TAG_CODE, lineNo);
			}
			if (text.length() > 0)
			{
				current.addValue(text.toString());
				text = new StringBuffer();
			}
			String tag = source.substring(pos + (closeTag ? 2 : 1), end).trim();
			int tagLineNo = lineNo;
			for (int loop = pos; loop < end; loop++)
			{
				if (source.charAt(loop) == '\n')
				{
					lineNo++;
				}
			}
			pos = end + 1;

			if (closeTag)
			{
				if (current == root || !tag.equalsIgnoreCase(current.getName()))
				{
					throw new DfmlCompileException(DfmlCompileException.TAG_CODE, tagLineNo);
				}
				current.setEndLineNo(tagLineNo);
				current = (XmlElement) open.pop();
				continue;
			}

			boolean empty = tag.endsWith("/");
			if (empty)
			{
				tag = tag.substring(0, tag.length() - 1);
			}
			int nameEnd = 0;
			while (nameEnd < tag.length() && !Character.isWhitespace(tag.charAt(nameEnd)))
			{
				nameEnd++;
			}
			XmlElement element = new XmlElement(tag.substring(0, nameEnd));
			element.setStartLineNo(tagLineNo);
			addAttributes(element, tag.substring(nameEnd), tagLineNo);
			current.addChild(element);
			if (empty)
			{
				element.setEndLineNo(tagLineNo);
			}
			else
			{
				open.push(current);
				current = element;
			}
		}

		if (current != root)
		{
			throw new DfmlCompileException(DfmlCompileException.TAG_CODE, current.getStartLineNo());
		}
		if (text.length() > 0)
		{
			root.addValue(text.toString());
		}
		root.setEndLineNo(lineNo);
		return root;
	}

	/**
	 * The position of the > that ends the tag starting at pos, skipping quoted values, or -1.
	 */
	private static int tagEnd(String source, int pos)
	{
		char quote = 0;
		for (int loop = pos; loop < source.length(); loop++)
		{
			char c = source.charAt(loop);
			if (quote != 0)
			{
				if (c == quote)
				{
					quote = 0;
				}
			}
			else if (c == '"' || c == '\'')
			{
				quote = c;
			}
			else if (c == '>')
			{
				return loop;
			}
		}
		return -1;
	}

	/**
	 * Add the name="value" pairs of a tag; values may be in double or single quotes.
	 */
	private static void addAttributes(XmlElement element, String attributes, int lineNo) throws DfmlCompileException
	{
		int pos = 0;
		while (true)
		{
			while (pos < attributes.length() && Character.isWhitespace(attributes.charAt(pos)))
			{
				pos++;
			}
			if (pos >= attributes.length())
			{
				return;
			}
			int equals = attributes.indexOf('=', pos);
			if (equals < 0)
			{
				throw new DfmlCompileException(DfmlCompileException.TAG_CODE, lineNo);
			}
			String name = attributes.substring(pos, equals).trim().toUpperCase();
			pos = equals + 1;
			while (pos < attributes.length() && Character.isWhitespace(attributes.charAt(pos)))
			{
				pos++;
			}
			if (pos >= attributes.length() || (attributes.charAt(pos) != '"' && attributes.charAt(pos) != '\''))
			{
				throw new DfmlCompileException(DfmlCompileException.TAG_CODE, lineNo);
			}
			int close = attributes.indexOf(attributes.charAt(pos), pos + 1);
			if (close < 0)
			{
				throw new DfmlCompileException(DfmlCompileException.TAG_CODE, lineNo);
			}
			element.addAttribute(name, attributes.substring(pos + 1, close));
			pos = close + 1;
		}
	}
}
