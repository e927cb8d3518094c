/*
 * Exposes spreadsheet reads, writes, searches, sums and number formatting to scripts, handing each
 * call to an XappSpreadsheetModel. A cell is named either by a column title plus a one-based row
 * number, or by a bare column title, which resolves against cursor.row. The model sets cursor just
 * before it evaluates a field's script. The single-cell writes update both the model's shown
 * values and its source fields, and addRow rebuilds the data through the model's parent.
 */
package org.belnofen.stone.soup.xapp.components.spreadsheet;

import java.text.DecimalFormat;

import org.belnofen.stone.soup.cursor.TableCursor;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.xapp.javascript.JavascriptEngine;
import org.belnofen.stone.soup.xml.XmlElement;

public class XappSpreadSheetAPI
{
  /**
   * Row and column of the field whose script is running; both start at -1 until the model
   * evaluates a field.
   */
  public TableCursor cursor;
  private XappSpreadsheetModel spreadsheet;
  
  public XappSpreadSheetAPI(XappSpreadsheetModel spreadsheet)
  {
    cursor = new TableCursor(-1, -1);
    this.spreadsheet = spreadsheet;
  }

  public String getField(String cellName)
  {
    if (!spreadsheet.getTableCursor(cellName).isValid())
    {
      // a plain column name refers to the field in the current row
      int column = spreadsheet.getColumnIndex(cellName);
      
      if (column == -1) return null;
      
      return spreadsheet.getField(cursor.row, column).getValue();
    }
    return spreadsheet.getValueAt(cellName);
  }

  public void processField(String cellName)
  {
    if (!spreadsheet.getTableCursor(cellName).isValid())
    {
      int column = spreadsheet.getColumnIndex(cellName);
      
      // The model's processFieldFunction subtracts one from the column it is given, so the data
      // column index is raised by one first.
      if (column != -1) spreadsheet.processFieldFunction(cursor.row, column + 1);
    }
    else
    {
      TableCursor cursor = spreadsheet.getTableCursor(cellName);
      
      // table columns are offset by one for the row number column
      spreadsheet.processFieldFunction(cursor.row, cursor.field + 1);
    }
  }

  public JavascriptEngine getJavascriptEngine()
  {
    return spreadsheet.getJavascriptEngine();
  }
  
  /**
   * Scans column by column, then row by row, over the data columns only (the column count less the
   * row number column). It returns the first exact match as a cursor built from column then row,
   * or null when nothing matches.
   */
  public TableCursor find(String data)
  {
    for (int loopC = 0; loopC < spreadsheet.getColumnCount()-1; loopC++)
    {
      for (int loopR = 0; loopR < spreadsheet.getRowCount(); loopR++)
      {
        if (spreadsheet.getField(loopR, loopC).getValue().equals(data)) return new TableCursor(loopC, loopR);
      }
    }
    
    return null;
  }

  public void setField(String cellName, String value)
  {
    if (!spreadsheet.getTableCursor(cellName).isValid())
    {
      int column = spreadsheet.getColumnIndex(cellName);
      
      if (column != -1) 
      {
        spreadsheet.setField(cursor.row, column, value);
        // The source field is reached by rebuilding a cell name from the one-based row; for
        // example, column "Price" on row index 2 becomes "Price3".
        spreadsheet.setSourceField(cellName + (cursor.row + 1), value);
      }
    }
    else
    {
      spreadsheet.setField(cellName, value);
      spreadsheet.setSourceField(cellName, value);
    }
  }
  
  public void incField(String cellName)
  {
    // Integer.parseInt throws NumberFormatException when the field is null or not an integer.
    int value = Integer.parseInt(getField(cellName));
    
    value++;
    
    setField(cellName, ""+value);
  }
  
  public void decField(String cellName)
  {
    int value = Integer.parseInt(getField(cellName));
    
    value--;
    
    setField(cellName, ""+value);
  }
  
