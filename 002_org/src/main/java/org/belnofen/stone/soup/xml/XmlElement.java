package org.belnofen.stone.soup.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import org.belnofen.stone.soup.stringhelper.StringGenerator;

/**
 * An XML element: a name, attributes in the order they were added, and one ordered list of data
 * items holding both the child elements and the text values. getElementCount, getData,
 * getElementByIndex and getValue(int) all index that one list; dataTypeFor tells which kind an item
 * is. Attributes whose name starts with '_' are system attributes (e.g. _src, set by the parser),
 * which the writers leave out when asked to.
 * Text is kept as read and written as kept (the parser does not decode entities, so the writers
 * do not encode them); only a text holding '<' is written as a CDATA section.
 */
public class XmlElement
{
	/** A line number that is not known. */
	public static final int UNKNOWN = -1;
	/** dataTypeFor: the item is a text value. */
	public static final int VALUE = 0;
	/** dataTypeFor: the item is a child element. */
	public static final int ELEMENT = 1;

	private static final String ENCODING = "UTF-8";

	private String name;
	private Vector attributeNames = new Vector();
	private Vector attributeValues = new Vector();
	private Vector data = new Vector();
	private int startLineNo = UNKNOWN;
	private int endLineNo = UNKNOWN;
	private int level = 0;
	private TagTokens tagTokens = TagTokens.STANDARD_TAGS;
	private boolean compilerDirective = false;

	/**
	 * Fields are set directly: subclasses such as XRayElement delegate their setters to state that
	 * does not exist yet while this constructor runs.
	 */
	public XmlElement(String name)
	{
		this.name = name;
	}

	public XmlElement(String name, String value)
	{
		this.name = name;
		if( value != null )
		{
			data.addElement( value );
		}
	}

	// ---------------------------------------------------------------- name, lines, level, tokens

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getStartLineNo()
	{
		return startLineNo;
	}

	public void setStartLineNo(int startLineNo)
	{
		this.startLineNo = startLineNo;
	}

	public int getEndLineNo()
	{
		return endLineNo;
	}

	public void setEndLineNo(int endLineNo)
	{
		this.endLineNo = endLineNo;
	}

	/**
	 * @return The depth of this element below the element it was first added to the tree of (0 for
	 *         a root)
	 */
	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public TagTokens getTagTokens()
	{
		return tagTokens;
	}

	public void setTagTokens(TagTokens tagTokens)
	{
		this.tagTokens = tagTokens;
	}

	public boolean isCompilerDirective()
	{
		return compilerDirective;
	}

	public void setCompilerDirective(boolean compilerDirective)
	{
		this.compilerDirective = compilerDirective;
	}

	// ---------------------------------------------------------------- attributes

	/**
	 * Adds the attribute at the end. A name already present has its value replaced in place.
	 */
	public void addAttribute(String name, String value)
	{
		int index = attributeNames.indexOf( name );
		if( index != -1 )
		{
			attributeValues.setElementAt( value, index );
			return;
		}
		attributeNames.addElement( name );
		attributeValues.addElement( value );
	}

	/**
	 * Adds the attribute, or replaces its value where it is already present.
	 */
	public void setAttributeValue(String name, String value)
	{
		addAttribute( name, value );
	}

	public void removeAttribute(String name)
	{
		int index = attributeNames.indexOf( name );
		if( index != -1 )
		{
			attributeNames.removeElementAt( index );
			attributeValues.removeElementAt( index );
		}
	}

	/**
	 * @return The value, or null when there is no such attribute
	 */
	public String getAttributeValueByName(String name)
	{
		int index = attributeNames.indexOf( name );
		if( index == -1 )
		{
			return null;
		}
		return (String) attributeValues.elementAt( index );
	}

	public int getAttributeCount()
	{
		return attributeNames.size();
	}

	/**
	 * @return The name, or null when the index is out of range
	 */
	public String getAttributeNameByIndex(int index)
	{
		if( index < 0 || index >= attributeNames.size() )
		{
			return null;
		}
		return (String) attributeNames.elementAt( index );
	}

	/**
	 * @return The value, or null when the index is out of range
	 */
	public String getAttributeValueByIndex(int index)
	{
		if( index < 0 || index >= attributeValues.size() )
		{
			return null;
		}
		return (String) attributeValues.elementAt( index );
	}

