package org.belnofen.stone.soup.xapp.components.spreadsheet;

/**
 * Receives the spreadsheet view it belongs to through its one setter.
 */
public interface XappSpreadsheetListener
{
	//informs the listener which spreadsheet is its view
	public void setCurrentSpreadsheet(XappSpreadsheet xViewer);
}
