package org.belnofen.stone.soup.mjdb.data.group;

import java.util.Vector;

import org.belnofen.stone.soup.mjdb.data.field.CompareException;
import org.belnofen.stone.soup.mjdb.data.field.ConstructException;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.FieldListener;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.SetException;

/**
 * This features also some information extracted from the mix of data. It is
 * stored in private variables retrieved through the interface.
 */
public class Table extends Field implements DataGroupInterface, FieldListener {
  /**
   * Title and type rows stay null until setNoOfColumns or addColumn creates them.
   */
  public Table() {
    
  }
  
  /**
   * Create a table with the pre-determined number of columns.
   */
  public Table(int noOfColumns) {
    // Lock and set failures are ignored, so the constructor never throws.
    try {
      setNoOfColumns(noOfColumns, this);
    } catch(LockException e) {
      
    } catch(SetException e) {
	
	  }
  }
  
  private String name = "Table";
  private int noOfColumns = 0;
  private int noOfRows = 0;
  private Row columnTitles;
  private Row columnTypes;
  private Row columnConstraints;
  
  /**
   * noOfRows is kept in step with rows.size() by every add, insert and remove.
   */
  private Vector rows = new Vector();

  public int compare(Field field) throws CompareException {
    return 0;
  }
  
  
  public void dump() {
    System.out.println("Titles:");
    for(int i = 0; i < getNoOfColumns(); i++) {
      System.out.println(i+": "+getColumnTitle(i));
    }
    System.out.println("\nData:");
    for(int y = 0; y < getNoOfRows(); y++) {
      for(int x = 0; x < getNoOfColumns(); x++) {
        try {  
          System.out.print(getField(x,y)+"\t");
        } catch(DatabaseException e) {e.printStackTrace();}
      }
      System.out.println("");
    }
  }

/**
 * Scan the indicated column for the specified value.
 * Return the row if fount, otherwise return -1.
 */
  public int findInCol(int col, String value) throws DatabaseException {
    // Cells are compared by toString(), and the first matching row wins.
    if(col >= noOfColumns) return -1;
    for(int r = 0; r < noOfRows; r++) {
      if(getField(col, r) != null && getField(col, r).toString().equals(value)) return r;
    }
    return -1;
  }

  public Object getColumnTitle(int i) {
    return columnTitles.getField(i);
  }
  
  public int getColumnTitleIndex(String title) {
    int index = -1;
    for(int i = 0; i < getNoOfColumns(); i++) {
      // The match is an exact, case-sensitive title match on the first such column; -1 means none.
      if(columnTitles.getField(i) != null && title.equals(columnTitles.getField(i).toString())) {
        index = i;
        break;
      }
    }
    return index;
  }
  
  public Row getColumnTitles() {
    return columnTitles;
  }

  public Object getColumnType(int i) {
    return columnTypes.getField(i);
  }
  
  public Object getColumnTypes(int i) {
    return columnTypes.getField(i);
  }
  
  public Object getField(int column, int row) throws DatabaseException {
    // Only upper bounds are checked. Negative indices reach the Vector, which throws its own
    // exception.
    if(column >= noOfColumns || row >= noOfRows)
    throw new DatabaseException("getField column:"+column+" row:"+row+" out of range");
    else return ((Row)rows.elementAt(row)).getField(column);
    
  }
  
  public Object getField(String column, int row) throws DatabaseException {
    int col = getColumnTitleIndex(column);
    if(col < 0 || col >= noOfColumns || row >= noOfRows)
    throw new DatabaseException("getField column:"+column+" row:"+row+" not found");
    else return ((Row)rows.elementAt(row)).getField(col);
    
  }
  
  public String getName() {
    return name;
  }
  
  public int getNoOfColumns() {
    return noOfColumns;
  }
  
  public int getNoOfRows() {
    return noOfRows;
  }

  public Row getRow(int i) {
    return (Row)rows.elementAt(i);
  }

  public String getValue(String select) {
    return null;
  }
 
