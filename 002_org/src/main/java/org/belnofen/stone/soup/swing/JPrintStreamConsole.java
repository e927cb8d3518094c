package org.belnofen.stone.soup.swing;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * <pre><h3>Description</h3>
 * 
 * This console allows data to be displayed to a JTextArea as if it where a console application.  
 * It also caters for adding listeners to the output, so data can be written to multiple locations.
 * </pre>
 */

public class JPrintStreamConsole extends JScrollPane
{
	/**
	 * the maxiumum amount of characters the java area can store.  
	 * When this level is exceeded, the characters are trunkated.
	 */
	private int maxChars = 10000;
	
	/**
	 * store the number of characters the java area holds.
	 */
	private int characters=0;
	
	/**
	 * The print stream 
	 */
	private PrintStream out;
	
	/**
	 * A log file to write to...
	 */
	private PrintWriter log;
	
	/**
	 * A list of listeners std output listeners
	 */
	private Vector listeners = new Vector();
	
	/**
	 * The java text area to print into
	 */
	private JTextArea textArea;	
	
	/**
	 * The OutputStream that tells the console how to write to the textarea
	 */
	private OutputStreamPrint oStreamPrint;
	
	/**
	 * This object will be the std out for this console
	 */
	class OutputStreamPrint extends OutputStream {
	    
		/**
		 * Defines if the write should flush each char at a time, or per line
		 */
	    private boolean isBuffered;
	    
	    /**
	     * The buffer that stores a whole line of chars.
	     */
	    StringBuffer buffer;

	    /**
	     * The constructor for the OutputStream
	     */
	    public OutputStreamPrint()
	    {
	    	// Output is line-buffered by default.
	    	isBuffered=true;
	    	buffer = new StringBuffer();
	    };
	    
	    /**
	     * Sets the buffered mode... 
	     * @param state the buffer state
	     */
	    public void setBuffered(boolean state)
	    {
	    	isBuffered=state;
	    };
	    
	    /**
	     * This method writes a char of data to the console.
	     * If the buffer mode is true, it will wait until it encounters a new line char
	     * it will then flush that line of text to the console.
	     * @see java.io.OutputStream#write(int)
	     */
	    public void write(int data) {

	    	if(isBuffered) {
	    		// Each byte becomes one char, so only single-byte text displays as written.
	    		buffer.append((char)data);
	    		// Either '\r' or '\n' flushes, so "\r\n" arrives as two chunks, the second being
	    		// just "\n".
	    		if(data ==(int)'\r'|| data ==(int)'\n')
	    		{
	    			printOut(buffer.toString());
	    			buffer = new StringBuffer();
	    		}
	    	}
	    	else {
	    		printOut(""+(char)data);
	    	}
	    }
	    
	    /**
	     * This method writes the data to the listeners of the console.
	     * @param data the data to write.
	     */
	    private void writeToListeners(String data)
	    {
	    	for(int loop=0;loop<listeners.size();loop++) {
	    		OutputStream stream= (OutputStream) listeners.elementAt(loop);
	    		try {
	    			stream.write(data.getBytes());
	    			stream.flush();
	    		}
	    		catch(Exception e){
	    			listeners.remove(stream);loop--;};
	    	}
	    }
	}
	
	/**
	 * The default constructor, it will call the constructor of 20 rows and 80 cols.
	 */
	public JPrintStreamConsole()
	{
		this(20,80);
	}
	
	/**
	 * The main constructor that set up the console window.
	 * @param rows the number of rows in the console
	 * @param columns the number of columns in the console.
	 */
	public JPrintStreamConsole(int rows,int columns)
	{
		textArea = new JTextArea(rows,columns);
		textArea.setEditable(false);
		setViewportView(textArea);
		
		oStreamPrint = new OutputStreamPrint();
		// OutputStreamPrint does not override the array write, so every printed byte reaches
		// write(int) one at a time.
		out = new PrintStream (oStreamPrint);		
	}

	/**
	 * Sets the number of rows for the text area
	 * @param rows the number of rows
	 */
	public void setRows(int rows)
	{
		textArea.setRows(rows);
	}
	
