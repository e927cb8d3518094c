/*
 * Adapts an XML spreadsheet element to a Swing table and evaluates cell scripts. Two trees are
 * kept: source is the element passed in and holds each cell's script text, while data is a clone
 * that holds the shown values. Table column 0 is a row-number column, so table-facing methods
 * subtract one before indexing XML fields, while getField, getSourceField and the cell-name API
 * take zero-based data columns. processFieldFunction runs a source cell's script through a
 * JavaScript engine that exposes the API object as "Spreadsheet" and writes the result into the
 * clone. getData merges both trees back into one element.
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
    private Vector listeners;
    /**
     * Element given to the constructor; its fields are read as scripts and are written by
     * setValueAt and setSourceField.
     */
    private XmlElement source;
    /**
     * Clone of source made at construction; row counts, column counts and shown values all come
     * from here.
     */
    private XmlElement data;
    private XappSpreadsheet parent;
    private XappSpreadSheetAPI api;
    private JavascriptEngine engine;

    public XappSpreadsheetModel(XmlElement data, XappSpreadsheet parent)
    {
        listeners = new Vector();
        this.parent = parent;

        source = data;
        // Cloning keeps computed values out of source, so a script in source is still there after
        // its result is stored.
        this.data = XmlCloner.getClone(data);

        // Runs after both trees are set, because the API is built with this model.
        initializeJavascript();

    }


    public XmlElement getData()
    {
        return getSource();
    }

    /**
     * Builds a new spreadsheet element with the source name and columns header, then one field per
     * data cell. Each field takes the source text when it is non-empty, otherwise the computed
     * value from the clone. getColumnCount()-1 leaves out the row-number column: a header of 3
     * columns gives 4 table columns and 3 fields per row.
     */
    private XmlElement getSource()
    {
        XmlElement xSource = new XmlElement("spreadsheet");
        xSource.addAttribute("name",source.getAttributeValueByName("name"));
        xSource.addChild(source.getElementByName("columns"));
        for (int loopR = 0; loopR < getRowCount(); loopR++)
        {
            XmlElement xRow = xSource.addChild("row");
            for (int loopF = 0; loopF < getColumnCount()-1; loopF++)
            {
                XmlElement xField = xRow.addChild("field");
                String field = getSourceField(loopR, loopF).getValue();
                if (field.length() == 0)
                {
                    field = getField(loopR, loopF).getValue();
                }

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

    /**
     * Column 0 has an empty header. Other columns use the clone's header text, which is null when
     * there is no columns element or the index is past its end.
     */
    public String getColumnName(int columnIndex)
    {
        if (columnIndex == 0)
        {
           return "";
        }
        return getColumnTitle(columnIndex-1);
    }

    public int getRowCount()
    {
        return getNumberOfRows();
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        if (columnIndex == 0)
        {
           // The row-number column shows one-based numbers, so row 0 reads "1".
           return ""+(rowIndex+1);
        }

        columnIndex--;
        XmlElement field = getField(rowIndex,columnIndex);
        if (field != null)
        {
            return field.getValue();
        }
        return null;
    }

    public XappSpreadsheet getParent()
    {
        return parent;
    }

    /**
     * Column 0 maps to data column -1, which getField rejects, so the row-number column is never
     * editable. Other cells are editable when they exist and their enabled attribute is absent or
     * "true".
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        XmlElement field = getField(rowIndex,columnIndex-1);

        if (field != null)
        {
            String editable = field.getAttributeValueByName("enabled");
            if (editable == null || editable.equals("true"))
            {
               return true;
            }

        }
        return false;

    }

    public void removeTableModelListener(TableModelListener l)
    {
        listeners.remove(l);
    }

    /**
     * Writes the same text into both the clone and source. A typed value therefore replaces any
     * script in that cell for later processFieldFunction and getData calls.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        if (columnIndex == 0)
        {
           return;
        }
        columnIndex--;
        XmlElement field = getField(rowIndex,columnIndex);
        if (field != null)
        {
            field.setValue(aValue.toString(),0);
        }
        field = getSourceField(rowIndex,columnIndex);
        if (field != null)
        {
            field.setValue(aValue.toString(),0);
        }

    }

    //===================== DataModel =========================
    private int getNumberOfRows()
    {
        return data.getElementsByName("row").size();
    }

    /**
     * Counts the header's children, or the first row's children when there is no header, plus one
     * for the row-number column. With neither present, the table has only that column.
     */
    private int getNumberOfColumns()
    {
        XmlElement row = data.getElementByName("columns");
        if (row == null)
        {
            row = data.getElementByName("row");
        }
        if (row == null)
        {
           return 1;
        }
        return row.getElementCount()+1;
    }

    private String getColumnTitle(int columnIndex)
    {
        XmlElement row = data.getElementByName("columns");
        if (row == null)
        {
           return null;
        }

        if (row.getElementCount() <= columnIndex)
        {
            return null;
        }

        return row.getElementByIndex(columnIndex).getValue();

    }

    /**
     * Takes a table column index and returns the renderer child of that column's header element.
     * It returns null for column 0, a missing header or an index out of range.
     */
    public XmlElement getColumnRenderer(int columnIndex)
    {
        if (columnIndex == 0)
        {
           return null;
        }
        columnIndex--;

        XmlElement row = data.getElementByName("columns");
        if (row == null)
        {
           return null;
        }

        if (row.getElementCount() <= columnIndex)
        {
            return null;
        }

        return row.getElementByIndex(columnIndex).getElementByName("renderer");

    }

    /**
     * Returns the zero-based data column whose header text equals name, with the first match
     * winning, or -1 when none matches.
     */
    public int getColumnIndex(String name)
    {
        XmlElement row = data.getElementByName("columns");
        if (row == null)
        {
           return -1;
        }
        for (int loop = 0; loop < row.getElementCount(); loop++)
        {
            if (row.getElementByIndex(loop).getValue().equals(name))
            {
                return loop;
            }
        }
        return -1;
    }

    /**
     * Row and column are zero-based data indexes; out-of-range rows and out-of-range or negative
     * columns give null.
     */
    public XmlElement getSourceField(int rowIndex, int columnIndex)
    {
        Vector rows = source.getElementsByName("row");
        if (rows.size() <= rowIndex)
        {
            return null;
        }
        XmlElement row = (XmlElement)rows.elementAt(rowIndex);
        if ((row.getElementCount() > columnIndex) && (columnIndex >= 0))
        {
            return row.getElementByIndex(columnIndex);
        }
        return null;

    }

    public XmlElement getField(int rowIndex, int columnIndex)
    {
        Vector rows = data.getElementsByName("row");
        if (rows.size() <= rowIndex)
        {
            return null;
        }
        XmlElement row = (XmlElement)rows.elementAt(rowIndex);
        if ((row.getElementCount() > columnIndex) && (columnIndex >= 0))
        {
            return row.getElementByIndex(columnIndex);
        }
        return null;
    }

    //=================== API Support ===================
    public String getValueAt(String cellName)
    {
        TableCursor cursor = getTableCursor(cellName);
        if (cursor.row < 0 || cursor.field < 0)
        {
            return null;
        }

        XmlElement field = getField(cursor.row,cursor.field);
        if (field == null)
        {
            return null;
        }
        return field.getValue();
    }

    /**
     * Same lookup as above, but it returns the source text, that is, the cell's script.
     */
    public String getSourceField(String cellName)
    {
        TableCursor cursor = getTableCursor(cellName);
        if (cursor.row < 0 || cursor.field < 0)
        {
            return null;
        }

        XmlElement field = getSourceField(cursor.row,cursor.field);
        if (field == null)
        {
            return null;
        }
        return field.getValue();
    }

    /**
     * Expects the name to resolve to an existing cell; the parent is refreshed after each write.
     */
    public void setField(String cellName, String value)
    {
        TableCursor cursor = getTableCursor(cellName);
        getField(cursor.row,cursor.field).setValue(value,0);
        parent.refresh();
    }

    /**
     * The column here is a data index, without the row-number offset that setValueAt removes.
     */
    public void setField(int row, int column, String value)
    {
        getField(row,column).setValue(value,0);
        parent.refresh();
    }

    public void setSourceField(String cellName, String value)
    {
        TableCursor cursor = getTableCursor(cellName);
        getSourceField(cursor.row,cursor.field).setValue(value,0);
        parent.refresh();
    }

    /**
     * Splits the name at its first digit: the leading text is matched against header titles and
     * the rest is a one-based row. For "Price3" the column is the one whose header reads Price,
     * and the row is 2. A name with no digit gives (-1,-1). A row part containing non-digits makes
     * Integer.parseInt throw NumberFormatException.
     */
    public TableCursor getTableCursor(String cellName)
    {
        int cursor;
        for (cursor = 0; cursor < cellName.length(); cursor++)
        {
            if (Character.isDigit(cellName.charAt(cursor)))
            {
                break;
            }
        }

        if (cursor == cellName.length())
        {
            return new TableCursor(-1,-1);
        }
        String columnName =  cellName.substring(0,cursor);

        int column = getColumnIndex(columnName);

        int row = Integer.parseInt(cellName.substring(cursor))-1;
        return new TableCursor(column,row);
    }

    //================= Javascript ======================
    private void initializeJavascript()
    {
        // A registration failure is only printed, which leaves the engine without the Spreadsheet
        // object while the model keeps working.
        api = new XappSpreadSheetAPI(this);
        engine = new JavascriptEngine();
        try
        {
            engine.register(api,"Spreadsheet");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }




    /**
     * Evaluates the script stored in the source cell and stores its result in the clone's cell.
     * Column 0 is skipped, as are cells with no script or an empty one. The API cursor is set to
     * the cell first, so the script runs with that cell as the current position.
     */
    public void processFieldFunction(int rowIndex, int columnIndex)
    {
        if (columnIndex == 0)
        {
            return;
        }
        columnIndex--;
        XmlElement script = getSourceField(rowIndex,columnIndex);
        XmlElement field = getField(rowIndex,columnIndex);
        if (script == null)
        {
            return;
        }
        if (script.getValue() == null)
        {
            return;
        }
        if (script.getValue().length() == 0)
        {
            return;
        }

        api.cursor.row = rowIndex;
        api.cursor.field = columnIndex;

        String value = XappDB.findValue(script.getValue(), engine);
        field.setValue(value,0);


    }

}
