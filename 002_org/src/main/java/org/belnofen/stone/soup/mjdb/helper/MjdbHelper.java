package org.belnofen.stone.soup.mjdb.helper;

import java.io.PrintWriter;

import org.belnofen.stone.soup.mjdb.data.group.DatabaseException;
import org.belnofen.stone.soup.mjdb.data.group.Table;

/**
 * various helping methods used by Mjdb
 */
public class MjdbHelper {

	/**
	 * writes the table to the console
	 * 
	 * @param table
	 *          the table to print
	 */
	public static void showTable(Table table) {
		try {
			// A null table prints "-null-" instead of failing; "Done" follows either way.
			if (table == null) {
				System.out.println("-null-");
			} else {
				for (int i = 0; i < table.getNoOfColumns(); i++) {
					// Two tabs per cell on the console, one in the PrintWriter version.
					System.out.print(table.getColumnTitle(i) + "\t\t");
				}
				System.out.println("");
				for (int i = 0; i < table.getNoOfRows(); i++) {
					for (int j = 0; j < table.getNoOfColumns(); j++) {
						System.out.print(table.getField(j, i) + "\t\t");
					}
					System.out.println("");
				}
			}
			System.out.println("Done");
		} catch (DatabaseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * writes the table to the specified printwriter
	 * 
	 * @param table
	 *          the table to print
	 * @param printWriter
	 *          the printwriter to use
	 */
	public static void showTable(Table table, PrintWriter printWriter) {
		try {
			if (table == null) {
				printWriter.println("-null-");
			} else {
				for (int i = 0; i < table.getNoOfColumns(); i++) {
					printWriter.print(table.getColumnTitle(i) + "\t");
				}
				printWriter.println("");
				for (int i = 0; i < table.getNoOfRows(); i++) {
					for (int j = 0; j < table.getNoOfColumns(); j++) {
						printWriter.print(table.getField(j, i) + "\t");
					}
					printWriter.println("");
				}
			}
			printWriter.println("Done");
		} catch (DatabaseException e) {
			e.printStackTrace(printWriter);
		}
	}

}
