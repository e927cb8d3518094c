package org.belnofen.stone.soup.mjdb.data.persistence;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.SetException;
import org.belnofen.stone.soup.mjdb.data.group.Row;
import org.belnofen.stone.soup.mjdb.data.group.Table;

/**
 * this class converts a CSV file into a Table,<br/>
 * the wrapping out from file is handled internally using the table.autoWrap() and table.autoWrapAsStrings()<br/>
 */
public class CsvToTable implements Persistence {
	/**
	 * Also used as the tokenizer delimiter, so exactly this one character splits fields; a data
	 * field starting with a quote runs to its closing quote, as TableToCsv writes it.
	 */
	private char separator = ','; // default
	private boolean hasColumnTitles = false; // default
	private Table table; // storing the resulting table
	/**
	 * Holds the last line read; it is null once the reader reaches end of input.
	 */
	private String data; // a line from file
	private InputStream inputStream; // storing the incomming stream
	private BufferedReader reader;

	/**
	 * 
	 * @param sourceType
	 *            the type of source. 0 = file, otherwise a URL.
	 * @param path
	 *            path/address to the file
	 * @param fileName
	 *            name of the file
	 * @param separator
	 *            the separator used in the table
	 */
	public CsvToTable(int sourceType, String path, String fileName, char separator) {
		this(sourceType, path, fileName, separator, true);
	}

	/**
	 * 
	 * @param sourceType the type of source. 0 = file, otherwise a URL.
	 * @param path path/address to the file
	 * @param fileName name of the file
	 * @param separator the separator used in the table
	 * @param hasColumnTitles does the table contain a title row (if the table contains
	 *          data values in index 0 of the rows set this to false)
	 */
	public CsvToTable(int sourceType, String path, String fileName, char separator, boolean hasColumnTitles) {
		this(null, sourceType, path, fileName, separator, hasColumnTitles);
	}

	/**
	 * 
	 * @param inputStream
	 *            the stream to read from
	 * @throws PersistenceException 
	 */
	public CsvToTable(InputStream inputStream) throws PersistenceException {
		this(inputStream, ',', true);
	}

	/**
	 * 
	 * @param inputStream
	 *            the stream to read from
	 * @param separator
	 *            the separator used in the table
	 * @throws PersistenceException 
	 */
	public CsvToTable(InputStream inputStream, char separator) throws PersistenceException {
		this(inputStream, separator, true);
	}

	/**
	 * 
	 * @param inputStream
	 *            the stream to read from
	 * @param separator
	 *            the separator used in the table
	 * @param hasColumnTitles
	 *            does the table contain a title row (if the table contains data values in index 0 of
	 *            the rows set this to false)
	 * @throws PersistenceException 
	 */
	public CsvToTable(InputStream inputStream, char separator, boolean hasColumnTitles) throws PersistenceException {
		this(null, inputStream, separator, hasColumnTitles);
	}

	/**
	 * 
	 * @param path
	 *            path to the file
	 * @param fileName
	 *            name of the file
	 */
	public CsvToTable(String path, String fileName) {
		this(path, fileName, ',', true);

	}

	/**
	 * 
	 * @param path
	 *            path to the file
	 * @param fileName
	 *            name of the file
	 * @param separator
	 *            the separator used in the table
	 */
	public CsvToTable(String path, String fileName, char separator) {
		this(path, fileName, separator, true);

	}

	/**
	 * 
	 * @param path
	 *            path to the file
	 * @param fileName
	 *            name of the file
	 * @param separator
	 *            the separator used in the table
	 * @param hasColumnTitles
	 *            does the table contain a title row (if the table contains data values in index 0 of
	 *            the rows set this to false)
	 */
	public CsvToTable(String path, String fileName, char separator, boolean hasColumnTitles) {
		this(null, path, fileName, separator, hasColumnTitles);
	}

