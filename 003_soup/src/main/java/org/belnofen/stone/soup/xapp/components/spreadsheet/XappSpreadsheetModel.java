/*
 * Backs a Swing table with spreadsheet XML held twice: the element given to the constructor as the
 * source, whose cells may hold script text, and a clone as the data, which holds the shown values.
 * Table column 0 shows 1-based row numbers, so each other table column maps to XML field column -
 * 1. processFieldFunction runs a source cell through a JavaScript engine that exposes this model
 * as "Spreadsheet", and writes the result into the data cell. getData builds new XML from both
 * copies.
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

public class XappSpreadsheetModel implements TableModel {
    private Vector<TableModelListener> listeners = new Vector<TableModelListener>();
    private XmlElement source;
    /**
     * Cloned once in the constructor; row and column counts, titles and shown values all come from
     * this copy.
     */
    private XmlElement data;
    private XappSpreadsheet parent;
    private XappSpreadSheetAPI api;
    private JavascriptEngine engine;

    public XappSpreadsheetModel(XmlElement data, XappSpreadsheet parent) {
        this.parent = parent;
        this.source = data;
        this.data = XmlCloner.getClone(data);
        initialiseJavascript();
    }

    public XmlElement getData() {
        return getSource();
    }

    /**
     * Builds a new spreadsheet element with the source's name and columns element, then one row
     * per data row. Each field takes the source text, or the data value when that text is empty.
     */
    private XmlElement getSource() {
        XmlElement source = new XmlElement("spreadsheet");
        source.addAttribute("name", this.source.getAttributeValueByName("name"));
        source.addChild(this.source.getElementByName("columns"));
        for (int loop = 0; loop < getRowCount(); loop++) {
            XmlElement row = source.addChild("row");
            // getColumnCount includes the row-number column, so subtracting one gives the field
            // count; with 3 titles it returns 4, and fields 0 to 2 are copied.
            for (int field = 0; field < getColumnCount() - 1; field++) {
                XmlElement newField = row.addChild("field");
                String value = getSourceField(loop, field).getValue();
                if (value.length() == 0) {
                    value = getField(loop, field).getValue();
                }
                newField.addValue(value);
            }
        }
        return source;
    }

    public XappSpreadSheetAPI getAPI() {
        return api;
    }

    public void addTableModelListener(TableModelListener l) {
        listeners.addElement(l);
    }

    public Class getColumnClass(int columnIndex) {
        return String.class;
    }

    public int getColumnCount() {
        return getNumberOfColumns();
    }

    public String getColumnName(int columnIndex) {
        if (columnIndex == 0)
            return "";
        return getColumnTitle(columnIndex - 1);
    }

    public int getRowCount() {
        return getNumberOfRows();
    }

    /**
     * Column 0 returns the row number as text, so row index 0 shows "1"; other columns read data
     * field columnIndex - 1, or null when it is missing.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0)
            return "" + (rowIndex + 1);
        columnIndex--;
        XmlElement field = getField(rowIndex, columnIndex);
        if (field != null)
            return field.getValue();
        return null;
    }

    public XappSpreadsheet getParent() {
        return parent;
    }

    /**
     * A field is editable unless it is missing or has an enabled attribute other than "true".
     * Column 0 maps to field -1, which getField rejects, so row numbers stay read-only.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        XmlElement field = getField(rowIndex, columnIndex - 1);
        if (field != null) {
            String editable = field.getAttributeValueByName("enabled");
            if (editable != null && !editable.equals("true"))
                return false;
            return true;
        }
        return false;
    }

    public void removeTableModelListener(TableModelListener l) {
        listeners.remove(l);
    }

    /**
     * Writes the text into both copies, so a typed entry also replaces the source cell's text.
     * Unlike setField, this does not refresh the parent.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 0)
            return;
        columnIndex--;
        XmlElement field = getField(rowIndex, columnIndex);
        if (field != null)
            field.setValue(aValue.toString(), 0);
        field = getSourceField(rowIndex, columnIndex);
        if (field != null)
            field.setValue(aValue.toString(), 0);
    }

    private int getNumberOfRows() {
        return data.getElementsByName("row").size();
    }

    /**
     * Counts the children of the columns element, or of the first row if there is none, plus one
     * for the row-number column; with neither, only that column remains.
     */
    private int getNumberOfColumns() {
        XmlElement row = data.getElementByName("columns");
        if (row == null)
            row = data.getElementByName("row");
        if (row == null)
            return 1;
        return row.getElementCount() + 1;
    }

    private String getColumnTitle(int columnIndex) {
        XmlElement row = data.getElementByName("columns");
        if (row == null)
            return null;
        if (row.getElementCount() <= columnIndex)
            return null;
        return row.getElementByIndex(columnIndex).getValue();
    }

    public XmlElement getColumnRenderer(int columnIndex) {
        if (columnIndex == 0)
            return null;
        columnIndex--;
        XmlElement row = data.getElementByName("columns");
        if (row == null)
            return null;
        if (row.getElementCount() <= columnIndex)
            return null;
        return row.getElementByIndex(columnIndex).getElementByName("renderer");
    }

    /**
     * Returns the zero-based field index of the first column whose title equals name, or -1.
     */
    public int getColumnIndex(String name) {
        XmlElement row = data.getElementByName("columns");
        if (row == null)
            return -1;
        for (int loop = 0; loop < row.getElementCount(); loop++) {
            if (row.getElementByIndex(loop).getValue().equals(name))
                return loop;
        }
        return -1;
    }

    public XmlElement getSourceField(int rowIndex, int columnIndex) {
        Vector<XmlElement> rows = source.getElementsByName("row");
        if (rows.size() <= rowIndex)
            return null;
        XmlElement row = rows.elementAt(rowIndex);
        if (row.getElementCount() <= columnIndex || columnIndex < 0)
            return null;
        return row.getElementByIndex(columnIndex);
    }

    /**
     * Takes zero-based field positions, not table columns; returns null for a row past the end or
     * a column that is negative or past the row's fields.
     */
    public XmlElement getField(int rowIndex, int columnIndex) {
        Vector<XmlElement> rows = data.getElementsByName("row");
        if (rows.size() <= rowIndex)
            return null;
        XmlElement row = rows.elementAt(rowIndex);
        if (row.getElementCount() <= columnIndex || columnIndex < 0)
            return null;
        return row.getElementByIndex(columnIndex);
    }

    public String getValueAt(String cellName) {
        TableCursor cursor = getTableCursor(cellName);
        if (cursor.row < 0 || cursor.field < 0)
            return null;
        XmlElement field = getField(cursor.row, cursor.field);
        if (field == null)
            return null;
        return field.getValue();
    }

    public String getSourceField(String cellName) {
        TableCursor cursor = getTableCursor(cellName);
        if (cursor.row < 0 || cursor.field < 0) {
            return null;
        }
        XmlElement field = getSourceField(cursor.row, cursor.field);
        if (field == null) {
            return null;
        }
        return field.getValue();
    }

    public void setField(String cellName, String value) {
        TableCursor cursor = getTableCursor(cellName);
        getField(cursor.row, cursor.field).setValue(value, 0);
        parent.refresh();

    }

    public void setField(int row, int column, String value) {
        getField(row, column).setValue(value, 0);
        parent.refresh();
    }

    public void setSourceField(String cellName, String value) {
        TableCursor cursor = getTableCursor(cellName);
        getSourceField(cursor.row, cursor.field).setValue(value, 0);
        parent.refresh();
    }

    /**
     * Splits the name at its first digit: the leading text is matched against column titles, and
     * the rest is parsed as a 1-based row. With titles Name and Price, "Price3" gives field 1, row
     * 2. A name without digits gives -1 for both, and "A1B" makes parseInt throw.
     */
    public TableCursor getTableCursor(String cellName) {
        int cursor = 0;
        while (cursor < cellName.length() && !Character.isDigit(cellName.charAt(cursor)))
            cursor++;
        if (cursor == cellName.length())
            return new TableCursor(-1, -1);
        String columnName = cellName.substring(0, cursor);
        int column = getColumnIndex(columnName);
        int row = Integer.parseInt(cellName.substring(cursor)) - 1;
        return new TableCursor(column, row);
    }

    /**
     * A registration failure is only printed, so construction still completes.
     */
    private void initialiseJavascript() {
        api = new XappSpreadSheetAPI(this);
        engine = new JavascriptEngine();
        try {
            engine.register(api, "Spreadsheet");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips column 0 and cells whose source text is missing or empty. Before evaluation, it points
     * the API cursor at the cell, using the zero-based field.
     */
    public void processFieldFunction(int rowIndex, int columnIndex) {
        if (columnIndex == 0)
            return;
        columnIndex--;
        XmlElement script = getSourceField(rowIndex, columnIndex);
        XmlElement field = getField(rowIndex, columnIndex);
        if (script == null || script.getValue() == null || script.getValue().length() == 0)
            return;
        api.cursor.row = rowIndex;
        api.cursor.field = columnIndex;
        String value = XappDB.findValue(script.getValue(), engine);
        field.setValue(value, 0);
    }

    public JavascriptEngine getJavascriptEngine() {
        return engine;
    }


}
