package org.belnofen.stone.soup.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

import org.belnofen.stone.soup.browser.Browser;
import org.belnofen.stone.soup.stringhelper.StringGenerator;
import org.belnofen.stone.soup.stringhelper.StringInputStream;

/**
 * This class is a simple Xml Parser for reading xml objects and converting them into an XmlElement tree.
 * <p>
 * It implements a subset of Xml. In particular it does not parse entity values. All of the user litteral information is retained within an
 * XmlElement for later micro parsing.
 */
public class XmlParser {
	private static boolean traceOn=false;
	private XmlElement  ref;				// Reference element used to hold settings and properties
	private String		currentFileName;
	private int 		lineNo;
	
	// Variables set while parsing
	private String					value;
	private Vector					valueVector;
	private int						valueLineNo;;
	private String					rawTag;
	private int						tagLineNo;;
	private Stack					stack;
	private FileOutputStream		trace;

	private XmlCDATAParser			cDataParser;
	private XmlCommentParser		commentParser;
	private XmlImportParser			importParser;
	private Vector					compilers; 				// XmlProcessor
	private Vector					tagParsers;				// XmlTagParser - Are used before any other 
	private String[]				emptyTags;
	

	/**
	 *  Constructor for the XmlParser object
	 */
	public XmlParser() {
		// Initialize variables
		currentFileName = "";
		lineNo = 0;
		compilers = null;
		tagParsers = null;
		cDataParser = new XmlCDATAParser();
		commentParser = new XmlCommentParser();
		importParser = new XmlImportParser();
		emptyTags = null;
		stack = new Stack();
		
		// Create a reference element to retain parse properties such as tokens
		ref = new XmlElement("REF");
		ref.setTagTokens(new TagTokens());
		
		// Create some tag parsers
		tagParsers = new Vector();
		tagParsers.addElement(cDataParser);
		tagParsers.addElement(commentParser);
		tagParsers.addElement(importParser);
	}


	public void removeImportParser() {
		tagParsers.remove(importParser);
	}

	/**
	 * Adds a processor that is offered each processing instruction found while parsing.
	 *
	 * @param compiler  The processor to add
	 */
	public void addCompiler(XmlProcessor compiler) {
		if (compilers==null)
			compilers = new Vector(); 
		compilers.addElement(compiler);
	}

	


	public void addTagParser(XmlTagParser parser) {
		if (tagParsers==null)
			tagParsers = new Vector();
		tagParsers.addElement(parser);
	}

	/**
	 * Gets the currentFileName attribute of the XmlParser object
	 *
	 * @return    The currentFileName value
	 */
	public String getCurrentFileName() {
		return currentFileName;
	}


	/**
	 * @return    Returns an array containing the names of tags which should always be treated as closed.
	 */
	public String[] getEmptyTags() {
		return emptyTags;
	}


	public XmlElement getReferenceElement() {
		return ref;
	}

	
	/**
	 * @return    Returns the Debug Trace Mode.
	 */
	public static boolean isTraceOn() {
		return traceOn;
	}




	/**
	 * Parses an XML document and creates a tree structure representing it. Similar to parse element but the first tag is created as an
	 * XmlDocument.
	 *
	 * @param is                   InputStream containing the XML document
	 * @return                     An XmlDocument object holding the parsed document.
	 * @exception XmlParseException An exception during parsing to prevent sub-trees being returned with errors. This will also be thrown if an IOException is encountered while reading the
	 *      InputStream.
	 */
	public XmlDocument parseDocument(InputStream is) throws XmlParseException {
		return (XmlDocument) parseElement(null, is, true);
	}


