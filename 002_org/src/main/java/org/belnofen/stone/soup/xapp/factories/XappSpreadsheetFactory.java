package org.belnofen.stone.soup.xapp.factories;

import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Factory for building spreadsheet xml.
 * <p>
 */
public class XappSpreadsheetFactory {
	
	public static XmlElement getSpreadsheetDefinition(String name,int columns, int rows) {
		
		XmlElement xSheet = new XmlElement("spreadsheet");
		xSheet.addAttribute("name",name);
		
		XmlElement xColumns = xSheet.addChild("columns");
		// Titles step through chars from 'A': 3 columns give A, B, C, and a 27th column gets '['.
		char title = 'A';
		for (int loop=0; loop<columns; loop++) {

			xColumns.addChild("title").addValue(new StringBuffer().append(title).toString());
			title++;
		}

		// Each row holds one empty field per column.
		for (int loop=0; loop<rows; loop++) {

			XmlElement xRow = xSheet.addChild("row");

			for (int loopC=0; loopC<columns; loopC++)
				xRow.addChild("field").addValue("");
		}
		
		return xSheet;
	}
}
