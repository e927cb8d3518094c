/*
 * Gives scripts cell-level access to a XappSpreadsheetModel. A name the model accepts as a cell
 * reference is used directly. Any other name is treated as a column title and combined with
 * cursor.row, the current row, which starts at -1 and must be set before such calls. Row changes
 * edit the model's XML, push it to the parent spreadsheet with setData, and then replace the model
 * reference with the parent's rebuilt model, so later calls see the new rows. sum accepts
 * comma-separated references and "a..b" blocks.
 */
package org.belnofen.stone.soup.xapp.components.spreadsheet;

import java.text.DecimalFormat;

import org.belnofen.stone.soup.cursor.TableCursor;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xapp.javascript.JavascriptEngine;
import org.belnofen.stone.soup.xml.XmlElement;

public class XappSpreadSheetAPI
{
	private XappSpreadsheetModel spreadsheet;
    /**
     * Only the row is read here; it picks the row for column-title lookups in getField,
     * processField, setField and sum.
     */
    public TableCursor cursor = new TableCursor(-1, -1);
    
    
	public XappSpreadSheetAPI(XappSpreadsheetModel xModel)
    {
    	super();
    	spreadsheet = xModel;
    }
    
    
    public String getField(String sCell)
    {
    	// For a column title such as "price" at column index 2, the value comes from row
    	// cursor.row, column 2; an unknown title returns null.
    	if (spreadsheet.getTableCursor(sCell).isValid() == false)
        {                
        	int iColumn = spreadsheet.getColumnIndex(sCell);
            if (iColumn == -1)
            	return null;
            XmlElement xField = spreadsheet.getField(cursor.row, iColumn);
            return xField.getValue();
        }
        return spreadsheet.getValueAt(sCell);
    }
    
    
    public void processField(String sCell)
	{
		if (spreadsheet.getTableCursor(sCell).isValid() == false)
        {                
        	int iColumn = spreadsheet.getColumnIndex(sCell);
            // Both branches pass the column index plus one to processFieldFunction, so
            // column-title and direct references reach the same cell.
            if (iColumn != -1)
            	spreadsheet.processFieldFunction(cursor.row, iColumn + 1);
        }
        else
        {
            TableCursor tc = spreadsheet.getTableCursor(sCell);
            spreadsheet.processFieldFunction(tc.row, tc.field + 1);
         }
	}
      
          
    public JavascriptEngine getJavascriptEngine()
    {
    	return spreadsheet.getJavascriptEngine();
	}
      
      
    public TableCursor find(String sData)
	{
		// Searches column by column, top to bottom, and returns the first cell whose value equals
		// sData, or null; the TableCursor gets the column first and the row second.
		for (int c = 0; c < (spreadsheet.getColumnCount() - 1); c++)
        {
			for (int r = 0; r < spreadsheet.getRowCount(); r++)
            {
	           	if (spreadsheet.getField(r, c).getValue().equals(sData))
                	return new TableCursor(c, r);
			}
        }
        
        
    	return null;
	}
    
    
    
    public void setField(String sCell, String sValue)
    {   
         // Both branches update the model field and the source field, so the displayed value and
         // the stored source stay in step.
         if (spreadsheet.getTableCursor(sCell).isValid() == false)
         {            
             //this is not a valid cell, but maybe its a column name?
             int iColumn = spreadsheet.getColumnIndex(sCell);
             if (iColumn != -1)
             {
             	spreadsheet.setField(cursor.row, iColumn, sValue);
                // The source cell name adds a one-based row to the column title; title "qty" with
                // cursor.row 4 gives "qty5".
                spreadsheet.setSourceField(sCell + (cursor.row + 1), sValue);
             }
         }
         else
         {
            spreadsheet.setField(sCell, sValue);
            spreadsheet.setSourceField(sCell, sValue);
         }
    }
    
    
    
    public void incField(String sCell)
    {
    	// Integer.parseInt throws NumberFormatException when the cell is empty, non-integer or
    	// null, so increment and decrement need a whole-number cell.
    	int iTemp = Integer.parseInt(getField(sCell));
        iTemp++;
        setField(sCell, ""+iTemp);
    }
    
    
    
    public void decField(String sCell)
    {
    	int iTemp = Integer.parseInt(getField(sCell));
        iTemp--;
        setField(sCell, ""+iTemp);
    }
    
    
    
    /** @return the number of rows after adding the new row */
    public int addRow() 
	{
		XmlElement xSpreadsheet = spreadsheet.getData();
        // The new row gets one empty field for each child of the "columns" element, so it matches
        // the current column count.
        int iColumns = xSpreadsheet.getElementByName("columns").getElementCount();
        XmlElement xRow = xSpreadsheet.addChild("row");
        
        for (int c = 0; c < iColumns; c++)
        {
        	XmlElement xAdd = xRow.addChild("field");
            xAdd.addValue("");
        }
   
        // Pushing the edited XML to the parent and re-reading its model is what makes the new row
        // visible; without the swap this object would keep the old model.
        spreadsheet.getParent().setData(xSpreadsheet);
 		spreadsheet = spreadsheet.getParent().getSpreadsheetModel();
		return spreadsheet.getRowCount();
	}
    
    
    
