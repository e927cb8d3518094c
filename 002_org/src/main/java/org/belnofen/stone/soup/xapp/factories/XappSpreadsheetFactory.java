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
		// Titles are lettered A, B, ... Z, AA, AB: 3 columns give A, B, C, and a 27th column gets AA.
		for (int loop=0; loop<columns; loop++) {

			String title = "";
			for (int n=loop+1; n>0; n=(n-1)/26)
				title = (char)('A'+(n-1)%26) + title;
			xColumns.addChild("title").addValue(title);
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
