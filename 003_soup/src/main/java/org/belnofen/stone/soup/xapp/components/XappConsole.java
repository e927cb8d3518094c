/*
 * A Xapp component with rows, columns, an output PrintStream and a log file name.
 */
package org.belnofen.stone.soup.xapp.components;

import java.io.PrintStream;

public interface XappConsole extends XappComponent
{
   public void setRows(int rows);
   public void setColumns(int columns );
   public PrintStream getOut();
   public void setLogFile( String fileName );
}
