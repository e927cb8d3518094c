package org.belnofen.stone.soup.mjdb.data.group;

import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.IntField;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.SetException;
import org.belnofen.stone.soup.mjdb.data.functions.JoinException;
import org.belnofen.stone.soup.mjdb.data.functions.Search;

/**
 * The link set acts as an instruction set for dummy rows to link
 * rows in two tables togeteher using as their common value the
 * value in the indicated column.
 * 
 * For example: T1 has a column k
 *                    k = 2
 *                    k = 9
 *                    k = 5
 *                k = 17
 *                k = 12
 *              T2 has a column k
 *                    k = 8
 *                    k = 9
 *                    k = 6
 *                    k = 5
 *                k = 4
 *                k = 15
 *              The table of links has 
 *                T1 k = 9  and T2 k = 9
 *                T1 k = 5  and T2 k = 5
 * 
 * The link set acts as a table of links to link individual tables
 * together.
 */
public class LinkSet extends Table {
  /**
   * Column indices within each link row, not counts. COLUMNS is the index of the column-set cell
   * (5), and super(6) gives indices 0 to 5.
   */
  public static int TABLE_A = 0;
  public static int COLUMN_A = 1;
  public static int TABLE_B = 2;
  public static int COLUMN_B = 3;
  public static int LINK_ROW = 4;
  public static int COLUMNS = 5;
  
  private int columnCount = 0;
  private Row row; // The current row to add data to.
  
  /**
   * Create an empty link record.
   * More information must be added before the link can be used.
   */
  public LinkSet() {
    // Six columns hold table A, column A, table B, column B, the link row and the column set, in
    // that index order.
    super(6); // KeyA ColA TableB KeyB LinkRow Columns
  } 
  
  public int getColumnCount() { return columnCount; }
  
  public String getValue(String name) {
    return null;
  }
  
  public void join(int column) throws JoinException {
    try {
      // Repeat once for each row in the table of links (need to leave a blank one so sub one)
      for(int i = 0; i < getNoOfRows() - 1; i++) {
        // The loop bound of getNoOfRows() - 1 skips the last row, because addLink always leaves a
        // freshly added blank row at the end.
        Table tableA = (Table)getField(TABLE_A, i);
        // The value in COLUMN_A is used as a row index into table A, and the join column picks the
        // cell in that row.
        Field value = (Field)tableA.getField(((IntField)getField(COLUMN_A, i)).getValue(), column);
        Table dummyRowTable = (Table)getField(TABLE_B, i);
        int dummyRowKeyColumn = ((IntField)getField(COLUMN_B, i)).getValue();
        Field dummyRowKey = value;
        // Rows of table B whose key column matches that cell.
        Table dummyRows = Search.search(dummyRowTable, dummyRowKeyColumn, dummyRowKey);
        try {
          // The matching rows are recorded in this link row. This link set is passed as the data
          // object for the lock-owner check.
          getRow(i).setField(LINK_ROW, dummyRows, this);
        } catch(LockException e) {
          throw new JoinException("join:"+e); // Should catch at architect level
        } catch(SetException e) {
          throw new JoinException("join:"+e);
        }
      }
    } catch(JoinException e) {
      throw e;
    } catch(Exception e) {
      // Any other failure is passed on to the caller as a JoinException.
      throw new JoinException("join:"+e);
    }
  }
  
  public void addLink(
    int columnA,
    Table tableB,
    int columnB,
    ColumnSet columns,
    Object data) throws LockException, SetException {
      
      // addLink fills the current row first, then adds a new blank row that becomes current for
      // the next link. TABLE_A is not set here.
      if(row == null) row = addRow(data);
      row.setField(this.COLUMN_A, new IntField(columnA), this);
      row.setField(this.TABLE_B, tableB, this);
      row.setField(this.COLUMN_B, new IntField(columnB), this);
      row.setField(COLUMNS, columns, this);
      
      row = addRow(data);
      if(report == true) reportChange(data);
    }
  
  /**
   * Add a reference to the table which detemines the number of dummy rows
   * in the linked tables.
   */
  public void setController(Table key, Object data) throws SetException, LockException {
    // The controlling table goes into the current row, which the next addLink fills.
    if(row == null) row = addRow(data);
    row.setField(TABLE_A, key, data);
  }
  
  /**
   * Add a columnset to the link set to act as the source for the number of columns
   * in the linked tables.
   */
  public void setController(Table key, ColumnSet columns, Object data) throws LockException, SetException {
    if(row == null) row = addRow(data);
    row.setField(TABLE_A, key, data);
    row.setField(COLUMNS, columns, data);
    // columnCount sums the row counts of every column set given; sets of 3 and 4 rows give 7.
    columnCount += columns.getNoOfRows();
  }
}
