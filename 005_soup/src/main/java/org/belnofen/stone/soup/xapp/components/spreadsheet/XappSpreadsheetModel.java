/*
 * Adapts a spreadsheet XML element to a Swing TableModel with an extra leading column showing
 * one-based row numbers, so table column n maps to data column n-1. It keeps two trees: source is
 * the element passed in and holds each field's original text, such as a script, while data is a
 * clone holding the values shown. processFieldFunction runs a field's source text through the
 * JavaScript engine and stores the result in data. Edits from the table write both trees. Cell
 * names like "Qty3" are parsed by getTableCursor into a column index, found from the column
 * titles, and a zero-based row.
 */
package org.belnofen.stone.soup.xapp.components.spreadsheet;

import java.util.Vector;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.belnofen.stone.soup.cursor.TableCursor;
import org.belnofen.stone.soup.xapp.XappDB;
import org.belnofen.stone.soup.xapp.javascript.JavascriptEngine;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlCloner;

public class XappSpreadsheetModel implements TableModel
{
  private Vector listeners = new Vector();
  private XmlElement source;
  private XmlElement data;
  private XappSpreadsheet parent;
  private XappSpreadSheetAPI api;
  private JavascriptEngine engine;

  public XappSpreadsheetModel(XmlElement data, XappSpreadsheet parent)
  {
    super();
    this.parent = parent;
    source = data;
    // data starts as a copy, so computed values can replace field text while the scripts stay in
    // source.
    this.data = XmlCloner.getClone(data);
    
    initialiseJavascript();
  }

  public XmlElement getData()
  {
    return getSource();
  }

  /**
   * Builds a new "spreadsheet" element with the source's name attribute, its columns element and
   * one row per data row. Each field takes the source text, or the shown value when that text is
   * empty.
   */
  private XmlElement getSource()
  {
    XmlElement xSource = new XmlElement("spreadsheet");
    
    xSource.addAttribute("name", source.getAttributeValueByName("name"));
    xSource.addChild(source.getElementByName("columns"));
    
    for (int loopR = 0; loopR < getRowCount(); loopR++)
    {
      XmlElement xRow = xSource.addChild("row");
      
      // getColumnCount counts the row number column, so one less gives the data columns.
      for (int loopF = 0; loopF < getColumnCount()-1; loopF++)
      {
        XmlElement xField = xRow.addChild("field");
        String field = getSourceField(loopR, loopF).getValue();
        
        // empty source fields fall back to the current value
        if (field.length() == 0) field = getField(loopR, loopF).getValue();
        xField.addValue(field);
      }
    }
      
    return xSource;
  }
  
  public XappSpreadSheetAPI getAPI()
  {
    return api;
  }

  public void addTableModelListener(TableModelListener l)
  {
    listeners.addElement(l);
  }

  public Class getColumnClass(int columnIndex)
  {
    return String.class;
  }

  public int getColumnCount()
  {
    return getNumberOfColumns();
  }

  public String getColumnName(int columnIndex)
  {
    if (columnIndex == 0) return "";
    
    return getColumnTitle(columnIndex-1);
  }

  public int getRowCount()
  {
    return getNumberOfRows();
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
    // column 0 shows the row number
    if (columnIndex == 0) return ""+(rowIndex+1);
    
    columnIndex--;
    XmlElement field = getField(rowIndex, columnIndex);
    
    if (field != null) return field.getValue();
    
    return null;
  }

  public XappSpreadsheet getParent()
  {
    return parent;
  }

  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    // Column 0 maps to -1 here, for which getField returns null, so the row number column is never
    // editable. Any other field is editable unless it has an "enabled" attribute whose value
    // differs from "true".
    XmlElement field = getField(rowIndex, columnIndex-1);
    
    if (field != null) 
    {
      String editable = field.getAttributeValueByName("enabled");
      
      if ((editable != null) && !editable.equals("true")) return false;
      return true;
    }
    
