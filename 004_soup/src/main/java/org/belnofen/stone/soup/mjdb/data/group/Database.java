package org.belnofen.stone.soup.mjdb.data.group;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.belnofen.stone.soup.mjdb.data.field.FieldListener;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.SetException;
import org.belnofen.stone.soup.mjdb.data.field.StringField;
import org.belnofen.stone.soup.mjdb.data.functions.Join;
import org.belnofen.stone.soup.mjdb.data.functions.Search;
import org.belnofen.stone.soup.mjdb.data.functions.Sort;
import org.belnofen.stone.soup.mjdb.data.persistence.CsvToTable;
import org.belnofen.stone.soup.mjdb.data.persistence.PersistenceException;
import org.belnofen.stone.soup.mjdb.data.persistence.TableToCsv;

/**
 * A database built of multiple interlinked mjdb tables The data can be
 * recalled based on the values for each table and the column header structure
 *  
 * 
 * <p>
 * Title: MJDB
 * </p>
 * <p>
 * Description: A true column oriented database
 * </p>
 * 
 * 
 */
public class Database extends Table implements DataGroupInterface, FieldListener {

	/**
	 * Wait window in milliseconds for obtainTableLock and waitTableUnlock. Both spin on isLocked
	 * for this long rather than sleeping.
	 */
	private long MAX_LOCK_WAIT_TIME = 1000;

	/**
	 * Column indexes of a definition row: registered name, file name, and the loaded Table object.
	 */
	public static final int TABLE_NAME = 0;
	public static final int TABLE_FILE = 1;
	public static final int TABLE = 2;

	private String path;
	private String file;
	private char separator = ',';
	private boolean databaseOK = true;
	/**
	 * Records held locks as LockKey rows. The private constructor creates it.
	 */
	private Table lockTable;

	/**
	 * Non-public constructor used when generating a new Database
	 */
	private Database() throws DatabaseException {
		// Any failure here becomes a DatabaseException, and the cause's message is dropped.
		try {
			lockTable = new Table(2);
			lockTable.setColumnTitle(0, "locked_table", this);
			lockTable.setColumnTitle(1, "lock_owner", this);
		} catch (Exception e) {
			throw new DatabaseException("Failed to create lock table");
		}
	}

	/**
	 * Generate a new database at the indicated path built from the table
	 * definition file The initial table definition file is assumed to have the
	 * first row as column header and the first column as table name with at
	 * least the next column being the table file name
	 * 
	 * @param path
	 *            The path of the DB description file
	 * @param fileName
	 *            The file name of the DB description file
	 * @param separator
	 *            The delimiter used to separate fields
	 */
	public Database(String path, String fileName, char separator) throws DatabaseException {
		this();
		// The fields are assigned only after loadData returns. Any load failure is thrown as a
		// DatabaseException.
		try {
			// Load the definition table
			loadData(path, fileName, separator);

			this.path = path;
			file = fileName;
			this.separator = separator;
		} catch (LockException e) {
			throw new DatabaseException("Error loading database: " + e);
		} catch (SetException e) {
			throw new DatabaseException("Error loading database: " + e);
		}
	}

	/**
	 * Generate a new database from a defined URL the initial table
	 * definition is downloaded from this URL
	 * 
	 * @param url
	 *            The URL of the DB description file
	 * @param separator
	 *            The delimiter used to separate fields
	 */
	public Database(URL url, char separator) throws DatabaseException {
		this();
		// Set before loading, so it holds even if loading fails. This constructor never sets path
		// or file.
		this.separator = separator;

		try {
			// Load the definition table
			loadData(url, separator);
		} catch (LockException e) {
			throw new DatabaseException("Error loading database: " + e);
		} catch (SetException e) {
			throw new DatabaseException("Error loading database: " + e);
		}
	}

