/*
 * Builds an empty spreadsheet as XML: a columns element with one letter title per column, then one
 * row element per row holding one empty field per column.
 */
package org.belnofen.stone.soup.xapp.factories;

import org.belnofen.stone.soup.xml.XmlElement;

public class XappSpreadsheetFactory {

	public static XmlElement getSpreadsheetDefinition(String name, int columns, int rows) {
		XmlElement xSheet = new XmlElement("spreadsheet");
		xSheet.addAttribute("name",name);
		
		// Add the column headings
		
		XmlElement xColumns = xSheet.addChild("columns");
		
		for (int loop=0;loop<columns;loop++) {
			xColumns.addChild("title").addValue(columnTitle(loop));
		}
		
		// Add the row definitions
		
		for (int loop=0;loop<rows;loop++) {
			XmlElement xRow = xSheet.addChild("row");
			
			for (int loopC=0;loopC<columns;loopC++) {
				xRow.addChild("field").addValue("");
			}
		}

		return xSheet;
	}

	private static String columnTitle(int index) {
		StringBuilder sb = new StringBuilder();
		// Bijective base 26: titles run A to Z, then AA; for index 27, n=28 gives 'B', then n=1
		// gives 'A', so the title is 'AB'.
		for (int n = index + 1; n > 0; n = (n - 1) / 26) {
			sb.insert(0, (char) ('A' + (n - 1) % 26));
		}
		return sb.toString();
	}

}
