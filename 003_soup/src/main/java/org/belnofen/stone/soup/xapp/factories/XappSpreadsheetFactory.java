package org.belnofen.stone.soup.xapp.factories;

import org.belnofen.stone.soup.xml.XmlElement;

public class XappSpreadsheetFactory {

    public static XmlElement getSpreadsheetDefinition(String name, int columns, int rows) {
        XmlElement xSpreadsheet = new XmlElement("spreadsheet");
        xSpreadsheet.addAttribute("name", name);
        XmlElement xColumns = xSpreadsheet.addChild("columns");
        // Column titles count up from 'A' by char increment, so three columns give A, B, C. Beyond
        // 26 they continue into '[' and other non-letters.
        char title = 'A';
        for (int loop = 0; loop < columns; loop++) {
            XmlElement xTitle = xColumns.addChild("title");
            xTitle.addValue("" + title);
            title++;
        }
        // Every row gets one empty field per column.
        for (int loop = 0; loop < rows; loop++) {
            XmlElement xrow = xSpreadsheet.addChild("row");
            for (int loopC = 0; loopC < columns; loopC++) {
                XmlElement xData = xrow.addChild("field");
                xData.addValue("");
            }
        }
        return xSpreadsheet;
    }
}