	/**
	 * @return true when the attribute is present and its value is "true" (in any case)
	 */
	public boolean attributeIsTrue(String name)
	{
		return "true".equalsIgnoreCase( getAttributeValueByName( name ) );
	}

	// ---------------------------------------------------------------- data items

	/**
	 * @return The number of data items: child elements and text values together
	 */
	public int getElementCount()
	{
		return data.size();
	}

	/**
	 * @return A String or an XmlElement, or null when the index is out of range
	 */
	public Object getData(int index)
	{
		if( index < 0 || index >= data.size() )
		{
			return null;
		}
		return data.elementAt( index );
	}

	/**
	 * @return VALUE for a text item, ELEMENT for a child element
	 */
	public int dataTypeFor(int index)
	{
		if( getData( index ) instanceof XmlElement )
		{
			return ELEMENT;
		}
		return VALUE;
	}

	public void setData(int index, Object item)
	{
		if( item instanceof XmlElement )
		{
			adopt( (XmlElement) item );
		}
		data.setElementAt( item, index );
	}

	/**
	 * Appends a String or an XmlElement as it is: an element keeps its level, so an element of
	 * another tree can be listed here (e.g. the matches of XmlPathSearch.findElements).
	 */
	public void addDataItem(Object item)
	{
		if( item instanceof XmlElement )
		{
			data.addElement( item );
		}
		else if( item != null )
		{
			data.addElement( item.toString() );
		}
	}

	public void addDataItem(String value)
	{
		addValue( value );
	}

	/**
	 * Appends each item of the vector (Strings and XmlElements) in order.
	 */
	public void addData(Vector items)
	{
		if( items == null )
		{
			return;
		}
		for( int loop = 0; loop < items.size(); loop++ )
		{
			addDataItem( items.elementAt( loop ) );
		}
	}

	public void removeData(int index)
	{
		data.removeElementAt( index );
	}

	public void removeData(Object item)
	{
		removeItem( item );
	}

	/**
	 * Removes the item itself (by identity, so an equal text or element elsewhere stays).
	 */
	private void removeItem(Object item)
	{
		int index = indexOfItem( item );
		if( index != -1 )
		{
			data.removeElementAt( index );
		}
	}