	/**
	 * Reads the table from a file or URL into the supplied table.<br/>
	 * 
	 * @param table
	 *            the database table to be used
	 * @param sourceType
	 *            the type of source. 0 = file, otherwise a URL.
	 * @param path
	 *            the path of the file
	 * @param fileName
	 *            the name of the file
	 * @param separator
	 *            what to separate the columns in the file
	 * @param hasColumnTitles
	 *            does the table contain a title row (if the table contains data values in index 0 of
	 *            the rows set this to false)
	 */
	public CsvToTable(Table table, int sourceType, String path, String fileName, char separator, boolean hasColumnTitles) {
		this.table = table;
		this.separator = separator;
		this.hasColumnTitles = hasColumnTitles;
    // 0 reads path + fileName from the file system; any other value opens the same joined string
    // as a URL. The two are joined with nothing in between, so path must end with its own
    // separator, e.g. "data/" + "t.csv".
    if (sourceType == 0) {
      try {
        this.inputStream = new FileInputStream(path + fileName);
      } catch (Exception e) {
        throw new IllegalArgumentException("Cannot open " + path + fileName, e);
      }
    } else {
      try {
        URL url = new URL(path + fileName);
        // Might throw an IOException
        this.inputStream = url.openStream();
      } catch (Exception e) {
        throw new IllegalArgumentException("Cannot open " + path + fileName, e);
      }
    }
		// Uses the platform default charset, as the stream constructor does too.
		reader = new BufferedReader(new InputStreamReader(this.inputStream));
		try {
			// The whole table is read here in the constructor; getTable only converts the loaded
			// values.
			readTable();
		} catch (LockException e) {
			e.printStackTrace();
		} catch (SetException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream opened here is also closed here; close errors are printed, not thrown.
				this.inputStream.close();
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	/**
	 * Reads the table from the stream into the supplied table.<br/>
	 * 
	 * @param table
	 *            the database table to be used
	 * @param inputStream
	 *            the stream to read from
	 * @param separator
	 *            what to separate the columns in the file
	 * @param hasColumnTitles
	 *            does the table contain a title row (if the table contains data values in index 0 of
	 *            the rows set this to false)
	 * @throws PersistenceException 
	 */
	public CsvToTable(Table table, InputStream inputStream, char separator, boolean hasColumnTitles) throws PersistenceException {
		this.table = table;
		this.separator = separator;
		this.hasColumnTitles = hasColumnTitles;
		this.inputStream = inputStream;
		// The caller's stream is read and then closed by this constructor.
		reader = new BufferedReader(new InputStreamReader(this.inputStream));
		try {
			readTable();
		} catch (LockException e) {
			e.printStackTrace();
		} catch (SetException e) {
			e.printStackTrace();
		} finally {
			try {
				this.inputStream.close();
			} catch (IOException e) {
				throw new PersistenceException("Error while loading table " + e.getMessage());
			}
		}
	}

	/**
	 * Reads the table from a file into the supplied table.<br/>
	 * 
	 * @param table the database table to be used
	 * @param path the path of the file
	 * @param fileName the name of the file
	 * @param separator what to separate the columns in the file
	 * @param hasColumnTitles  does the table contain a title row (if the table contains data values in index 0 of the rows set this to false)
	 */
	public CsvToTable(Table table, String path, String fileName, char separator, boolean hasColumnTitles) {
		this(table, 0, path, fileName, separator, hasColumnTitles);
	}

	/**
	 * returns the table with automatic wrapping of values<br/>
	 * this will try to detect what type of values is contained in the various columns<br/>
	 * and converts them if necessary.<br/>
	 * 
	 * @return the final resulting table
	 * @throws SetException 
	 * @throws LockException 
	 */
	public Table getTable() throws LockException, SetException {
		return getTable(true);
	}

	/**
	 * returns the table, with the possibility to directly convert values<br/>
	 * or leaving them as strings. Wrapping values can later be done on the table directly<br/>
	 * using the table.autoWrap() method.<br/>
	 * 
	 * @param wrapInBestHolder
	 *            if true then the values in the table will be converted into the best suited field
	 *            type. false will leave all values as strings in the fields
	 * @return the final resulting table
	 * @throws SetException 
	 * @throws LockException 
	 */
	public Table getTable(boolean wrapInBestHolder) throws LockException, SetException {
		// Conversion runs again on every call, on the same table instance.
		if (wrapInBestHolder)
			table.autoWrap(this);
		else
			table.autoWrapAsStrings(this);
		return table;
	}

	/**
	 * From a CSV file, read the column titles and add them to the table
	 * @throws LockException
	 * @throws SetException
	 */
	private void readColumnTitles() throws LockException, SetException {
		Vector<String> vecColumnTitles = new Vector<String>(); // vector to store the column
		String strColumnTitle = "";
		int columnCount;
		columnCount = 0;
		readLine();
		// Separators are returned as tokens so empty titles are kept: "a,,b" gives three titles,
		// matching the three fields readRow sees on the same line.
		StringTokenizer tokenizer = new StringTokenizer(data == null ? "" : data, "" + separator, true);
		while (tokenizer.hasMoreTokens()) {
			strColumnTitle = tokenizer.nextToken();
			if (strColumnTitle == null) {
				break;
			}
			if (strColumnTitle.equals("" + separator)) {
				vecColumnTitles.addElement("");
				columnCount++;
				continue;
			}
			vecColumnTitles.addElement(strColumnTitle);
			columnCount++;
			if (tokenizer.hasMoreTokens())
				tokenizer.nextToken();
			if (data == null)
				break;
		}
		// A table passed in is resized to the title count; if none was passed one is created here,
		// so constructors given no table still end with one.
		if (table == null) {
			table = new Table(columnCount);
		} else {
			table.setNoOfColumns(columnCount, this);
		}
		for (int index = 0; index < columnCount; index++) {
			String columnTitle = vecColumnTitles.elementAt(index);
			table.setColumnTitle(index, columnTitle, this);
		}
	}

	/**
	 * reads in a line from the file
	 * 
	 * @return the data read from the line
	 */
	private String readLine() {
		try {
			// Returns null at end of input, which callers use as the stop signal.
			data = reader.readLine();
		} catch (Exception e) {
			System.out.println("Error reading line: " + e);
			data = null;
		}
		return data;
	}

	/**
	 * reads in a line from the file as a new row class
	 * 
	 * @return the read in row
	 * @throws SetException 
	 */
	private Row readRow() throws SetException, LockException {
		Row tmpRow;
		String strData = "";
		String strColumnTitle = "";
		int columnCount;
		// Sized from the title count before the line is read, so every row shares that width.
		tmpRow = new Row(table.getNoOfColumns());
		data = this.readLine();
		// An empty line ends the table just like end of input, so lines after a blank line are not
		// read.
		if ((data == null) || (data.length() == 0)) {
			return null;
		}
		columnCount = 0;
		// separators are returned as tokens so that empty fields can be detected
		StringTokenizer tokenizer = new StringTokenizer(data, "" + separator, true);
		while (tokenizer.hasMoreTokens()) {
			strColumnTitle = tokenizer.nextToken();
			if (strColumnTitle == null) {
				strColumnTitle = "";
			}
			// A separator token here means the field before it was empty: ",a" yields "" for
			// column 0 then "a" for column 1.
			if (strColumnTitle.equals("" + separator)) {
				strData = "";
				tmpRow.setField(columnCount, strData, this);
				columnCount++;
				continue;
			}
			if (strColumnTitle.startsWith("\"")) {
				// A quoted field runs to its closing quote, and a doubled quote stands for one.
				while (!isQuoted(strColumnTitle) && tokenizer.hasMoreTokens())
					strColumnTitle += tokenizer.nextToken();
				if (isQuoted(strColumnTitle))
					strColumnTitle = strColumnTitle.substring(1, strColumnTitle.length() - 1).replace("\"\"", "\"");
			}
			tmpRow.setField(columnCount, strColumnTitle, this);
			columnCount++;
			// Consumes the separator following a value, so the next token starts the next field;
			// "a,,b" becomes a, "", b.
			if (tokenizer.hasMoreTokens())
				strColumnTitle = tokenizer.nextToken();
			if (data == null)
				break;
		}
		if (columnCount != table.getNoOfColumns()) {
			// Short rows are padded: "a,b" in a four-column table gives a, b, "", "". A trailing
			// separator adds no field, so "a," pads the same way.
			if (columnCount < table.getNoOfColumns()) { // fill the empty columns
				for (; columnCount < table.getNoOfColumns(); columnCount++)
					tmpRow.setField(columnCount, "", this);
			} else {
				System.out.println("columnCount mismatch");
				// A row wider than the titles returns null, which readTable takes as the end of
				// the table.
				return null;
			}
		}
		return tmpRow;
	}

	private static boolean isQuoted(String field) {
		int quotes = 0;
		for (int i = 0; i < field.length(); i++)
			if (field.charAt(i) == '"')
				quotes++;
		return field.length() >= 2 && field.endsWith("\"") && quotes % 2 == 0;
	}

	/**
	 * reads in the file and generates the table
	 * 
	 * @throws SetException
	 * @throws LockException
	 */
	private void readTable() throws SetException, LockException {
		Row tmpRow;
		readColumnTitles();
		// The first line was already consumed as titles; without a title row it is copied back in
		// as the first data row so its values stay in the table.
		if (!hasColumnTitles && data != null) { // if no column titles exists then add this one
			tmpRow = new Row(table.getNoOfColumns());
			for (int i = 0; i < tmpRow.getNoFields(); i++)
				tmpRow.setField(i, table.getColumnTitle(i), this);
			table.addRow(tmpRow, this);
		}
		// Stops at the first null row: end of input, an empty line or an over-long row.
		while (true) {
			tmpRow = readRow();
			if (tmpRow != null)
				table.addRow(tmpRow, this);
			else
				break;
		}
	}

}
