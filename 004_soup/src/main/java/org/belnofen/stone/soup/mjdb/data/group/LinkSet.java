package org.belnofen.stone.soup.mjdb.data.group;

import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.IntField;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.SetException;
import org.belnofen.stone.soup.mjdb.data.functions.JoinException;
import org.belnofen.stone.soup.mjdb.data.functions.Search;

/**
 * A LinkSet is a Table used to maintain links between Tables.
 *
 * <p>
 * Title: MJDB
 * </p>
 * <p>
 * Description: A true column oriented database
 * </p>
 * 
 */
public class LinkSet extends Table {

	/**
	 * Column indexes into the six columns created by the constructor: 0 through 5.
	 */
	public static int TABLE_A = 0; 
	public static int COLUMN_A = 1; 
	public static int TABLE_B = 2; 
	public static int COLUMN_B = 3;
	public static int LINK_ROW = 4;
	public static int COLUMNS = 5;

	/**
	 * The total number of ColumnSet rows passed to setController(Table, ColumnSet, Object).
	 */
	private int columnCount = 0;
	/**
	 * The row addLink fills next. After filling it, addLink replaces it with a newly added empty
	 * row.
	 */
	private Row row;
	/**
	 * True while row is the empty row left by addLink.
	 */
	private boolean rowFromLink = false;

	/**
	 * Default constructor
	 */
	public LinkSet() {
		super(6);
	}

	/**
	 * @return The number of columns in the LinkSet
	 */
	public int getColumnCount() {
		return columnCount;
	}

	public String getValue(String format) {
		return null;
	}

	/**
	 * For each link, search table B for the field of table A at the given row
	 * and store the found rows in the link row
	 * 
	 * @param row
	 *            Row of the first table
	 */
	public void join(int row)
			throws JoinException {
		try {
			int loop = 0;
			// The last row is skipped because addLink always leaves an empty row for the next
			// link. With 3 rows, links 0 and 1 are joined.
			while (loop < getNoOfRows() - 1) {
				Table tableA = (Table) getField(TABLE_A, loop);
				int columnA = ((IntField) getField(COLUMN_A, loop)).getValue();
				// The row argument indexes table A, not this LinkSet.
				Field fieldA = (Field) tableA.getField(columnA, row);

				Table tableB = (Table) getField(TABLE_B, loop);
				int columnB = ((IntField) getField(COLUMN_B, loop)).getValue();

				Table linkTable = 
						Search.search(tableB, columnB, fieldA);
				try {
					getRow(loop).setField(LINK_ROW, linkTable, this);
					// The loop advances only after a successful set.
					loop ++;
				} catch (LockException e) {
					throw new JoinException("join:" + e);
				} catch (SetException e) {
					throw new JoinException("join:" + e);
				}
			}
		} catch (JoinException e) {
			throw e;
		} catch (Exception e) {
			throw new JoinException("join:" + e);
		}

	}
	
	/**
	 * Fill in the current link row and add a new row
	 * 
	 * @param columnA The column of table A
	 * @param tableB The Table to link to
	 * @param columnB The column of table B
	 * @param columnSet The columns of the link
	 * @param requester The Object requesting the link
	 * @throws LockException if the Table was already locked
	 * @throws SetException if the Table is already wrapped
	 */
	public void addLink(int columnA, Table tableB, int columnB, ColumnSet columnSet,
			Object requester) throws LockException, SetException {
		// Table A is not set here; setController supplies it.
		row.setField(COLUMN_A, new IntField(columnA), this);
		row.setField(TABLE_B, tableB, this);
		row.setField(COLUMN_B, new IntField(columnB), this);
		row.setField(COLUMNS, columnSet, this);
		row = addRow(requester);
		rowFromLink = true;
		if (report) {
			reportChange(requester);
		}
	}

	/**
	 * Set a Table as a controller Table, to which the other Tables are to be linked
	 * 
	 * @param tableA The controller Table
	 * @param requester The requesting Object 
	 * @throws SetException if the LinkSet is already wrapped
	 * @throws LockException
	 */
	public void setController(Table tableA, Object requester) throws SetException, LockException {
		// Takes the empty row left by addLink, or adds a row, for the controller Table; addLink fills it next.
		Row newRow = rowFromLink ? row : addRow(requester);
		rowFromLink = false;
		newRow.setField(TABLE_A, tableA, requester);
		row = newRow;
	}

	/**
	 * Set a Table as a controller Table, to which the other Tables are to be linked
	 * 
	 * @param tableA The controller Table
	 * @param columns The intended structure of the LinkSet stored as a ColumnSet
	 * @param requester The requesting Object 
	 * @throws SetException if the LinkSet is already wrapped
	 * @throws LockException
	 */
	public void setController(Table tableA, ColumnSet columns, Object requester) throws LockException, SetException {
		Row newRow = rowFromLink ? row : addRow(requester);
		rowFromLink = false;
		newRow.setField(TABLE_A, tableA, requester);
		newRow.setField(COLUMNS, columns, requester);
		row = newRow;
		// Grows by the number of recorded columns: a ColumnSet built from a 4-column Table adds 4.
		columnCount += columns.getNoOfRows();
	}

}
