/*
 * Declares a sink for exceptions and text progress messages.
 */
package org.belnofen.stone.soup.autocheckin;

public interface OutputListener
    {

public void showException(Exception e);

public void showMessage(String message);

}
