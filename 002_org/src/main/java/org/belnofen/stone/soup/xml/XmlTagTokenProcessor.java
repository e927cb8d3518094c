package org.belnofen.stone.soup.xml;

/**
 * Xml Processor for Tag Token
 */
public class XmlTagTokenProcessor implements XmlProcessor {

	XmlParser parser;
	
	/**
	 * @param p The parser whose tag tokens are changed
	 */
	public XmlTagTokenProcessor(XmlParser p) {
		this.parser = p;
	}

	/**
	 * Processes the changeTagTokens processing instruction
	 * 
	 * @see org.belnofen.stone.soup.xml.XmlProcessor#process(org.belnofen.stone.soup.xml.XmlElement, org.belnofen.stone.soup.xml.XmlElement, org.belnofen.stone.soup.xml.XmlElement, int, java.lang.String)
	 */
	public boolean process(XmlElement root, XmlElement e,XmlElement current, int sourceLineNo, String url) throws XmlParseException {
		// Check we have the correct tag
		if (!e.getName().equals("changeTagTokens")) {
			return false;
		}	
		
		// Extract attributes
		String startToken = e.getAttributeValueByName("startToken");
		if (startToken != null && startToken.length()==1)
			parser.getReferenceElement().getTagTokens().setStartTagChar(startToken.charAt(0));
		String endToken = e.getAttributeValueByName("endToken");
		if (endToken != null && endToken.length()==1)
			parser.getReferenceElement().getTagTokens().setEndTagChar(endToken.charAt(0));
		return true;
	}

}
