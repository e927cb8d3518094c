package org.belnofen.stone.soup.xapp.components.spreadsheet;

import org.belnofen.stone.soup.xapp.components.XappComponent;
import org.belnofen.stone.soup.xml.XmlElement;

public interface XappSpreadsheet extends XappComponent
{
	/** resize a column to suit the data in the column */
	public void resizeColumn(int iColumn);
    
    /** get the spreadsheet's data in an xml format */
    public XmlElement getData();
    /**
     * XappSpreadSheetAPI reads cells through this model and fetches it again after setData.
     */
    public XappSpreadsheetModel getSpreadsheetModel();
    /**
     * Replaces all the data, as the API does after adding or removing rows.
     */
    public void setData(XmlElement xData);
    
    public boolean isFunctionCell(int iRow, int iColumn);
    public void editFunctionCell(int iRow, int iColumn);
    
    /** get the selected row */
    public int getSelectedRow();
    public int getSelectedColumn();
    
    public int getColumnCount();
    public int getRowCount();
    
    public String getColumnName(int iColumn);
    
    //re-calculates the cells
	public void recalculate();
    public void refresh();
    
    public void setSpreadsheetListener(XappSpreadsheetListener xsl);
}
