/*
 * Turns an integer bit mask into eight public boolean flags, keeping the mask itself, and renders
 * those flags as an ON/OFF report. The constants are distinct powers of two, so callers combine
 * them with bitwise OR before constructing.
 */
package org.belnofen.stone.soup.xml;

/**
 * This class provides a way of recording and passing the settings used by an XML parser.
 */
public class XmlParserSettings {
	
	/**
	 * Each constant is one bit; for example TRIM | DISCARD_COMMENTS gives 1 + 8 = 9, which sets
	 * trim and discardComments and leaves every other flag false.
	 */
	public static int TRIM 				= 1;
	public static int REMOVE_QUOTES 	= 2;
	public static int ADD_END_OF_LINE 	= 4;
	public static int DISCARD_COMMENTS	= 8;
	public static int ALLOW_IMPORT_TAGS	= 16;
	public static int XML_COMPLIENT 	= 32;
	public static int AUTO_CLOSE_TAGS 	= 64;
	public static int REPLACE_TABS 		= 128;
	
	public boolean  trim;
	public boolean removeQuotes;
	public boolean addEndOfLine;
	public boolean discardComments;
	public boolean allowImportTags;
	public boolean xmlComplient;
	public boolean autoCloseTags;
	public boolean replaceTabs;
	/**
	 * Holds the raw value passed to the constructor; the booleans are derived from it only once,
	 * so later changes to a flag do not update mask.
	 */
	public int mask;
	
	
	/**
	 * Sets each flag from the matching bit of the mask.
	 */
	public XmlParserSettings(int mask) {
		this.mask = mask;
		// Any nonzero AND result means the bit is present; mask 66 (64 + 2) sets removeQuotes and
		// autoCloseTags, while bits above 128 stay in mask but set no flag.
		if ((mask & TRIM) == 0)
			trim = false;
		else
			trim = true;
		if ((mask & REMOVE_QUOTES) == 0)
			removeQuotes = false;
		else
			removeQuotes = true;
		if ((mask & ADD_END_OF_LINE) == 0)
			addEndOfLine = false;
		else
			addEndOfLine = true;
		if ((mask & DISCARD_COMMENTS) == 0)
			discardComments = false;
		else
			discardComments = true;
		if ((mask & ALLOW_IMPORT_TAGS) == 0)
			allowImportTags = false;
		else
			allowImportTags = true;
		if ((mask & XML_COMPLIENT) == 0)
			xmlComplient = false;
		else
			xmlComplient = true;
		if ((mask & AUTO_CLOSE_TAGS) == 0)
			autoCloseTags = false;
		else
			autoCloseTags = true;
		if ((mask & REPLACE_TABS) == 0)
			replaceTabs = false;
		else
			replaceTabs = true;
	}
	
	
	
		/**
		 * Emits one line per flag, in field order, under an "Xml Settings:" heading; the mask
		 * value itself is not printed.
		 */
		public String toString() {
		
			
			String report = "Xml Settings:\n";
			if (trim)
				report+=" trim              ON\n";
			else
				report+=" trim              OFF\n";
			if (removeQuotes)
				report+=" remove quotes     ON\n";
			else
				report+=" remove quotes     OFF\n";
			if (addEndOfLine)
				report+=" add end of line   ON\n";
			else
				report+=" add end of line   OFF\n";
			if (discardComments)
				report+=" discard comments  ON\n";
			else
				report+=" discard comments  OFF\n";
			if (allowImportTags)
				report+=" allow import tags ON\n";
			else
				report+=" allow import tags OFF\n";
			
			if (xmlComplient)
				report+=" xml complient     ON\n";
			else
				report+=" xml complient     OFF\n";
			
			if (autoCloseTags)
				report+=" auto close tags   ON\n";
			else
				report+=" auto close tags   OFF\n";
			
			if (replaceTabs)
				report+=" replace tabs   ON\n";
			else
				report+=" replace tabs   OFF\n";
			
			return report;
		}
	
}