	/**
	 * Add a new table to the database
	 * 
	 * @param tableName
	 *            The name to register for this table
	 * @param tableFile
	 *            The file of the Table
	 * @param newTable
	 *            A Table to add to the database
	 * @throws SetException
	 * @throws LockException
	 */
	public Row addTable(String tableName, String tableFile, Table newTable) throws LockException, SetException {
		// The row is sized from this table's current column count, so the three standard columns
		// must already exist.
		Row newRow = new Row(getNoOfColumns());
		newRow.setField(TABLE_NAME, tableName, this);
		newRow.setField(TABLE_FILE, tableFile, this);
		newRow.setField(TABLE, newTable, this);
		this.addRow(newRow, this);
		return newRow;
	}

	/**
	 * Get the key filename of the database
	 * 
	 * @return The filename excluding path
	 */
	public String getFileName() {
		return file;
	}

	/**
	 * Generate a database object for a new database. The key columns are built
	 * and the definition table is loaded
	 * 
	 * @param path
	 *            The path of the key file (including trailing "/")
	 * @param fileName
	 *            The filename of the key file
	 * @return A database object
	 * @throws DatabaseException
	 *             if the definition table or a table in the database cannot
	 *             be loaded
	 */
	public static Database getNewDatabase(String path, String fileName) throws DatabaseException {
		// Path, file name and the three titled columns are set before loadData. The later lookups
		// by title "table" and "table_name" depend on them.
		Database newDb = new Database();
		try {
			newDb.setPath(path);
			newDb.setFileName(fileName);
			newDb.addColumn("table_name", newDb);
			newDb.addColumn("table_file", newDb);
			newDb.addColumn("table", newDb);
			// Load the definition table
			newDb.loadData(path, fileName, newDb.separator);
			// Set the table name for every table
			Table table;
			newDb.setName("Database");
			for (int loop = 0; loop < newDb.getNoOfRows(); loop++) {
				table = (Table) newDb.getField("table", loop);
				// Each contained Table takes the string form of its registered name.
				table.setName("" + newDb.getField("table_name", loop));
			}
			return newDb;
		} catch (Exception e) {
			// A DatabaseException is rethrown. Any other failure is printed and null is returned,
			// so callers must check for null.
			if (e instanceof DatabaseException)
				throw (DatabaseException) e;
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Get the number of tables in the database
	 * 
	 * @return The number of tables in the database
	 */
	public int getNoOfTables() {
		// Each row of this table registers one table.
		return getNoOfRows();
	}

	/**
	 * Get the PATH as a String
	 * 
	 * @return The PATH as a String
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Get the field separator for the tables in this database
	 * 
	 * @return The field separator for the tables in this database
	 */
	public char getSeparator() {
		return separator;
	}

	/**
	 * Get the a reference to a database table object
	 * 
	 * @param index
	 *            The index of the table to be returned
	 * @return The db Table
	 * @throws DatabaseException
	 *             if the Table is not found
	 */
	public Table getTable(int index) throws DatabaseException {
		try {
			return (Table) getField(TABLE, index);
		} catch (DatabaseException de) {
			throw new DatabaseException(de.getMessage() + " in table for index " + index);
		}
	}

	/**
	 * Get a reference to the database table object
	 * 
	 * @param tableName
	 *            The name of the table to be returned
	 * @return The db Table
	 * @throws DatabaseException
	 */
	public Table getTable(String tableName) throws DatabaseException {
		try {
			for (int loop = 0; loop < getNoOfRows(); loop++) {
				// Exact, case-sensitive match, and the first matching row wins. A name cell that
				// is not a StringField is reported as a failed lookup.
				if (((StringField) getField(TABLE_NAME, loop)).getValue().equals(tableName)) {
					return (Table) getField(TABLE, loop);
				}
			}
		} catch (DatabaseException de) {
			throw new DatabaseException(de.getMessage() + " in database table list");
		} catch (ClassCastException ce) {
			throw new DatabaseException("Failed to find table " + tableName);
		}
		// Reached only when no row matches.
		throw new DatabaseException("Table " + tableName + " not found in table list");
	}

	/**
	 * Get a cell from the db table field indicated
	 * 
	 * @param tableIndex
	 *            The index (row) for the database table to return
	 * @param colIndex
	 *            The index of the column of the database table
	 * @param rowIndex
	 *            THe index of the row of the database table
	 * @return The Field for the database
	 * @throws DatabaseException
	 *             if table not found
	 */
	public Object getTableField(int tableIndex, int colIndex, int rowIndex) throws DatabaseException {
		Table table = null;
		try {
			// A failed table lookup passes through unchanged. Only a failed cell lookup gets the
			// table index appended.
			table = (Table) getField(TABLE, tableIndex);
		} catch (DatabaseException de) {
			throw de;
		}
		try {
			return table.getField(colIndex, rowIndex);
		} catch (DatabaseException de) {
			throw new DatabaseException(de.getMessage() + " in table for index " + tableIndex);
		}
	}

	/**
	 * Get the index of a table
	 * 
	 * @param tableName
	 *            The name of the table to be returned
	 * @return The index of the table
	 * @throws DatabaseException
	 *             if table not in database
	 */
	public int getTableIndex(String tableName) throws DatabaseException {
		try {
			for (int loop = 0; loop < getNoOfRows(); loop++) {
				// Uses the same first-exact-match rule as getTable(String).
				if (((StringField) getField(TABLE_NAME, loop)).getValue().equals(tableName)) {
					return loop;
				}
			}
		} catch (DatabaseException de) {
			throw de;
		}
		throw new DatabaseException("Table " + tableName + " not found in database");
	}

	/**
	 * Get the number of columns in the table
	 * 
	 * @param index
	 *            The index of the table to be checked
	 * @return The number of columns in that table
	 * @throws DatabaseException
	 *             if the table is not found
	 */
	public int getTableNoOfCols(int index) throws DatabaseException {
		return ((Table) getField(TABLE, index)).getNoOfColumns();
	}

	/**
	 * Get the number of rows in the table
	 * 
	 * @param index
	 *            The index of the table to be checked
	 * @return The number of rows in that table
	 * @throws DatabaseException
	 *             if the table is not found
	 */
	public int getTableNoOfRows(int index) throws DatabaseException {
		return ((Table) getField(TABLE, index)).getNoOfRows();
	}

	/**
	 * Get a row from the db table
	 * 
	 * @param tableIndex
	 *            The index for the database table to return
	 * @param rowIndex
	 *            The index of the row of the db table
	 * @return The Row for the db table
	 * @throws DatabaseException
	 *             if the table index is not found
	 */
	public Row getTableRow(int tableIndex, int rowIndex) throws DatabaseException {
		Table table = null;
		try {
			table = (Table) getField(TABLE, tableIndex);
		} catch (DatabaseException de) {
			throw de;
		}
		return table.getRow(rowIndex);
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
	 * Get the current status of the database
	 * 
	 * @return true if the database is OK
	 */
	public boolean isDatabaseOK() {
		return databaseOK;
	}

	/**
	 * Join two tables The Field getValue() method of the columns of table A and
	 * table B are compared
	 * 
	 * @param tableNameA
	 *            The name of the first table (this is used to indicate the
	 *            order of the Fields)
	 * @param columnNameA
	 *            The column in table A to compare
	 * @param tableNameB
	 *            The name of the second table
	 * @param columnNameB
	 *            The column in table B to compare
	 * @return The joined table
	 * @throws DatabaseException
	 *             if the join fails
	 */
	public Table join(String tableNameA, String columnNameA, String tableNameB,
			String columnNameB) throws DatabaseException {
		try {
			System.out.println("join " + tableNameA + "." + columnNameA + " to " + tableNameB + "." + columnNameB);
			Table tableA = (Table)getField(TABLE, getTableIndex(tableNameA));
			// Column names are resolved to indexes by title before the join.
			int columnA = tableA.getColumnTitleIndex(columnNameA);
			Table tableB = (Table)getField(TABLE, getTableIndex(tableNameB));
			int columnB = tableB.getColumnTitleIndex(columnNameB);
			System.out.println("join " + tableA + "." + columnA + " to " + tableB + "." + columnB);
			Table result = Join.join(tableA, columnA, tableB, columnB);
			System.out.println("Join done");
			return result;
		} catch (Exception e) {
			// Every failure, including an unknown table or column name, becomes a
			// DatabaseException carrying only the message.
			throw new DatabaseException(e.getMessage());
		}
	}

	/**
	 * Load all the tables for this database and combine with the definition
	 * table
	 * 
	 * @param path
	 *            The path of the database files
	 * @param fileName
	 *            The file name of the definition table
	 * @param separator
	 *            The separator used in the data files
	 * @throws DatabaseException 
	 * @throws SetException 
	 * @throws LockException 
	 */
	public void loadData(String path, String fileName, char separator)
			throws LockException, SetException, DatabaseException {
		InputStream iStream;
		CsvToTable csv;

		try {
			// Path and file name are joined by plain concatenation, so path needs its trailing
			// separator: "data/" + "db.csv".
			File file = new File(path + fileName);
			iStream = new FileInputStream("" + file.getAbsoluteFile());
			// The definition rows are read into this Table. The first row is the header, per the
			// constructor contract.
			csv = new CsvToTable(this, iStream, separator, true);

			// A definition file may hold only the name and file columns. This adds the column at
			// index TABLE to hold the loaded Table objects.
			if (getNoOfColumns() < 3)
				addColumn("table", this);
		} catch (Exception e) {
			// Any definition failure marks the database as not OK, so saveData and saveTable
			// refuse afterwards.
			setDatabaseOK(false);
			File file = new File(path + fileName);
			throw new DatabaseException("Error loading definition table: " + e.getMessage()
					+ " Full file path:" + file.getAbsoluteFile());
		}

		// Wrapping happens after the definition rows exist and before the contained tables are
		// stored.
		autoWrap(this);
		System.out.println("Loaded definition table: " + path + fileName);

		int numberOfTables = getNoOfRows();
		String tableName;

		int loop = 0;
		for (loop = 0; loop < numberOfTables; loop++) {
			// Each TABLE_FILE cell must be a StringField naming a file relative to path.
			tableName = ((StringField) getField(TABLE_FILE, loop)).getValue();
			try {
				File file = new File(path + tableName);
				iStream = new FileInputStream(
						"" + file.getAbsolutePath());
				csv = new CsvToTable(iStream, separator);

				// The loaded Table replaces the TABLE cell of the same row.
				setField(TABLE, loop, csv.getTable(false), this);
			} catch (FileNotFoundException e) {
				setDatabaseOK(false);
				throw new DatabaseException("Error loading table " + tableName + ": " + e);
			} catch (PersistenceException e) {
				setDatabaseOK(false);
				throw new DatabaseException("Error loading table " + tableName + ": " + e);
			} catch (DatabaseException e) {
				setDatabaseOK(false);
				throw new DatabaseException("Error loading table " + tableName + ": " + e);
			}
			System.out.println("Loaded table: " + path + tableName);

		}
		System.out.println("Loaded " + loop + " tables");

		// An empty definition marks the database not OK without throwing.
		if (loop == 0) {
			setDatabaseOK(false);
			System.out.println("No tables loaded");
		}
	}

	/**
	 * Load all the tables for this database and combine with the definition
	 * table
	 * 
	 * @param url
	 *            The URL of the definition table
	 * @param separator
	 *            The separator used in the data files
	 * @throws DatabaseException 
	 * @throws SetException 
	 * @throws LockException 
	 */
	public void loadData(URL url, char separator)
			throws LockException, SetException, DatabaseException {
		InputStream iStream;
		CsvToTable csv;

		try {
			// The URL variant reads the definition directly from the stream.
			iStream = url.openStream();
			csv = new CsvToTable(this, iStream, separator, true);

			if (getNoOfColumns() < 3)
				addColumn("table", this);
		} catch (Exception e) {
			setDatabaseOK(false);
			throw new DatabaseException("Error loading definition table: " + e.getMessage());
		}

		autoWrap(this);
		System.out.println("Loaded definition table: " + url);

		int numberOfTables = getNoOfRows();
		String tableName;

		int loop = 0;
		for (loop = 0; loop < numberOfTables; loop++) {
			tableName = ((StringField) getField(TABLE_FILE, loop)).getValue();
			try {

				// Each TABLE_FILE value must itself be an absolute URL. It is not resolved against
				// the definition URL, so "users.csv" alone fails as malformed.
				iStream = new URL(tableName).openStream();
				csv = new CsvToTable(iStream, separator);

				setField(TABLE, loop, csv.getTable(false), this);
			} catch (MalformedURLException e) {
				setDatabaseOK(false);
				throw new DatabaseException("Error loading table " + tableName + ": " + e);
			} catch (IOException e) {
				setDatabaseOK(false);
				throw new DatabaseException("Error loading table " + tableName + ": " + e);
			} catch (PersistenceException e) {
				setDatabaseOK(false);
				throw new DatabaseException("Error loading table " + tableName + ": " + e);
			} catch (DatabaseException e) {
				setDatabaseOK(false);
				throw new DatabaseException("Error loading table " + tableName + ": " + e);
			}
			System.out.println("Loaded table: " + tableName);

		}
		System.out.println("Loaded " + loop + " tables");

		if (loop == 0) {
			setDatabaseOK(false);
			System.out.println("No tables loaded");
		}
	}

	/**
	 * Lock and return the Table specified
	 * 
	 * @param tableName
	 *            The name of the Table to lock
	 * @param requester
	 *            The LockOwner requesting the lock
	 * @return A LockKey holding the lock on the table specified for the LockOwner
	 * @throws LockException
	 *             if the table failed to lock in time
	 * @throws DatabaseException
	 *             if table does not exist
	 */
	public LockKey obtainTableLock(String tableName, Object requester)
			throws LockException, DatabaseException {
		// An unknown table name throws before any waiting.
		Table target = getTable(tableName);
		LockKey key = new LockKey(target, requester);
		long startTime = System.currentTimeMillis();
		// If the table stays locked for the whole window, LockException is thrown.
		while (System.currentTimeMillis() - startTime < MAX_LOCK_WAIT_TIME) {
			if (!target.isLocked()) {
				target.lock(key);
				// The key is recorded so releaseTableLock can remove it again.
				lockTable.addRow(key, requester);
				return key;
			}
		}

		throw new LockException("Table " + tableName
				+ " failed to lock in time. Lock owner:" + target.getLockOwner());
	}

	/**
	 * Save the Table and release the lock on it specified by a LockKey
	 * 
	 * @param key
	 *            The LockKey on the table to unlock
	 * @throws LockException
	 *             if the key is not currently held
	 */
	public void releaseTableLock(LockKey key) 
			throws LockException, DatabaseException {
		// Field 0 of a LockKey is always its target Table.
		Table target = (Table) key.getField(0);
		// The save runs while the lock is still held. If saveTable throws, the unlock and removal
		// below are not reached.
		saveTable(target);
		target.unlock(key);
		lockTable.removeRow(key, key.getLockOwner());
	}

	/**
	 * Save the database headers and the tables out to files
	 * 
	 * @return true if the save worked
	 * @throws DatabaseException 
	 */
	public boolean saveData() throws DatabaseException {
		// Refuses to write after any load failure.
		if (!isDatabaseOK())
			throw new DatabaseException("Database in error. Database not saved.");

		reportChange(this);
		OutputStream out = null;
		try {
			for (int loopT = 0; loopT < getNoOfTables(); loopT++) {
				// Each table is written to path plus its registered file. The definition file is
				// written last.
				out = new FileOutputStream(path + getField(TABLE_FILE, loopT).toString());
				new TableToCsv(out, separator, getTable(loopT));
				out.close();
			}
			out = new FileOutputStream(path + file);
			new TableToCsv(out, separator, this);
			out.close();
			return true;
		} catch (IOException ioe) {// Handle database write error
			ioe.printStackTrace();
			try {
				if (out != null)
					out.close();
			} catch (IOException ie) {
			}
		}
		return false;
	}

	/**
	 * Save the database table to files
	 * 
	 * @param tableName
	 *            The name of the table to be saved
	 * @return true if the save worked
	 * @throws DatabaseException 
	 */
	public boolean saveTable(String tableName) throws DatabaseException {
		return saveTable(getTable(tableName));
	}

	/**
	 * Save the database table to files
	 * 
	 * @param table
	 *            The actual table instance that changed
	 * @return true if the save worked
	 * @throws DatabaseException 
	 */
	public boolean saveTable(Table table) throws DatabaseException {
		if (!isDatabaseOK())
			throw new DatabaseException("Database in error. Table not saved.");
		OutputStream out = null;
		try {
			reportChange(this);
			for (int loopT = 0; loopT < getNoOfTables(); loopT++) {
				// Matched by identity, not equals. A table not registered here writes nothing and
				// still returns true.
				if (getTable(loopT) == table) {
					File file = new File(path + getField(TABLE_FILE, loopT).toString());
					out = new FileOutputStream(
							"" + file.getAbsoluteFile());
					new TableToCsv(out, separator, getTable(loopT));
					out.close();
					return true;
				}
			}
			return true;
		} catch (IOException ioe) {// Handle database write error
			ioe.printStackTrace();
			try {
				if (out != null)
					out.close();
			} catch (IOException ie) {
			}
		}
		return false;
	}

	/**
	 * Return a sub set of rows from a table with a given field entry at a given
	 * column
	 * 
	 * @param tableName
	 *            The table to search
	 * @param columnIndex
	 *            The column to check
	 * @param data
	 *            The String representation of the Field to look for
	 * @return A table with the rows from the indicated table with the field at
	 *         the indicated column
	 * 
	 */
	public Table search(String tableName, int columnIndex, String data) {
		// All search variants print failures and return null instead of throwing.
		try {
			return Search.search((Table) getField(TABLE, getTableIndex(tableName)), columnIndex,
					data);
		} catch (Exception e) {
			System.out.println("Exception in search: " + e);
		}
		return null;

	}
	
	/**
	 * Return a sub set of rows from a table matching the field entry in any column
	 * 
	 * @param tableName
	 *            The table to search
	 * @param data
	 *            The data to look for
	 * @return A table with the rows from the indicated table with the field at
	 *         any column
	 * 
	 */
	public Table search(String tableName, String data) {
		try {
			return Search.search((Table) getField(TABLE, getTableIndex(tableName)), data);
		} catch (Exception e) {
			System.out.println("Exception in search: " + e);
		}
		return null;

	}

	/**
	 * Return a sub set of rows from a table with a given field entry at a given
	 * column
	 * 
	 * @param tableName
	 *            The table to search
	 * @param columnName
	 *            The column to check
	 * @param data
	 *            The String value of the Field to look for
	 * @return A table with the rows from the indicated table with the field at
	 *         the indicated column
	 * 
	 */
	public Table search(String tableName, String columnName, String data) {
		try {
			// The search value is wrapped as a StringField for comparison.
			return Search.search((Table) getField(TABLE, getTableIndex(tableName)),
					columnName, new StringField(data));
		} catch (Exception e) {
			System.out.println("Exception in search: " + e);
		}
		return null;
	}

	/**
	 * Return a sub set of rows from a table with a given field entry range at a
	 * given column
	 * 
	 * @param tableName
	 *            The table to search
	 * @param columnName
	 *            The column to check
	 * @param min
	 *            The min Field value of the entries to return
	 * @param max
	 *            The max Field value of the entries to return
	 * @return A table with the rows from the indicated table with the field at
	 *         the indicated column
	 * 
	 */
	public Table search(String tableName, String columnName, String min, String max) {
		try {
			return Search.search((Table) getField(TABLE, getTableIndex(tableName)),
					columnName, min, max);
		} catch (Exception e) {
			System.out.println("Exception in search: " + e);
		}
		return null;
	}

	/**
	 * Return a sub set of rows from a table with a given field entry at a given
	 * column
	 * 
	 * @param table
	 *            The table to search
	 * @param columnIndex
	 *            The column to check
	 * @param data
	 *            The String representation of the Field to look for
	 * @return A table with the rows from the indicated table with the field at
	 *         the indicated column
	 */
	public Table search(Table table, int columnIndex, String data) {
		try {
			return Search.search(table, columnIndex, data);
		} catch (Exception e) {
			System.out.println("Exception in search: " + e);
		}
		return null;
	}

	/**
	 * Set the table load/database creation status
	 * 
	 * @param newDatabaseOK
	 */
	private void setDatabaseOK(boolean newDatabaseOK) {
		// Starts true. The shown code only ever sets it to false, and nothing resets it.
		databaseOK = newDatabaseOK;
	}

	/**
	 * Set the file name for the database
	 * 
	 * @param newFile
	 */
	public void setFileName(String newFile) {
		file = newFile;
	}

	/**
	 * Set the path for the driver tables for this database
	 * 
	 * @param newPath
	 */
	public void setPath(String newPath) {
		path = newPath;
	}

	/**
	 * Set the sepatator for the database
	 * 
	 * @param newSeparator
	 */
	public void setSeparator(char newSeparator) {
		separator = newSeparator;
	}

	/**
	 * Sort the given table by the named column
	 * 
	 * @param tableName
	 *            The table to sort
	 * @param colName
	 *            The column to use to sort
	 */
	public void sort(String tableName, String colName) {
		try {
			// Failures are only printed, so the caller cannot tell a failed sort from a done one.
			Sort.sort((Table) getField(TABLE, getTableIndex(tableName)), colName);
			System.out.println("Sort done");
		} catch (Exception e) {
			System.out.println("Exception in sort: " + e);
		}
	}

	/**
	 * Sort the given table by the named column in the given order
	 * 
	 * @param tableName
	 *            The table to sort
	 * @param colName
	 *            The column to use to sort
	 * @param order
	 *            The order of the sort
	 */
	public void sort(String tableName, String colName, int order) {
		try {
			Sort.sort((Table) getField(TABLE, getTableIndex(tableName)), colName, order);
			System.out.println("Sort done");
		} catch (Exception e) {
			System.out.println("Exception in sort: " + e);
		}
	}

	/**
	 * Wrap all the contained Tables for observer pattern update
	 * 
	 * @param source
	 * @throws LockException
	 *             if any Table was already locked
	 * @throws SetException
	 *             if any Table is already wrapped
	 * @throws DatabaseException 
	 */
	public void autoWrapAll(Object source)
			throws LockException, SetException, DatabaseException {
		// Contained tables are wrapped before this one. A failing table stops the loop and leaves
		// the earlier ones wrapped.
		for (int loop = 0; loop < getNoOfTables(); loop++) {
			getTable(loop).autoWrap(source);
		}
		super.autoWrap(source);
	}
	
	 /**
	 * Wait until the identified table is not locked
	 * @param tableName
	 * @return The unlocked table
	 * @throws LockException
	 *             if the table does not unlock in time
	 * @throws DatabaseException
	 */
	public Table waitTableUnlock(String tableName) 
			throws LockException, DatabaseException {
		Table target = getTable(tableName);
		long startTime = System.currentTimeMillis();
		// Only checks that the table is unlocked. No lock is taken, so it can be locked again
		// right after this returns.
		while (System.currentTimeMillis() - startTime < MAX_LOCK_WAIT_TIME) {
			if (!target.isLocked()) {
				return target;
			}
		}

		throw new LockException("Table " + tableName
				+ " failed to unlock in time. Lock owner:" + target.getLockOwner());
	}
	
	/* (non-Javadoc)
	 * @see org.belnofen.stone.soup.mjdb.data.group.Table#addListener(org.belnofen.stone.soup.mjdb.data.field.FieldListener)
	 */
	public void addListener(FieldListener listener) {
		// This database listens on every row and every contained Table, so their changes reach
		// receiveChange and are forwarded to the given listener. Every TABLE cell must hold a
		// Table.
		super.addListener(listener);
		for (int loop = 0; loop < this.getNoOfRows(); loop++) {
			this.getRow(loop).addListener(this);
			((Table)this.getRow(loop).getField(TABLE)).addListener(this);
		}
	}
	
	/**
	 * Pass a change in a contained row or table on to this database's listeners
	 */
	public void receiveChange(Object source, Object data) {
		// Forwards the original source, not this database.
		reportChange(source);
	}

}