  public void setColumnTitle(int i, Object value, Object data) throws LockException, SetException {
    if (locked == true && isLockOwner(data) == false) throw new LockException(this+"is locked");
    columnTitles.setField(i, value, data);
    if(report == true) reportChange(data);
  }
  
  public void setColumnType(int i, Object value, Object data) throws LockException, SetException {
    if (locked == true && isLockOwner(data) == false) throw new LockException(this+"is locked");
    columnTypes.setField(i, value, data);
    if(report == true) reportChange(data);
  }
  
  /**
   * Set the field at the given column and row, passing data on to the row.
   */
  public void setField(int column, int row, Object value, Object data) throws LockException, SetException, DatabaseException {
    if (locked == true && isLockOwner(data) == false) throw new LockException(this+"is locked");
    if(column >= noOfColumns || row >= noOfRows)
    throw new DatabaseException("setField column:"+column+" row:"+row+" out of range");
    else ((Row)rows.elementAt(row)).setField(column, value, data);
    if(report == true) reportChange(data);
  }
  
  /**
   * Set a field in the last row of the table.
   * The verification on locks etc is as for setting the whole row.
   */
  public void setField(int column, Object value, Object data) throws LockException, SetException, DatabaseException {
    // This form targets the last row, so the table needs at least one row. The row is handed this
    // table as data rather than the caller's object.
    if (locked == true && isLockOwner(data) == false) throw new LockException(this+"is locked");
    if(column >= noOfColumns) throw new DatabaseException("setField column:"+column+" out of range");
    else ((Row)rows.elementAt(getNoOfRows()-1)).setField(column, value, this);
    if(report == true) reportChange(data);
  }
  