	/**
	 * @return The index of the item itself (by identity) in the data list, or -1
	 */
	private int indexOfItem(Object item)
	{
		for( int loop = 0; loop < data.size(); loop++ )
		{
			if( data.elementAt( loop ) == item )
			{
				return loop;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- text values

	/**
	 * Appends a text item.
	 */
	public void addValue(String value)
	{
		if( value != null )
		{
			data.addElement( value );
		}
	}

	/**
	 * @return All text items joined, or "" when there is none
	 */
	public String getValue()
	{
		StringBuffer buffer = new StringBuffer();
		for( int loop = 0; loop < data.size(); loop++ )
		{
			Object item = data.elementAt( loop );
			if( item instanceof String )
			{
				buffer.append( (String) item );
			}
		}
		return buffer.toString();
	}

	/**
	 * @return The text item at that index of the data list, or null when it is an element
	 */
	public String getValue(int index)
	{
		Object item = getData( index );
		if( item instanceof String )
		{
			return (String) item;
		}
		return null;
	}

	/**
	 * @return The number of text items
	 */
	public int getValueSize()
	{
		int count = 0;
		for( int loop = 0; loop < data.size(); loop++ )
		{
			if( data.elementAt( loop ) instanceof String )
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * Replaces all text items by this one, placed where the first text item was (or at the end).
	 */
	public void setValue(String value)
	{
		int first = -1;
		for( int loop = data.size() - 1; loop >= 0; loop-- )
		{
			if( data.elementAt( loop ) instanceof String )
			{
				data.removeElementAt( loop );
				first = loop;
			}
		}
		if( value == null )
		{
			return;
		}
		if( first == -1 )
		{
			data.addElement( value );
		}
		else
		{
			data.insertElementAt( value, first );
		}
	}

	/**
	 * Replaces the text item at that index of the data list; where the index
	 * holds no text item, the text is put in at that index (or at the end).
	 * @return false when the value is null
	 */
	public boolean setValue(String value, int index)
	{
		if( value == null )
		{
			return false;
		}
		if( getData( index ) instanceof String )
		{
			data.setElementAt( value, index );
		}
		else
		{
			data.insertElementAt( value, Math.max( 0, Math.min( index, data.size() ) ) );
		}
		return true;
	}

	// ---------------------------------------------------------------- child elements

	/**
	 * Adds a new empty child element at the end.
	 * @return The new child
	 */
	public XmlElement addChild(String name)
	{
		XmlElement child = new XmlElement( name );
		addChild( child );
		return child;
	}

	/**
	 * Adds a new child element holding the text value.
	 * @return The new child
	 */
	public XmlElement addChild(String name, String value)
	{
		XmlElement child = new XmlElement( name, value );
		addChild( child );
		return child;
	}

	public void addChild(XmlElement child)
	{
		adopt( child );
		data.addElement( child );
	}

	/**
	 * Inserts the child at that index of the data list (at the end when the index is past it).
	 */
	public void insertChild(XmlElement child, int index)
	{
		adopt( child );
		if( index < 0 )
		{
			index = 0;
		}
		if( index >= data.size() )
		{
			data.addElement( child );
		}
		else
		{
			data.insertElementAt( child, index );
		}
	}

	public void removeChild(XmlElement child)
	{
		removeItem( child );
	}

	/**
	 * Sets the level of the child and its descendants below this element. Only plain fields are
	 * touched, so subclasses are not notified.
	 */
	private void adopt(XmlElement child)
	{
		child.shiftLevel( level + 1 );
	}

	private void shiftLevel(int newLevel)
	{
		level = newLevel;
		for( int loop = 0; loop < data.size(); loop++ )
		{
			Object item = data.elementAt( loop );
			if( item instanceof XmlElement && item != this )
			{
				((XmlElement) item).shiftLevel( newLevel + 1 );
			}
		}
	}

	/**
	 * @return The child element at that index of the data list, or null when it is a text item
	 */
	public XmlElement getElementByIndex(int index)
	{
		Object item = getData( index );
		if( item instanceof XmlElement )
		{
			return (XmlElement) item;
		}
		return null;
	}

	/**
	 * @return The first child element with that name, or null
	 */
	public XmlElement getElementByName(String name)
	{
		for( int loop = 0; loop < data.size(); loop++ )
		{
			Object item = data.elementAt( loop );
			if( item instanceof XmlElement && name.equals( ((XmlElement) item).getName() ) )
			{
				return (XmlElement) item;
			}
		}
		return null;
	}

	/**
	 * @return All child elements with that name, in order
	 */
	public Vector getElementsByName(String name)
	{
		Vector result = new Vector();
		for( int loop = 0; loop < data.size(); loop++ )
		{
			Object item = data.elementAt( loop );
			if( item instanceof XmlElement && name.equals( ((XmlElement) item).getName() ) )
			{
				result.addElement( item );
			}
		}
		return result;
	}

	/**
	 * @return All child elements, in order (text items left out)
	 */
	public Vector getElements()
	{
		Vector result = new Vector();
		for( int loop = 0; loop < data.size(); loop++ )
		{
			Object item = data.elementAt( loop );
			if( item instanceof XmlElement )
			{
				result.addElement( item );
			}
		}
		return result;
	}

	/**
	 * @return The index of the child in the data list, or -1
	 */
	public int getElementIndex(XmlElement child)
	{
		return indexOfItem( child );
	}

	public boolean hasChild(String name)
	{
		return getElementByName( name ) != null;
	}

	// ---------------------------------------------------------------- writing

	/**
	 * @return The element as XML on one line, with all attributes
	 */
	public String toXml()
	{
		return toXml( false );
	}

	/**
	 * @param ignoreSystemAttributes Leave out the attributes whose name starts with '_'
	 * @return The element as XML on one line
	 */
	public String toXml(boolean ignoreSystemAttributes)
	{
		return toXmlNoBeautify( ignoreSystemAttributes );
	}

	/**
	 * @param ignoreSystemAttributes Leave out the attributes whose name starts with '_'
	 * @param direct true writes the element on one line, false indented over several lines
	 */
	public String toXml(boolean ignoreSystemAttributes, boolean direct)
	{
		if( direct )
		{
			return toXmlNoBeautify( ignoreSystemAttributes );
		}
		return toXmlBeautify( ignoreSystemAttributes );
	}

	public String toXmlNoBeautify()
	{
		return toXmlNoBeautify( false );
	}

	public String toXmlNoBeautify(boolean ignoreSystemAttributes)
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try
		{
			toXmlNoBeautify( buffer, ignoreSystemAttributes );
			return buffer.toString( ENCODING );
		}
		catch( IOException e )
		{
			return buffer.toString();
		}
	}

	/**
	 * Writes the element on one line. Children write themselves through the same method, so a
	 * subclass (e.g. XmlElementWrapper) can write itself in its own form.
	 */
	public void toXmlNoBeautify(OutputStream out, boolean ignoreSystemAttributes) throws IOException
	{
		writeStartTag( out, ignoreSystemAttributes );
		if( data.size() == 0 )
		{
			write( out, tagTokens.getCloseEmptyTag() );
			return;
		}
		write( out, tagTokens.getCloseTag() );
		for( int loop = 0; loop < data.size(); loop++ )
		{
			Object item = data.elementAt( loop );
			if( item instanceof XmlElement )
			{
				((XmlElement) item).toXmlNoBeautify( out, ignoreSystemAttributes );
			}
			else
			{
				write( out, text( (String) item ) );
			}
		}
		writeEndTag( out );
	}

	public String toXmlBeautify()
	{
		return toXmlBeautify( false );
	}

	public String toXmlBeautify(boolean ignoreSystemAttributes)
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try
		{
			toXmlBeautify( buffer, ignoreSystemAttributes );
			return buffer.toString( ENCODING );
		}
		catch( IOException e )
		{
			return buffer.toString();
		}
	}

	/**
	 * Writes the element indented by its level, one line per tag and text item. An element that
	 * holds only text is kept on one line.
	 */
	public void toXmlBeautify(OutputStream out, boolean ignoreSystemAttributes) throws IOException
	{
		String indent = StringGenerator.generatePad( getLevel(), '\t' );
		write( out, indent );
		writeStartTag( out, ignoreSystemAttributes );
		if( data.size() == 0 )
		{
			write( out, tagTokens.getCloseEmptyTag() + "\n" );
			return;
		}
		write( out, tagTokens.getCloseTag() );
		if( !holdsElements() )
		{
			for( int loop = 0; loop < data.size(); loop++ )
			{
				write( out, text( (String) data.elementAt( loop ) ) );
			}
			writeEndTag( out );
			write( out, "\n" );
			return;
		}
		write( out, "\n" );
		for( int loop = 0; loop < data.size(); loop++ )
		{
			Object item = data.elementAt( loop );
			if( item instanceof XmlElement )
			{
				((XmlElement) item).toXmlBeautify( out, ignoreSystemAttributes );
			}
			else
			{
				write( out, indent + "\t" + text( (String) item ) + "\n" );
			}
		}
		write( out, indent );
		writeEndTag( out );
		write( out, "\n" );
	}

	private boolean holdsElements()
	{
		for( int loop = 0; loop < data.size(); loop++ )
		{
			if( data.elementAt( loop ) instanceof XmlElement )
			{
				return true;
			}
		}
		return false;
	}

	private void writeStartTag(OutputStream out, boolean ignoreSystemAttributes) throws IOException
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( tagTokens.getStartTag() );
		buffer.append( name );
		for( int loop = 0; loop < attributeNames.size(); loop++ )
		{
			String attributeName = (String) attributeNames.elementAt( loop );
			if( ignoreSystemAttributes && attributeName.startsWith( "_" ) )
			{
				continue;
			}
			buffer.append( " " + attributeName + "=\"" + attributeValues.elementAt( loop ) + "\"" );
		}
		write( out, buffer.toString() );
	}

	private void writeEndTag(OutputStream out) throws IOException
	{
		write( out, tagTokens.getEndTag() + name + tagTokens.getCloseTag() );
	}

	/**
	 * A text holding a start tag character is written as a CDATA section, which the parser reads
	 * back as the same text.
	 */
	private String text(String value)
	{
		if( value.indexOf( tagTokens.getStartTagChar() ) != -1 && value.indexOf( "]]>" ) == -1 )
		{
			return "<![CDATA[" + value + "]]>";
		}
		return value;
	}

	private static void write(OutputStream out, String text) throws IOException
	{
		out.write( text.getBytes( ENCODING ) );
	}

	public String toString()
	{
		return toXml();
	}
}
