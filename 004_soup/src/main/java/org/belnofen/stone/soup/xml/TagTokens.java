package org.belnofen.stone.soup.xml;

/**The class used to store all the xml tag character tokens that for
 * an xml tag. Currently the tokens are : 
 * start tag char '<' : Char just before tag name
 * end tag char '>' : Char used close a start tag
 * Marker '/' : Char used to signify the item precceding is a closing tag or an empty tag.
 */
public class TagTokens
	{
	/**
	 * The character fields are public, but only the setters call rebuild(). Assigning a field
	 * directly leaves the four tag strings unchanged.
	 */
	public char startTagChar='<';
	public char endTagChar='>';
	public char marker='/';
	
	/**
	 * These strings are derived from the characters above. For example, with startTagChar '[' and
	 * marker '/', endTag becomes "[/".
	 */
	public String startTag="<";
	public String endTag="</";
	public String closeTag=">";
	public String closeEmptyTag="/>";
	
	/**
	 * A single shared instance. Calling a setter on it changes the tokens for every holder of
	 * STANDARD_TAGS.
	 */
	public static final TagTokens STANDARD_TAGS=new TagTokens();
	
	/**Get the string for the close empty tag. This is the string that would signify an element
	 * is an empty element. e.g &lt;tag/&gt;
	 * @return The string for close empty tag
	 */
	public String getCloseEmptyTag()
		{
		return closeEmptyTag;
		}
	/**Get the string for the close tag. This is the string that would signify an end of an start element. e.g &lt;tag&gt;
	 * @return The string for close tag
	 */
	public String getCloseTag()
		{
		return closeTag;
		}
	/**Get the string for the end tag. This is the string that signifies an end element. e.g &lt;/tag&gt;
	 * @return The string for end tag
	 */
	public String getEndTag()
		{
		return endTag;
		}
	/**Get the Character for the end tag. This is the character that closes a tag. e.g &lt;tag&gt;
	 * @return The character for end tag
	 */
	public char getEndTagChar()
		{
		return endTagChar;
		}
	/**Get the Character  marker tag. This is the character that signifies a marker. e.g &lt;/tag&gt; or &lt;tag/&gt;
	 * @return The character for the marker
	 */
	public char getMarker()
		{
		return marker;
		}
	/**Get the string for start tag. This is the string that signifies a start. &lt;tag&gt;
	 * @return The string for start tag
	 */
	public String getStartTag()
		{
		return startTag;
		}
	/**Get the character for start tag. This is the character that signifies a start element. &lt;tag&gt;
	 * @return The character for start tag
	 */
	public char getStartTagChar()
		{
		return startTagChar;
		}
	
	/**
	 * Rebuilds all four strings from the current characters. For example, endTagChar ']' gives
	 * closeTag "]" and closeEmptyTag "/]".
	 */
	private void rebuild()
		{
		startTag=""+this.startTagChar;
		endTag=""+this.startTagChar+this.marker;
		this.closeTag=""+this.endTagChar;
		this.closeEmptyTag=""+this.marker+this.endTagChar;
		}
	/**Set the character for end tag. This is the character that closes a tag. e.g &lt;tag&gt;
	 * @param newEndTagChar The character for end tag
	 */
	public void setEndTagChar(char newEndTagChar)
		{
		this.endTagChar=newEndTagChar;
		rebuild();
		}
	/**Set the charater for the marker. This is the character that signifies a marker. e.g &lt;/ or &lt;a /&gt;
	 * @param newMarker The charater of the marker. 
	 */
	public void setMarker(char newMarker)
		{
		this.marker=newMarker;
		rebuild();
		}
	/**Set the character for start tag. This is the charater that signifies a start element. e.g &lt;element A&gt;
	 * @param newStartTagChar The character for start tag . 
	 */
	public void setStartTagChar(char newStartTagChar)
		{
		this.startTagChar=newStartTagChar;
		rebuild();
		}
	}
