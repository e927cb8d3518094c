package org.belnofen.stone.soup.swing;

/**
 * Receives each command entered in a JAddressField.
 */
public interface CommandListener
{
   public void parseCommand(String command);
}