    /** this is used to clear the rows of a spreadsheet */
    public void removeAllRows()
    {
    	// Rows are removed from the model's XML and then pushed to the parent in the same way as
    	// addRow.
    	XmlElement xSpreadsheet = spreadsheet.getData();
    	// Removes elementCount - 1 children, always at index 1 because later children shift down.
    	// Child 0 stays; e.g. 5 children give 4 removals.
    	int iMax = xSpreadsheet.getElementCount();
    	for (int iii = 1; iii < iMax; iii++)
        {
    		XmlElement xRowRemove = xSpreadsheet.getElementByIndex(1);
        	xSpreadsheet.removeChild(xRowRemove);
        }
        spreadsheet.getParent().setData(xSpreadsheet);
        spreadsheet = spreadsheet.getParent().getSpreadsheetModel();
    }
    
    
    
     public void removeRow(int iRowNumber) 
    {
		if (iRowNumber < 0)
        	return;
        
        XmlElement xSpreadsheet = spreadsheet.getData();
        // Row 0 is child 1 because child 0 is skipped here, matching removeAllRows, which keeps
        // child 0; negative rows are ignored above.
        XmlElement xRowRemove = xSpreadsheet.getElementByIndex(iRowNumber + 1);
        xSpreadsheet.removeChild(xRowRemove);
        spreadsheet.getParent().setData(xSpreadsheet);
        spreadsheet = spreadsheet.getParent().getSpreadsheetModel();
	}
    
    
    
    /** this method will return the number of columns in the current spreadsheet */
    public int getNumberOfColumns()
    {
    	return spreadsheet.getColumnCount();   
    }
    
    
    
    public int getNumberOfRows()
    {
    	return spreadsheet.getRowCount();
    }
    
    
    
     /** this method will return the title of the column */
    public String getColumnTitle(int iColumn)
	{
		return spreadsheet.getColumnName(iColumn);
	}
    
    
    
    public String format(Object oData, String sFormat)
	{
    	// "currency" uses the default locale's currency format and any other name uses the general
    	// number format; a non-number oData makes format throw IllegalArgumentException.
    	if (sFormat.equals("currency"))
        	return DecimalFormat.getCurrencyInstance().format(oData);
		return DecimalFormat.getNumberInstance().format(oData);					
	}
  
    
    
    public float sum(String sData)
	{
    	float fTotal = 0;
        // For example "a1,a2..a3,price" sums one cell, a block of two cells, and the "price"
        // column at cursor.row.
        String[] sCells = StringArrayHelper.parseFields(sData, ',');
        
        for (int i = 0; i < sCells.length; i++)
        {
        	//cell may be a block of cells to be summed  eg. a1..a3
            String sField = null;
            
            if (sCells[i].indexOf("..") != -1)
                fTotal += sumBlock(sCells[i]);
            else
            {
	            if (spreadsheet.getTableCursor(sCells[i]).isValid() == false)
                {
	            	XmlElement xField = spreadsheet.getField(cursor.row, spreadsheet.getColumnIndex(sCells[i]));
	            	if (xField != null)
	            		sField = xField.getValue();
                }
                else
                {
                	sField = spreadsheet.getValueAt(sCells[i]);
                }
                
                 float fValue = 0;
                 // A missing or empty value counts as zero, but non-numeric text makes parseFloat
                 // throw NumberFormatException.
                 if ((sField != null) && (sField.length() > 0))
                 	fValue = Float.parseFloat(sField);
    
                    fTotal += fValue;
            }
         }
        
        return fTotal;
    }
	
    
    
    private float sumBlock(String sCells)
    {
    	// The reference is split at the first "..", giving the two corner cells of the block.
    	String c1a = sCells.substring(0, sCells.indexOf(".."));
        String c2a = sCells.substring(sCells.indexOf("..") + 2);
        
        TableCursor c1b = spreadsheet.getTableCursor(c1a);
        TableCursor c2b = spreadsheet.getTableCursor(c2a);
        
        // Swapping rows and fields puts the smaller corner first, so "a3..a1" sums the same cells
        // as "a1..a3".
        if (c1b.row > c2b.row)
        {
        	int z = c1b.row;
            c1b.row = c2b.row;
            c2b.row = z;
        }
        
	    if (c1b.field > c2b.field)
        {
        	int z = c1b.field;
            c1b.field = c2b.field;
            c2b.field = z;
        }
        
        // This turns the second corner into counts; rows 2 to 4 give 4 - 2 + 1 = 3 rows.
        c2b.row -= c1b.row;
        c2b.field -= c1b.field;
        c2b.row++;
        c2b.field++;
        
        float fTotal = 0;
        
        for (int r = 0; r < c2b.row; r++)
		{
			for (int c = 0; c < c2b.field; c++)
            {
            	XmlElement xField = spreadsheet.getField(c1b.row + r, c1b.field + c);
                // Block cells are parsed directly, so an empty cell in a block throws
                // NumberFormatException instead of counting as zero.
                fTotal += Float.parseFloat(xField.getValue());
            }
         }
        
        return fTotal;
    }
}
