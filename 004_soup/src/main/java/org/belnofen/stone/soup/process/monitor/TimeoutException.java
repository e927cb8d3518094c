/*
 * Checked exception type that adds no members or constructors.
 */
package org.belnofen.stone.soup.process.monitor;

public class TimeoutException extends Exception {

}