	/**
	 * Sets the number of columns for the text area.
	 * @param columns the number of columns to write
	 */
	public void setColumns(int columns)
	{
		textArea.setColumns(columns);
	}
	
	/**
	 * This method adds an output listner to the console, so it can write to something else.
	 * @param stream the OutputStream to write to.
	 */
	public void addOutputListener(OutputStream stream)
	{
		listeners.add(stream);
	}
	
	/**
	 * This method removes the listener from the listener list.
	 * @param stream the stream to remove.
	 */
	public void removeOutputListener(OutputStream stream)
	{
		listeners.remove(stream);
	}

	/**
	 * This method clears the console.
	 */	
	public void clear()
	{
		textArea.setText("");
		characters=0;
	}
	
	/**
	 * This method returns the maximum number of characters the console can store  
	 * before characters are trunkated.
	 * @return the maximum number of characters the console crops to.
	 */
	public int getMaxChars()
	{
		return maxChars;
	}
	
	/**
	 * This is the method to return the print stream, and can be used for 
	 * dependancy injection of the stdout and error streams.
	 * @return the PrintStream that this console can write to.
	 */
	public PrintStream getOut()
	{
		return out;
	}
	
	/**
	 * This method prints a string of chars out to the console.
	 * @param data the data to print.
	 */
	public void printOut(String data)
	{
		// The log receives the text before the text area does, flushed on every call.
		if(log!=null) {
			log.print(data);
			log.flush();
		}
		oStreamPrint.writeToListeners(data);
		textArea.append(data);
		characters+=data.length();
		// characters must match the area's text length, because the caret is placed at that count
		// to keep the view scrolled to the end.
		textArea.setCaretPosition(characters);
		
		// Past maxChars, only the last 1000 characters are kept whatever maxChars is. With 10000
		// as the limit, reaching 10040 leaves 1000.
		if(characters>maxChars) {
			String txt = textArea.getText();
			textArea.setText(txt.substring(Math.max(0, txt.length()-1000)));
			characters=textArea.getText().length();
		}
	}
	
	/**
	 * Sets the background color for the console
	 * @see java.awt.Component#setBackground(java.awt.Color)
	 */
	public void setBackground(Color c)
	{
		super.setBackground(c);
		// This can run from the JScrollPane constructor's look-and-feel setup, before textArea is
		// assigned.
		if(textArea!=null) {
			textArea.setBackground(c);
		}
	}
	
	/**
	 * Sets the refesh mode, if this is true, it will send to out a full line of 
	 * text  when a new line char is received.  If this is fale it will send any char to out.
	 * @param state
	 */
	public void setBuffered(boolean state)
	{
		// Switching to unbuffered does not flush a partial line. It stays in the buffer until
		// buffered mode next sees a line end.
		oStreamPrint.setBuffered(state);
	}
	
	/**
	 * Sets the fore ground color for the console
	 * @see java.awt.Component#setForeground(java.awt.Color)
	 */
	public void setForeground(Color c)
	{
		super.setForeground(c);
		if(textArea!=null) {
			textArea.setForeground(c);
		}
	}

	/**
	 * Sets the log file to write to.
	 * @param file the file name to write to.
	 */
	public void setLogFile(String file)
	{
		System.out.println("Now writing to log file '"+(new File(file)).getAbsolutePath()+"'");
		try {
			File parent = (new File(file)).getParentFile();
			if(parent!=null) {
				parent.mkdirs();
			}
			// Each call opens a new writer, and FileOutputStream truncates an existing file. On
			// failure the trace is printed and the earlier log is kept.
			PrintWriter newLog = new PrintWriter(new FileOutputStream(file));
			if(log!=null) {
				log.close();
			}
			log = newLog;
		}
		catch(IOException ie) {
			ie.printStackTrace();
		};
	}
	
	/**
	 * Sets the max number of characters to write
	 * @param newMaxChars the new max characters value
	 */
	public void setMaxChars(int newMaxChars) {
		maxChars=newMaxChars;
	}
	
	/**
	 * Sets the text
	 * @param text the text for the console
	 */
	public void setText(String text) {
		textArea.setText(text);
		characters=textArea.getText().length();
	}
}
