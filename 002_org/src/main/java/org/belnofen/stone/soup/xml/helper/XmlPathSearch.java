package org.belnofen.stone.soup.xml.helper;

import java.util.Vector;

import org.belnofen.stone.soup.xml.XmlDocument;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Finds elements under a root with a path such as
 * administration/domains/domain[@name='Wiki']/allow/member. The first step names the element the
 * search starts from (the root), each further step a child element; node() (or *) stands for any
 * name. A step may carry predicates in brackets:
 * [@a='v'] (or "v") the attribute equals the value,
 * [@a?<'v'] the value starts with the attribute's value (a rule named /docs applies to /docs/a.html),
 * [@a] the attribute is present,
 * [path] a child element matches the relative path, which may carry predicates itself, e.g.
 * group[member[@name='x']].
 * Other predicates written as calls go to the added XmlPathFunctions.
 */
public class XmlPathSearch
{
	/** The name of the document that findElements returns the matches in. */
	public static final String RESULT_SET = "result-set";

	private XmlElement root;
	private Vector functions = new Vector();

	public XmlPathSearch(XmlElement root)
	{
		this.root = root;
	}

	public XmlElement getRoot()
	{
		return root;
	}

	public void addProcessor(XmlPathFunction function)
	{
		functions.addElement( function );
	}

	/**
	 * @return The first element the path finds from the root, or null
	 */
	public XmlElement findElement(String query)
	{
		return findElement( query, root );
	}

	/**
	 * @param query A path whose first step names node
	 * @return The first element the path finds from node, or null
	 */
	public XmlElement findElement(String query, XmlElement node)
	{
		Vector found = search( query, node );
		if( found.size() == 0 )
		{
			return null;
		}
		return (XmlElement) found.elementAt( 0 );
	}

	/**
	 * @return A document named result-set holding every element the path finds, in document order
	 *         (empty when there is none). The elements are the tree's own, not copies.
	 */
	public XmlDocument findElements(String query)
	{
		return findElements( query, root );
	}

	public XmlDocument findElements(String query, XmlElement node)
	{
		XmlDocument result = new XmlDocument( RESULT_SET );
		result.addData( search( query, node ) );
		return result;
	}

	private Vector search(String query, XmlElement node)
	{
		Vector current = new Vector();
		if( node == null || query == null )
		{
			return current;
		}
		String[] steps = split( query.trim(), '/' );
		if( steps.length == 0 || !matches( node, steps[0] ) )
		{
			return current;
		}
		current.addElement( node );
		return walk( current, steps, 1 );
	}

	/**
	 * Follows the steps from index first down from each element of current.
	 */
	private Vector walk(Vector current, String[] steps, int first)
	{
		for( int step = first; step < steps.length && current.size() > 0; step++ )
		{
			Vector next = new Vector();
			for( int loop = 0; loop < current.size(); loop++ )
			{
				XmlElement element = (XmlElement) current.elementAt( loop );
				for( int child = 0; child < element.getElementCount(); child++ )
				{
					XmlElement candidate = element.getElementByIndex( child );
					if( candidate != null && matches( candidate, steps[step] ) )
					{
						next.addElement( candidate );
					}
				}
			}
			current = next;
		}
		return current;
	}

	/**
	 * @return true when the element has the step's name and meets all its predicates
	 */
	private boolean matches(XmlElement element, String step)
	{
		int open = step.indexOf( '[' );
		String name = (open == -1 ? step : step.substring( 0, open )).trim();
		if( !name.equals( "node()" ) && !name.equals( "*" ) && !name.equals( element.getName() ) )
		{
			return false;
		}
		while( open != -1 )
		{
			int close = closing( step, open );
			if( !isTrue( element, step.substring( open + 1, close ).trim() ) )
			{
				return false;
			}
			open = step.indexOf( '[', close );
		}
		return true;
	}

	private boolean isTrue(XmlElement element, String predicate)
	{
		if( predicate.startsWith( "@" ) )
		{
			return attributeIsTrue( element, predicate.substring( 1 ) );
		}
		int call = predicate.indexOf( '(' );
		int nested = predicate.indexOf( '[' );
		if( call != -1 && !predicate.startsWith( "node()" ) && (nested == -1 || call < nested) )
		{
			for( int loop = 0; loop < functions.size(); loop++ )
			{
				if( ((XmlPathFunction) functions.elementAt( loop )).isTrue( element, predicate ) )
				{
					return true;
				}
			}
			return false;
		}
		// A relative path: true when a child element matches it.
		Vector start = new Vector();
		start.addElement( element );
		return walk( start, split( predicate, '/' ), 0 ).size() > 0;
	}

	private boolean attributeIsTrue(XmlElement element, String test)
	{
		int operator = test.indexOf( "?<" );
		int length = 2;
		if( operator == -1 )
		{
			operator = test.indexOf( '=' );
			length = 1;
		}
		if( operator == -1 )
		{
			return element.getAttributeValueByName( test.trim() ) != null;
		}
		String value = element.getAttributeValueByName( test.substring( 0, operator ).trim() );
		if( value == null )
		{
			return false;
		}
		String wanted = unquote( test.substring( operator + length ).trim() );
		if( length == 2 )
		{
			return wanted.startsWith( value );
		}
		return wanted.equals( value );
	}

	private static String unquote(String value)
	{
		if( value.length() >= 2 && (value.charAt( 0 ) == '\'' || value.charAt( 0 ) == '"')
				&& value.charAt( value.length() - 1 ) == value.charAt( 0 ) )
		{
			return value.substring( 1, value.length() - 1 );
		}
		return value;
	}

	/**
	 * @return The index of the bracket that closes the one at open (skipping quoted text and
	 *         nested brackets), or the end of the text
	 */
	private static int closing(String text, int open)
	{
		int depth = 0;
		char quote = 0;
		for( int loop = open; loop < text.length(); loop++ )
		{
			char c = text.charAt( loop );
			if( quote != 0 )
			{
				if( c == quote )
				{
					quote = 0;
				}
			}
			else if( c == '\'' || c == '"' )
			{
				quote = c;
			}
			else if( c == '[' )
			{
				depth++;
			}
			else if( c == ']' && --depth == 0 )
			{
				return loop;
			}
		}
		return text.length();
	}

	private static void addPart(Vector parts, String part)
	{
		part = part.trim();
		if( part.length() > 0 )
		{
			parts.addElement( part );
		}
	}

	/**
	 * Splits at the separator where it stands outside brackets and quotes. Empty parts (e.g. from a
	 * trailing '/') are dropped.
	 */
	private static String[] split(String text, char separator)
	{
		Vector parts = new Vector();
		int depth = 0;
		char quote = 0;
		int start = 0;
		for( int loop = 0; loop < text.length(); loop++ )
		{
			char c = text.charAt( loop );
			if( quote != 0 )
			{
				if( c == quote )
				{
					quote = 0;
				}
			}
			else if( c == '\'' || c == '"' )
			{
				quote = c;
			}
			else if( c == '[' )
			{
				depth++;
			}
			else if( c == ']' )
			{
				depth--;
			}
			else if( c == separator && depth == 0 )
			{
				addPart( parts, text.substring( start, loop ) );
				start = loop + 1;
			}
		}
		addPart( parts, text.substring( start ) );
		String[] result = new String[parts.size()];
		parts.copyInto( result );
		return result;
	}
}
