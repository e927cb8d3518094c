package org.belnofen.stone.soup.mjdb.html;

import org.belnofen.stone.soup.mjdb.data.group.DatabaseException;
import org.belnofen.stone.soup.mjdb.data.group.Table;

/**
 * converts a table into html
 */
public class TableToHtml {

	/**
	 * the constructor is private
	 */
	private TableToHtml() {
		// empty
	}

	/**
	 * encodes the text of a value for use in html content and attributes
	 */
	private static String escapeHtml(Object value) {
		// String.valueOf writes a null value as "null".
		String text = String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			// Quotes are escaped as well, so the result also fits inside a quoted attribute such
			// as the select name.
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&#39;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * creates a simple html table from the supplied table
	 * 
	 * @param stringBuffer
	 * @param table
	 *          the table to read from
	 */
	public static void tableToHtml(StringBuffer stringBuffer, Table table) {
		stringBuffer.append("<TABLE>");
		// Only tabs are added, no line breaks, so the markup stays on one line.
		stringBuffer.append("\t<TR>");
		for (int i = 0; i < table.getNoOfColumns(); i++) {
			stringBuffer.append("\t\t<TH>" + escapeHtml(table.getColumnTitle(i)) + "</TH>");
		}
		stringBuffer.append("\t</TR>");
		for (int i = 0; i < table.getNoOfRows(); i++) {
			stringBuffer.append("\t<TR>");
			for (int j = 0; j < table.getNoOfColumns(); j++) {
				stringBuffer.append("\t\t<TD>");
				try {
        	stringBuffer.append(escapeHtml(table.getField(j, i)));
        } catch (DatabaseException e) {
        	// The error text goes into its cell so the row keeps its column count.
        	stringBuffer.append(escapeHtml(e.toString()));        }
				stringBuffer.append("</TD>");
			}
			stringBuffer.append("\t</TR>");
		}
		stringBuffer.append("</TABLE>");
	}

	/**
	 * creates a html select from the values of one column of the supplied table.
	 * 
	 * @param stringBuffer
	 * @param table
	 *          the table to read from
	 * @param combinedColumns
	 *          the column to list, also used as the name of the select
	 */
	public static void tableToHtmlSelect(StringBuffer stringBuffer, Table table, String combinedColumns) {
		stringBuffer.append("<SELECT NAME=\"" + escapeHtml(combinedColumns) + "\">");
		for (int i = 0; i < table.getNoOfRows(); i++) {
			// Options carry no value attribute, so a submitted form sends the option's text.
			stringBuffer.append("\t<OPTION> ");
			try {
	    	stringBuffer.append(escapeHtml(table.getField(combinedColumns, i)));
      } catch (DatabaseException e) {
      	stringBuffer.append(escapeHtml(e.toString()));      }
			stringBuffer.append("\n");
		}
		stringBuffer.append("</SELECT>");
	}

}