    return false;
  }

  public void removeTableModelListener(TableModelListener l)
  {
    listeners.remove(l);
  }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
    if (columnIndex == 0) return;
    
    columnIndex--;
    XmlElement field = getField(rowIndex, columnIndex);
    
    // Both trees receive the edit, so the typed text also becomes the field's source and is what
    // processFieldFunction evaluates next.
    if (field != null) field.setValue(aValue.toString(), 0);
    
    field = getSourceField(rowIndex, columnIndex);
    if (field != null) field.setValue(aValue.toString(), 0);
  }
  
  private int getNumberOfRows()
  {
    return data.getElementsByName("row").size();
  }
  
  private int getNumberOfColumns()
  {
    // Columns are counted from the titles element, else from a "row" element, plus one for the row
    // number column; with neither, only that column exists.
    XmlElement row = data.getElementByName("columns");
    
    if (row == null) row = data.getElementByName("row");
    if (row == null) return 1;
    
    return row.getElementCount()+1;
  }
  
  private String getColumnTitle(int columnIndex)
  {
    XmlElement row = data.getElementByName("columns");
    
    if (row == null) return null;
    if (row.getElementCount() <= columnIndex) return null;
    return row.getElementByIndex(columnIndex).getValue();
  }
  
  public XmlElement getColumnRenderer(int columnIndex)
  {
    if (columnIndex == 0) return null;
    
    columnIndex--;
    
    XmlElement row = data.getElementByName("columns");
    
    if (row == null) return null;
    if (row.getElementCount() <= columnIndex) return null;
    return row.getElementByIndex(columnIndex).getElementByName("renderer");
  }
  
  /**
   * Returns the zero-based data column whose title matches exactly, or -1.
   */
  public int getColumnIndex(String name)
  {
    XmlElement row = data.getElementByName("columns");
    
    if (row == null) return -1;
    for (int loop = 0; loop < row.getElementCount(); loop++)
    {
      if (row.getElementByIndex(loop).getValue().equals(name)) return loop;
    }
    
    return -1;
  }
  
  public XmlElement getSourceField(int rowIndex, int columnIndex)
  {
    Vector rows = source.getElementsByName("row");
    
    if (rows.size() <= rowIndex) return null;
    
    XmlElement row = (XmlElement)rows.elementAt(rowIndex);
    
    if ((row.getElementCount() <= columnIndex) || (columnIndex < 0)) return null;
    return row.getElementByIndex(columnIndex);
  }
  
  public XmlElement getField(int rowIndex, int columnIndex)
  {
    Vector rows = data.getElementsByName("row");
    
    // A row or column index at or past the end gives null instead of an exception.
    if (rows.size() <= rowIndex) return null;
    
    XmlElement row = (XmlElement)rows.elementAt(rowIndex);
    
    if ((row.getElementCount() <= columnIndex) || (columnIndex < 0)) return null;
    return row.getElementByIndex(columnIndex);
  }
  
  
  public String getValueAt(String cellName)
  {
    TableCursor cursor = getTableCursor(cellName);
    
    // Either part may fail to resolve, such as an unknown column title, and then null is returned.
    if ((cursor.row < 0) || (cursor.field < 0)) return null;
    
    XmlElement field = getField(cursor.row, cursor.field);
    
    if (field == null) return null;
    
    return field.getValue();
  }
  
  public String getSourceField(String cellName)
  {
    TableCursor cursor = getTableCursor(cellName);
    
    if ((cursor.row < 0) || (cursor.field < 0)) return null;
    
    XmlElement field = getSourceField(cursor.row, cursor.field);
    
    if (field == null) return null;
    
    return field.getValue();
  }
  
  public void setField(String cellName, String value)
  {
    TableCursor cursor = getTableCursor(cellName);
    
    getField(cursor.row, cursor.field).setValue(value, 0);
    // The parent is refreshed after every single write.
    parent.refresh();
  }
  
  public void setField(int row, int column, String value)
  {
    getField(row, column).setValue(value, 0);
    parent.refresh();
  }


  public void setSourceField(String cellName, String value)
  {
    TableCursor cursor = getTableCursor(cellName);
    
    getSourceField(cursor.row, cursor.field).setValue(value, 0);
    parent.refresh();
  }
  
  /**
   * Scans to the first digit: the text before it is looked up as a column title and the rest is
   * parsed as a one-based row, so "Qty12" gives Qty's column and row 11. A name without digits
   * gives (-1,-1), and an unknown title gives column -1 with a real row. Text after the first
   * digit that is not an integer throws NumberFormatException.
   */
  public TableCursor getTableCursor(String cellName)
  {
    int cursor = 0;

    // split the cell name into column name and row number
    while ((cursor < cellName.length()) && (!Character.isDigit(cellName.charAt(cursor)))) cursor++;
    
    if (cursor == cellName.length()) return new TableCursor(-1,-1);

    String columnName = cellName.substring(0, cursor);
    int column = getColumnIndex(columnName);
    int row = Integer.parseInt(cellName.substring(cursor))-1;
    
    return new TableCursor(column, row);
  }
  
  /**
   * Each model gets its own API object and engine, with the API registered under the name
   * "Spreadsheet". A registration failure is printed and construction continues.
   */
  private void initialiseJavascript()
  {
    api = new XappSpreadSheetAPI(this);
    engine = new JavascriptEngine();
    
    try
    {
      engine.register(api, "Spreadsheet");
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Takes a table column index, so the row number column is skipped and the rest are shifted down
   * by one.
   */
  public void processFieldFunction(int rowIndex, int columnIndex)
  {
    if (columnIndex == 0) return;
    
    columnIndex--;
    
    XmlElement script = getSourceField(rowIndex, columnIndex);
    XmlElement field = getField(rowIndex, columnIndex);
    
    // Fields with no source text keep their current value.
    if ((script == null) || (script.getValue() == null) || (script.getValue().length() == 0)) return;
    
    // Setting the API cursor first lets the script refer to bare column titles on this row.
    api.cursor.row = rowIndex;
    api.cursor.field = columnIndex;
    String value = XappDB.findValue(script.getValue(), engine);
    
    // Only data receives the result, so source keeps the script for later runs.
    field.setValue(value, 0);
  }
  
  public JavascriptEngine getJavascriptEngine()
  {
    return engine;
  }
}