	/**
	 * Parses an XML document file and creates a tree structure representing it.
	 *
	 * @param file  File containing the XML document
	 */
	public XmlDocument parseDocument(File file) throws XmlParseException {
		XmlDocument doc = null;
		try {
			setCurrentFileName(file.getAbsolutePath());
			FileInputStream fis = new FileInputStream(file.getAbsolutePath());
			try {
				doc=  parseDocument(fis);
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
			throw (new XmlParseException(8, new Object[]{file.getAbsolutePath()}));
		} catch (IOException f) {
			;
		}
		return doc;
	}


	/**
	 * Convenience method for parsing a String containing an XML document.
	 *
	 * @param  source The String containing the XML information
	 * @throws XmlParseException 
	 */
	public XmlDocument parseDocument(String source) throws XmlParseException  {
		return parseDocument(new StringInputStream(source));
	}

	
	/**
		 * @param is
		 * @return XmlElement containing first element in XML document
		 * @throws XmlParseException 
		 */
		public XmlElement parseElement(InputStream is) throws XmlParseException {
			try {
			return parseElement(null, is, false);
			} catch (XmlParseException e) {
				try {
					is.close();
				} catch (Exception f) {
					;
				}
				throw (e);
			}
		}

	


	/**
	 * Parses an XML document and creates a tree structure representing it.
	 * 
	 * @param is
	 *            An inputStream to read the XML document from. This method reads as much as it can of the document. A IOException is re-thrown as
	 *            an XmlParseException.
	 * @param document
	 *            A flag indicating if the first tag should be created as an XmlDocument.
	 * @throws XmlParseException
	 */

	private XmlElement parseElement(XmlElement root, InputStream is, boolean document) throws XmlParseException {
		if (traceOn) {
			try {
				trace = new FileOutputStream("XmlParser." + StringGenerator.generateUniqueId() + ".trace");
			} catch (IOException e) {
				;
			}
		}
		XmlElement tag = null;
		XmlElement current = null;
		XmlDocument firstTag = null;



		lineNo = 1;
		try {
		// This loop locates a tag - the return value indicates if the end of stream has been reached or not
		boolean endOfStream = readToNextTag(is);
		while (endOfStream != true) {
			// This method reads the characters after the start of tag token up to the end of tag token
			endOfStream = readTag(is);

			// Belts and braces
			if (rawTag.length() < 1) {
				String msg = "" + lineNo;
				if (currentFileName != null && currentFileName.length() > 0) {
					msg += " in file " + currentFileName;
				}
				throw new XmlParseException(5, new Object[]{msg});
			}


			/////////////////////////////// Processing instruction
			if (rawTag.length() >= 1 && rawTag.charAt(0) == '?') {
				String token = rawTag.substring(1, rawTag.length() - 1);
				XmlElement e = createElement(token, lineNo);
				e.setEndLineNo(lineNo);

				if (compilers != null) {
					if (root == null) {
						root = firstTag;
					}
					for (int i = 0; i < compilers.size(); i++) {
						if (((XmlProcessor) compilers.elementAt(i)).process(root, e, current, lineNo, currentFileName))
							break;
					}
				}

				/////////////////////////////// Found end tag
			} else if (rawTag.charAt(0) == '/') {
				rawTag = rawTag.substring(1);
				// Make sure tag matches the latest open tag
				if (!rawTag.equals(current.getName())) {
					String msg = "" + lineNo;
					if (currentFileName != null && currentFileName.length() > 0) {
						msg += " in file " + currentFileName;
					}
					throw new XmlParseException(1, new Object[]{
					msg, rawTag, current.getName(), current.getStartLineNo() + ""});
				}
				current.setEndLineNo(lineNo);
				if (stack.isEmpty()) {
					break;
				}
				// Tag OK so pop stack back to previous tag
				current = (XmlElement) stack.pop();

			} else {
				/////////////////////////////// Tag handling for forced closing using the tag name 
				if (emptyTags !=null) {
					XmlElement r = createElement(rawTag, lineNo);
				for (int i=0; i< emptyTags.length;i++) {
					if (r.getName().equals(emptyTags[i])) {
						// Make it a forced closed tag
							rawTag += "/";
					}
				}
				}
				////////////////////////////// Tag handling for forced closing using the trailing slash
				if (rawTag.charAt(rawTag.length() - 1) == '/') {
					String token = rawTag.substring(0,rawTag.length()-1);
					XmlElement e = createElement(token, lineNo);
					e.setEndLineNo(lineNo);

					if (current == null) {
						if (document && firstTag == null) {
							token = rawTag.substring(0,rawTag.length()-1);
							firstTag = createDocument(token, XmlElement.UNKNOWN);
							if (root==null)
								root = firstTag;
							return firstTag;
						} else {
							if (root==null)
								root = e;
							return e;
						}
					} else {
						current.addChild(e);
					}
				} else {
					boolean tagParsed = false;
					//////////////////////////////////// Do a quick tag parser check
					if (tagParsers != null) {
						for (int i = 0; i < tagParsers.size(); i++) {
							XmlTagParser tp = (XmlTagParser) tagParsers.elementAt(i);
							if (tp.startMatch(new StringBuffer(rawTag))) {
								if (tp.parseTag(this, rawTag, firstTag, current, is)) {
									tagParsed = true;
									break;
								}
							}
						}
					}
					if (!tagParsed) {
						// Break up tag and add attributes
						if (document && firstTag == null) {
							firstTag = createDocument(rawTag, XmlElement.UNKNOWN);
							tag = firstTag;
						} else {
							// If not first tag
							tag = createElement(rawTag, lineNo);
							if (current != null) {
								current.addChild(tag);
								// Push current on to stack
								stack.push(current);
							}
						}
						current = tag;
					}
				}
			}

			///////////////////////////////
			// Normal data
			endOfStream = readToNextTag(is);

			// Check if within tag or not
			if (current != null) {
				if (valueVector == null) {
					if (value.length() > 0) {
						current.addValue(value);
					}
				} else {
					current.addData(valueVector);
				}
			}
		}
		} finally {
		if (traceOn) {
			try {
				trace.close();
			} catch (IOException e) {
				;
			}
		}
		}
		if (document) {
			if (root==null)
				root = firstTag;
			return firstTag;
		} else {
			if (root==null)
				root = current;
			return current;
		}
	}


	/**
	 * Parses an XML file and creates a tree structure representing it. The resulting XmlElements are given the file name as their _src
	 * attribute.
	 *
	 * @param  file The file to read from
	 * @return      The XmlElement value
	 * @exception XmlParseException Thrown if the file is not found or cannot be parsed
	 */
	public XmlElement parseElement(File file) throws XmlParseException {

		XmlElement tree = null;
		try {
			setCurrentFileName(file.getAbsolutePath());
			FileInputStream fis = new FileInputStream(file);
			tree = parseElement(fis);
			fis.close();
		} catch (FileNotFoundException e) {
			throw (new XmlParseException(8, new Object[]{file.getAbsolutePath()}));
		} catch (IOException f) {
			;
		}
		return tree;
	}


	/**
		 * @param source
		 * @return
		 * @throws XmlParseException 
		 */
		public XmlElement parseElement(String source) throws XmlParseException {
		return parseElement(new StringInputStream(source));
	}

	

	/**
	 * This method reads the raw tag up to the end of tag token, or until a tag parser matches the characters read so far.
	 *
	 * @param  is                  Input Stream containing XML object
	 * @return true if the end of the stream was reached or a tag parser matched
	 * @exception XmlParseException The tag contained invalid characters or some other parsing error occurred
	 */
	private boolean readTag(InputStream is) throws XmlParseException {
		boolean endOfStream = false;
		StringBuffer b = new StringBuffer();
		tagLineNo = lineNo;
		int ch;
		try {
			ch = is.read();
			if (traceOn)
				trace.write((char) ch);
			while (ch != -1 && ch != ref.getTagTokens().getEndTagChar()) {
				if (ch < 32) {
					if (ch == '\n') {
						lineNo++;
					}
					ch = ' ';
				}
				b.append((char) ch);
				// Have the tag parsers got a match
				for (int i = 0; i < tagParsers.size(); i++) {
					if (((XmlTagParser) tagParsers.elementAt(i)).startMatch(b)) {
						rawTag = b.toString();
						return true;
					}
				}
				ch = is.read();
				if (traceOn)
					trace.write((char) ch);
			}
			rawTag = b.toString().trim();
			if (ch == -1)
				endOfStream = true;
		} catch (IOException e) {
			throw (new XmlParseException(2, new Object[]{b.toString(), "" + lineNo, e.getMessage()}));
		}
		return endOfStream;
	}

	/**
	 * This method reads the value text up to the next start of tag token.
	 *
	 * @param  is                  Input Stream containing XML object
	 * @return true if the end of the stream was reached
	 * @exception XmlParseException The tag contained invalid characters or some other parsing error occurred
	 */
	private boolean readToNextTag(InputStream is) throws XmlParseException {
		boolean endOfStream = false;
		StringBuffer b = new StringBuffer();
		valueLineNo = lineNo;
		valueVector = null;

		int ch;
		try {
			ch = is.read();
			while (ch != -1 && ch != ref.getTagTokens().getStartTagChar()) {
				if (ch == '\n') {
					lineNo++;
				}
				
				b.append((char) ch);
				ch = is.read();
				if (traceOn)
					trace.write((char) ch);

			}
			value = b.toString().trim();
			if (ch == -1)
				endOfStream = true;

		} catch (IOException e) {
			throw (new XmlParseException(2, new Object[]{b.toString(), "" + lineNo, e.getMessage()}));
		}
		return endOfStream;
	}

	/**
	 * Sets the currentFileName attribute of the XmlParser object
	 *
	 * @param filename  The new currentFileName value
	 */
	public void setCurrentFileName(String filename) {
		currentFileName = filename;
	}


	/**
	 * @param emptyTags Sets the tags (by name) that should be treated as closed immediately after encountered.
	 */
	public void setEmptyTags(String[] emptyTags) {
		this.emptyTags = emptyTags;
	}


	/**
	 * @param on Sets the debug trace mode to On or Off.
	 */
	public static void setTraceOn(boolean on) {
		traceOn = on;
	}


	/**
	 * Dumps current status
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		String info = super.toString() + " Parsing at line " + lineNo + "\n";
		info +=" value=\""+value + "\" line:"+valueLineNo+"\n";
		info +=" raw tag="+rawTag + " line:"+tagLineNo+"\n";
		if (currentFileName.length()>0)
			info += " file:"+currentFileName +"\n";
		info += " stack height="+stack.size()+"\n"; 
return info;
	}


	private XmlDocument createDocument(String markup, int lineNumber) {
		XmlDocument e = new XmlDocument ("_not-set");
		parseNode(e, markup);
		e.setStartLineNo(lineNumber);
		if (e.getAttributeValueByName("_src")==null) {
			if (currentFileName != null && currentFileName.length() >0) {
				e.addAttribute("_src", currentFileName);
			}
		}
		return e;
	}
	
	private XmlElement createElement(String markup, int lineNumber) {
		XmlElement e = new XmlElement ("_not-set");
		parseNode(e, markup);
		e.setStartLineNo(lineNumber);
		if (e.getAttributeValueByName("_src")==null) {
			if (currentFileName != null && currentFileName.length() >0) {
				e.addAttribute("_src", currentFileName);
			}
		}
		return e;
	}
	
	private void parseNode(XmlElement node, String markup) {
		
		int endName;
		String name;
		String attrName;
		String attrValue;
		int startValue;
		
		int startName = 0;
		// Skip past leading spaces
		while (startName < markup.length() && Character.isWhitespace(markup.charAt(startName))) {
			startName++;
		}
		// Find end of tag
		endName = startName;
		while (endName < markup.length() && !Character.isWhitespace(markup.charAt(endName))) {
			endName++;
		}
		// Extract tag name
		name = markup.substring(startName, endName);
		node.setName(name);


		// While characters left, add attributes
		startName = endName;
		// Skip past leading spaces
		while (startName < markup.length() && Character.isWhitespace(markup.charAt(startName))) {
			startName++;
		}
		// Process attributes
		while (startName < markup.length()) {
			endName = startName;
			while (endName < markup.length() && !Character.isWhitespace(markup.charAt(endName)) && markup.charAt(endName) !='=') {
				endName++;
			}
			// Extract attribute name
			attrName = markup.substring(startName, endName);
			// Skip past = and spaces
			startName = endName;
			while (startName < markup.length() && (Character.isWhitespace(markup.charAt(startName)) || markup.charAt(startName) == '=')) {
				startName++;
			}
			// Check if start of attribute value
			startValue = startName;
			endName = startName;
			boolean quoted = false;
			char quoteChar = ' ';
			if (startName < markup.length() && (markup.charAt(startName) == '\'' || markup.charAt(startName) == '"')) {
				quoteChar = markup.charAt(startName);;
				quoted = true;
				startName++;
				endName = startName;
			}
			
			while (endName < markup.length() && (quoted ? markup.charAt(endName) != quoteChar : !Character.isWhitespace(markup.charAt(endName)))) {
				endName++;
			}
			// Extract attribute value
			attrValue = markup.substring(startName, endName);
			if (quoted) {
				startName = endName+1;
				endName++;
				
			} else
			startName = endName;
			node.addAttribute(attrName, attrValue);

			// Skip past spaces
			while (startName < markup.length() && Character.isWhitespace(markup.charAt(startName))) {
				startName++;
			}
		}
	}




	/**
	 * Parser for XML comments. The comment text is read up to the end of comment marker and discarded.
	 * <p>
	 * <b>Limitations:</b><br>
	 * No support for nested comments; no support for any form of conditional comment; no support for multiple
	 * hypen characters within a comment.
	 *
	 */
	public class XmlCommentParser implements XmlTagParser {


		/**
		 * Method startMatch must be implemented by any parser implimenting Parse Tag
		 * 
		 * @param b StringBuffer containing next tag scan
		 * @return true if tag parse method should be called
		 */
		public boolean startMatch(StringBuffer b) {
			if (b.length() == 3 && b.toString().equals("!--")) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * @param p Parser that called the parse tag method for callback where required
		 * @param s String containing element of XML markup with tag tokens removed
		 * @param tree Document root XmlDocument object
		 * @param current Current tag
		 * @return true if the tag was a comment
		 * @throws XmlParseException 
		 */
		public boolean parseTag(XmlParser p, String s, XmlDocument tree, XmlElement current, InputStream is ) throws XmlParseException {
			if (s.length() >= 3 && s.substring(0, 3).equals("!--")) {
				// Process comment tag - read in all of the data.
				StringBuffer source = new StringBuffer(s.substring(3));
				boolean endOfComment = false;
				try {
					int ch = is.read();
					char cha;
					int chb;
					int chc;
					while (ch != -1) {
						cha = (char) ch;
						switch (cha) {
							case '-':
								chb = is.read();
								chc = is.read();
								// Scan for end of comment marker
								if (chb == 45 && chc == 62 ) {
									endOfComment = true;
								} else {								
									source.append((char) ch);
									source.append((char) chb);
									if (chc == '-') {
										ch = chc;
										continue;
									}
									source.append((char) chc);
								}
								break;
							default:
								source.append((char) ch);
						}
						if (endOfComment)
							break;
						ch = is.read();
					}
					for (int i = 0; i < source.length(); i++)
						if (source.charAt(i) == '\n') p.lineNo++;
					return true;
				} catch (Exception e) {
					throw new XmlParseException(-1,-1);
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Parser for XML style import functionality. The import tag names a url or a file relative to the current file; the document read
	 * from it has its values and child elements added to the current tag.
	 *
	 */
	public class XmlImportParser implements XmlTagParser {


		/**
		 * Method startMatch must be implemented by any parser implimenting Parse Tag
		 * 
		 * @param b StringBuffer containing next tag scan
		 * @return true if tag parse method should be called
		 */
		public boolean startMatch(StringBuffer b) {
			if (b.length() == 7 && b.toString().equals("import ")) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * @param xp Parser that called the parse tag method for callback where required
		 * @param s String containing element of XML markup with tag tokens removed
		 * @param tree Document root XmlDocument object
		 * @param current Current tag
		 * @return true once the imported document has been added
		 * @throws XmlParseException 
		 */
		public boolean parseTag(XmlParser xp, String s, XmlDocument tree, XmlElement current, InputStream is ) throws XmlParseException {
			try {
				int ch = is.read();
				boolean quoted = false;
				int quoteChar = 0;
				while (ch !=-1 && !(ch == '/' && quoted == false)) {
					if (ch =='\n') {
						xp.lineNo++;
					} else {
						s+=(char)ch;
					}
					// Check for quotes
					if (quoted ? ch == quoteChar : (ch == '"' || ch == '\'')) {
						quoted = !quoted;
						quoteChar = ch;
					}
					ch = is.read();
				}
				ch = is.read(); // Absorb trailing >
			} catch (IOException e) {
				throw new XmlParseException(2,xp.lineNo);
								
			}
			XmlElement e = xp.createElement(s,-1);
			String url = e.getAttributeValueByName("url");
			try {
				XmlParser xmlp = new XmlParser();
				XmlDocument doc = null;
				if (url != null) {
					InputStream xis = Browser.getInputStream(url);
					try {
						xmlp.setCurrentFileName(Browser.getURLFor(url));
						doc = xmlp.parseDocument(xis);
					} finally {
						xis.close();
					}
				} else {
					url = e.getAttributeValueByName("file");
					if (url== null) {
						throw new XmlParseException(7,new Object[]{""+lineNo,"in file "+currentFileName});
					} else {
						File parent = new File(currentFileName).getParentFile();
						doc = xmlp.parseDocument(parent == null ? new File(url) : new File(parent.getAbsolutePath()+"/"+url));
					}
				}
				for (int i=0; i < doc.getElementCount();i++) {
					if (doc.dataTypeFor(i) == XmlElement.VALUE) {
						current.addValue(doc.getValue(i));
					} else {
						XmlElement ee = doc.getElementByIndex(i);
						current.addChild(ee);
					}
				}
			} catch (IOException e1) {
				throw new XmlParseException(4,new Object[]{url,""+lineNo, e1.toString()+" "+e1.getMessage()+"in file" +currentFileName});
			}
			return true;	
	}
	}

	
	
	/**
	 * Parser for formal CDATA tags. It's most useful to embed un-filtered data such as scripts that contain character literals that would
	 * otherise be converted while being parsed.
	 * <p>
	 * <b>Limitations:</b><br>
	 * None other than no real protection against misuse.
	 *
	 */
	public class XmlCDATAParser implements XmlTagParser {


		/**
		 * Method startMatch must be implemented by any parser implimenting Parse Tag
		 * 
		 * @param b StringBuffer containing next tag scan
		 * @return true if tag parse method should be called
		 */
		public boolean startMatch(StringBuffer b) {
			if (b.length() == 8 && b.toString().equals("![CDATA[")) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * @param xp Parser that called the parse tag method for callback where required
		 * @param s String containing element of XML markup with tag tokens removed
		 * @param tree Document root XmlDocument object
		 * @param current Current tag, which receives the CDATA content as a value
		 * @return true if the tag was a CDATA section
		 * @throws XmlParseException 
		 */
		public boolean parseTag(XmlParser xp, String s, XmlDocument tree, XmlElement current, InputStream is) throws XmlParseException {
			if (s.length() >= 8 && s.substring(0, 8).equals("![CDATA[")) {
				// Process CDATA tag - read in all of the data.
				StringBuffer source = new StringBuffer(s.substring(8));
				boolean endOfCDATA = false;
				try {
					int ch = is.read();
					char cha;
					int chb;
					int chc;
					while (ch != -1) {
						cha = (char) ch;
						switch (cha) {
							case ']':
								chb = is.read();
								chc = is.read();
								while (chb == ']' && chc == ']'  ) {
									source.append((char) ch);
									ch = chb;
									chb = chc;
									chc = is.read();
								}
								// Scan for end of CDATA marker
								if (chb == ']' && chc == '>' ) {
									endOfCDATA = true;
								} else {								
									source.append((char) ch);
									source.append((char) chb);
									if (chc == ']') {
										ch = chc;
										continue;
									}
									source.append((char) chc);
								}
								break;
							default:
								source.append(cha);
						}
						if (endOfCDATA)
							break;
						ch = is.read();
					}

					for (int i = 0; i < source.length(); i++)
						if (source.charAt(i) == '\n') xp.lineNo++;
					// Add tag as a value
					current.addValue(source.toString());
					return true;
				} catch (Exception e) {
					throw new XmlParseException(-1,-1);
				}
			} else {
				return false;
			}
		}
	}

}
