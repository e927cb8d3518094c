package org.belnofen.stone.soup.util;

/**
 * An interface for the simple passing of error messages for displaying.<br>
 */
public interface OutputListener {

   /**
    * Displays an exception.
    *
    * @param exception The exception to display.
    */
   public void showException(Exception exception);

   /**
    * Displays a text message.
    *
    * @param message The message to display.
    */
   public void showMessage(String message);

}
