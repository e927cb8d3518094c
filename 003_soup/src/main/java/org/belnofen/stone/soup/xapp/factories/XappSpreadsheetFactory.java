/*
 * Builds an empty spreadsheet definition. It holds a columns element with one lettered title per
 * column, followed by the requested number of rows, each with one empty field per column. For
 * example, 2 rows and 3 columns give titles A, B, C and six empty fields.
 */
package org.belnofen.stone.soup.xapp.factories;

import org.belnofen.stone.soup.xml.XmlElement;

public class XappSpreadsheetFactory {

    public static XmlElement getSpreadsheetDefinition(String name, int columns, int rows) {
        XmlElement xSpreadsheet = new XmlElement("spreadsheet");
        xSpreadsheet.addAttribute("name", name);
        XmlElement xColumns = xSpreadsheet.addChild("columns");
        // Column titles are lettered like A, B, ... Z, AA, AB, so three columns give A, B, C.
        for (int loop = 0; loop < columns; loop++) {
            String title = "";
            // Each pass takes the lowest base-26 letter with no zero digit. For loop 27, n=28
            // yields 'B', then n=(27)/26=1 yields 'A', giving AB.
            for (int n = loop + 1; n > 0; n = (n - 1) / 26) {
                title = (char) ('A' + (n - 1) % 26) + title;
            }
            XmlElement xTitle = xColumns.addChild("title");
            xTitle.addValue(title);
        }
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