  public int addRow()
  {
    // getData builds a fresh element from the source fields, with empty ones filled from current
    // values, so the new row is appended to that built element.
    XmlElement xData = spreadsheet.getData();
    int columns = xData.getElementByName("columns").getElementCount();
    
    XmlElement xRow = xData.addChild("row");
    
    for (int loop = 0; loop < columns; loop++)
    {
      xRow.addChild("field").addValue("");
    }
    
    spreadsheet.getParent().setData(xData);  
    // After handing the data to the parent, this object switches to whatever model the parent then
    // returns, so later calls see the added row.
    spreadsheet = spreadsheet.getParent().getSpreadsheetModel();
    
    return spreadsheet.getRowCount();
  }
  
  public int getNumberOfColumns()
  {
    return spreadsheet.getColumnCount();
  }
  
  public int getNumberOfRows()
  {
    return spreadsheet.getRowCount();
  }

  public String getColumnTitle(int column)
  {
    return spreadsheet.getColumnName(column);
  }
  
  /**
   * The string "currency" selects the default locale's currency format; any other format string
   * gives the plain number format.
   */
  public String format(Object value, String format)
  {
    if (format.equals("currency"))
    {
      return DecimalFormat.getCurrencyInstance().format(value);
    }
    
    return DecimalFormat.getNumberInstance().format(value);
  }

  /**
   * Takes a comma-separated list whose entries are "X..Y" blocks, cell names, or column titles on
   * the current row. For example, "A1,Qty" adds cell A1 to the Qty field of cursor.row, and empty
   * or unresolved entries count as zero.
   */
  public float sum(String sum)
  {
    float result = 0f;
    String[] cell = StringArrayHelper.parseFields(sum, ',');
    
    for (int loop = 0; loop < cell.length; loop++)
    {
      String rawValue = null;
      
      if (cell[loop].indexOf("..") != -1) 
      {
        result += sumBlock(cell[loop]);
      }
      else
      {
        if (!spreadsheet.getTableCursor(cell[loop]).isValid())
        {
          int column = spreadsheet.getColumnIndex(cell[loop]);
          
          // An unknown title gives column -1, for which getField returns null, so the entry adds
          // nothing.
          XmlElement field = spreadsheet.getField(cursor.row, column);
          if (field != null) rawValue = field.getValue();
        }
        else rawValue = spreadsheet.getValueAt(cell[loop]);
        
        float value = 0f;
        
        if ((rawValue != null) && (rawValue.length() > 0)) value = Float.parseFloat(rawValue);
        result += value;
      }
    }
    
    return result;
  }
  
  private float sumBlock(String block)
  {
    String cellA = block.substring(0, block.indexOf(".."));
    String cellB = block.substring(block.indexOf("..")+2);

    // getTableCursor returns a new cursor on each call, so both can be changed in place below.
    TableCursor cursorA = spreadsheet.getTableCursor(cellA);
    TableCursor cursorB = spreadsheet.getTableCursor(cellB);
    
    // Corners may come in any order. With A at row 2, column 1 and B at row 0, column 0, the swaps
    // give rows 0 to 2 and columns 0 to 1, and the size becomes 3 rows by 2 columns.
    if (cursorA.row > cursorB.row)
    {
      int hold = cursorA.row;
      
      cursorA.row = cursorB.row;
      cursorB.row = hold;
    }
    
    if (cursorA.field > cursorB.field)
    {
      int hold = cursorA.field;
      
      cursorA.field = cursorB.field;
      cursorB.field = hold;
    }
    
    // cursorB now holds the block size
    cursorB.row = cursorB.row - cursorA.row;
    cursorB.field = cursorB.field - cursorA.field;
    cursorB.row++;
    cursorB.field++;
    
    float result = 0;
    
    for (int loopR = 0; loopR < cursorB.row; loopR++) 
    {
      for (int loopC = 0; loopC < cursorB.field; loopC++)
      {
        result += Float.parseFloat(spreadsheet.getField(cursorA.row+loopR, cursorA.field+loopC).getValue());
      }
    }
    
    return result;
  }
}