  public void setField(String column, int row, Object value, Object data) throws LockException, SetException, DatabaseException {
    int col = getColumnTitleIndex(column);
    if (locked == true && isLockOwner(data) == false) throw new LockException(this+"is locked");
    if(col < 0 || col >= noOfColumns || row >= noOfRows)
    throw new DatabaseException("setField column:"+column+" row:"+row+" not found");
    else ((Row)rows.elementAt(row)).setField(col, value, data);
    if(report == true) reportChange(data);
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public void setNoOfColumns(int columns, Object data) throws LockException, SetException {
    if (locked == true && isLockOwner(data) == false) throw new LockException(this+"is locked");
    this.noOfColumns = columns;
    // Titles and types are replaced by fresh rows of "". Existing data rows keep their old cell
    // count.
    columnTitles = new Row(noOfColumns, false);
    columnTypes = new Row(noOfColumns, false);
    if(report == true) reportChange(data);
  }
  
  /**
   * set row number i to new value (set the whole row so overwriting)
   */
  public void setRow(Row row, int i, Object data)  throws LockException, SetException {
    if (locked == true && isLockOwner(data) == false) throw new LockException(this+"is locked");
    rows.setElementAt(row, i);
    if(report == true) reportChange(data);
  }
  
  public void setValue(String select, String value, Object data) throws LockException, ConstructException {
    
  }
  
  public String toString() {
    return name+" Rows:"+getNoOfRows()+" Cols:"+getNoOfColumns();
  }
  
  /**
   * Add a column and an empty field to each of the rows present (not a blank row).
   */
  public void addColumn(Object title, Object data) throws SetException, LockException {
    if (locked == true) throw new LockException(this+"is locked");
    noOfColumns++;
    // A table built with no arguments gets zero-length title and type rows on its first addColumn.
    if(columnTitles == null) columnTitles = new Row(0);
    if(columnTypes == null) columnTypes = new Row(0);
    columnTitles.addField(title, this);
    columnTypes.addField(null, this);
    for(int i = 0; i < getNoOfRows(); i++) {
      // Existing rows get a null cell for the new column.
      getRow(i).addField(true, this);
    }
    if(report == true) reportChange(data);
  }
  
  /**
   * Add a new blank row to the end of the table.
   */
  public Row addRow(Object data) throws LockException {
    if (locked == true && isLockOwner(data) == false) throw new LockException(this+"is locked");
    // A new row has one null cell per current column.
    Row row = new Row(noOfColumns);
    rows.addElement(row);
    noOfRows++;
    if(report == true) reportChange(data);
    return row;
  }
  
  /**
   * Add an existing row (removed from another table or something).
   */
  public void addRow(Row row, Object data) throws LockException {
    if (locked == true) throw new LockException(this+"is locked");
    // The row's cell count is not compared with the table's column count.
    rows.addElement(row);
    noOfRows++;
    if(report == true) reportChange(data);
  }
  
  /**
   * Add an existing table to this one. Checks number of columns is correct.
   */
  public void addTable(Table table, Object data) throws DatabaseException, LockException {
    if (locked == true) throw new LockException(this+"is locked");
    // Only the column counts must match. The same Row objects are then shared by both tables
    // rather than copied.
    if(table.getNoOfColumns() != getNoOfColumns()) throw new DatabaseException("Table to be added has wrong number of columns.");
    for(int i = 0; i < table.getNoOfRows(); i++) {
      addRow(table.getRow(i), data);
    }
    if(report == true) reportChange(data);
  }
  
  
  /**
   * Automatically vrap all cells of the table with a wrapper.
   * All must be derived from Field so that they can use the Field
   * type notifications.
   */
  public void autoWrap(Object data) throws SetException, LockException {
    if (locked == true && isLockOwner(data) == false) throw new LockException(this+"is locked");
    for(int i = 0; i < noOfRows; i++) {
      getRow(i).autoWrap(data);
    }
    if(report == true) reportChange(data);
  }
  
  /**
   * Automatically vrap all cells of the table with a wrapper as StringFields
   * All must be derived from Field so that they can use the Field
   * type notifications.
   */
  public void autoWrapAsStrings(Object data) throws SetException, LockException {
    if (locked == true) throw new LockException(this+"is locked");
    for(int i = 0; i < noOfRows; i++) {
      getRow(i).autoWrapAsStrings(data);
    }
    if(report == true) reportChange(data);
  }
  
  /**
   * Insert a new row.
   */
  public void insertRow(Row row, int at, Object data) throws LockException {
    if (locked == true && isLockOwner(data) == false) throw new LockException(this+"is locked");
    // Positions at and after 'at' shift down by one.
    rows.insertElementAt(row, at);
    noOfRows++;
    if(report == true) reportChange(data);
  }
  
  /**
   * Remove column i from the table.
   */
  public void removeColumn(int i, Object data) throws LockException {
    if (locked == true && isLockOwner(data) == false) throw new LockException(this+"is locked");
    // The column is removed from titles, types and every row, keeping all of them the same width.
    noOfColumns--;
    if(columnTitles != null) columnTitles.removeField(i, data);
    if(columnTypes != null) columnTypes.removeField(i, data);
    for(int j = 0; j < getNoOfRows(); j++) {
      getRow(j).removeField(i, data);
    }
    if(report == true) reportChange(data);
  }
  
  /**
   * Remove a row of the table.
   */
  public void removeRow(int i, Object data) throws LockException {
    if (locked == true && isLockOwner(data) == false) throw new LockException(this+"is locked");
    rows.removeElementAt(i);
    noOfRows--;
    if(report == true) reportChange(data);
  }
  
  /**
   * Remove a reference to a row ofthe table.
   */
  public void removeRow(Row row, Object data) throws LockException {
    if (locked == true && isLockOwner(data) == false) throw new LockException(this+"is locked");
    if(rows.removeElement(row)) noOfRows--;
    if(report == true) reportChange(data);
  }
  
  public void addListener(FieldListener lf) {
    super.addListener(lf);
    for(int i = 0; i < getNoOfRows(); i++) {
      // The table listens to each row and each row to its Field cells, so a cell change reaches
      // this table's listeners.
      getRow(i).addListener(this);
    }
  }
  
  public void receiveChange(Object lc, Object data) {
    // Forwards the change object unchanged, the same way Row does.
    reportChange(lc);
  }
}
