/*
 * Checked exception that Database throws when loading, finding or saving its tables fails.
 */
package org.belnofen.stone.soup.mjdb.data.group;

public class DatabaseException extends Exception {

	public DatabaseException() {
		super();
	}

	/**
	 * @param message
	 */
	public DatabaseException(String message) {
		super(message);
	}
}
