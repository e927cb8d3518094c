package org.belnofen.stone.soup.mjdb.data.persistence;

import java.io.OutputStream;
import java.io.PrintWriter;

import org.belnofen.stone.soup.mjdb.data.group.DatabaseException;
import org.belnofen.stone.soup.mjdb.data.group.Table;

/**
 * Writes the whole table while being constructed; the object only keeps the arguments.
 */
public class TableToCsv {

  OutputStream oStream;
  char separator;
  Table table;

	/**
	 * writes a CSV file containing all data and including column titles.
	 * 
	 * @param oStream
	 *          the stream to write to; it is closed afterwards
	 * @param separator
	 *          a char separating the various data objects
	 * @param table
	 *          the table to transform
	 * @throws DatabaseException 
	 */
	public TableToCsv(OutputStream oStream, char separator, Table table) throws DatabaseException {
		this(oStream, separator, table, true);
	}
	
	/**
	 * writes a CSV file containing all data and optionally including column titles.
	 * 
	 * @param oStream
	 *          the stream to write to; it is closed afterwards
	 * @param separator
	 *          a char separating the various data objects
	 * @param table
	 *          the table to transform
	 * @param includeColumnTitles 
	 * @throws DatabaseException 
	 */
	public TableToCsv(OutputStream oStream, char separator, Table table, boolean includeColumnTitles) throws DatabaseException {
    this.oStream = oStream;
    this.separator = separator;
    this.table = table;
		int noOfRows = this.table.getNoOfRows();
		int noOfColumns = this.table.getNoOfColumns();
		int i, i2;
		PrintWriter printWriter = new PrintWriter(this.oStream);
		if (includeColumnTitles) {
			for (i = 0; i < noOfColumns; i++) {
				if (i > 0)
					printWriter.print(this.separator);
				printWriter.print(this.table.getColumnTitle(i));
			}
			printWriter.println();
		}
		for (i2 = 0; i2 < noOfRows; i2++) {
			for (i = 0; i < noOfColumns; i++) {
				if (i > 0)
					printWriter.print(this.separator);
				Object field = this.table.getField(i, i2);
				// Values are written as their string form; null is written as an empty field and a
				// value containing the separator or a line break, or starting with a quote, is quoted.
				printWriter.print(toCsvField(field));
			}
			printWriter.println();
		}
		// The writer buffers, so it has to be flushed before the underlying stream is closed
		// directly, or the tail of the output is lost.
		printWriter.flush();
		try {
			oStream.close();
		} catch (Exception e) {
			System.out.println("Failed to close csv file: " + e);
		}
	}

	private String toCsvField(Object field) {
		if (field == null)
			return "";
		String s = field.toString();
		if (s.indexOf(this.separator) >= 0 || s.startsWith("\"") || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0)
			return "\"" + s.replace("\"", "\"\"") + "\"";
		return s;
	}

}
