package org.belnofen.stone.soup.mjdb.data.group;

import org.belnofen.stone.soup.mjdb.data.field.IntField;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.SetException;

/**
 * A ColumnSet is a Table used by LinkSets.
 * 
 * Each row records the number of a column of a target Table.
 * 
 * <p>
 * Title: MJDB
 * </p>
 * <p>
 * Description: A true column oriented database
 * </p>
 * 
 */
public class ColumnSet extends Table {

	/**
	 * Column indexes of each row; addColumn fills only COLUMN_NUMBER.
	 */
	public static final int COLUMN_NUMBER = 0;
	public static final int COLUMN_NAME = 1;

	public ColumnSet() {
		super(2);
	}

	/**
	 * A ColumnSet built with one row for each column of a Table
	 * 
	 * @param table The Table whose columns are recorded
	 */
	public ColumnSet(Table table) {
		super(2);
		// One row per column index, so a 3-column Table gives rows 0, 1 and 2. A row that fails
		// with a lock or set error is skipped, and the others are still added.
		for (int loop = 0; loop < table.getNoOfColumns(); loop++) {
			try {
				addColumn(loop, this);
			} catch (LockException e) {
				// ignored
			} catch (SetException e) {
				// ignored
			}
		}
	}

	/**
	 * Return a simple String value of the object
	 * 
	 * @return always null
	 */
	public String getValue(String format) {
		return null;
	}

	/**
	 * Add a row recording the given column number
	 * 
	 * @param columnNumber The column number to record
	 * @param source The Object requesting the new row
	 * @throws LockException
	 * @throws SetException
	 */
	public void addColumn(int columnNumber, Object source) throws LockException, SetException {
		Row row = addRow(source);
		// The field is always set with this ColumnSet as the source, whoever asked for the row.
		row.setField(COLUMN_NUMBER, new IntField(columnNumber), this);
	}
}
