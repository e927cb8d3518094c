package org.belnofen.stone.soup.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.belnofen.stone.soup.stringhelper.StringArrayHelper;

/**
 * <pre><h3>Description</h3>
 * 
 * This console allows data to be displayed and edited in a JTextArea. 
 * </pre>
 */
public class JTextConsole extends JScrollPane
{

	/**
	 * Colours are picked by word index modulo seven, so the eighth search word reuses the first
	 * colour.
	 */
	private Color[] highlightColor = new Color[]{
			new Color(0    ,0  ,150),
			new Color(0  ,150,0), 
			new Color(150,0  ,0),
			new Color(120,120,0),
			new Color(120,0,120),
			new Color(0,120,120),
			new Color(120,0,120)};
	
	/**
	 * The java text area to print into
	 */
	private JTextArea textArea;
	
	/**
	 * The default constructor, it will call the constructor of 20 rows and 80 cols.
	 */
	public JTextConsole()
	{
		this(20,80);
	}
	
	/**
	 * The main constructor that set up the console window.
	 * @param rows the number of rows in the console
	 * @param columns the number of columns in the console.
	 */
	public JTextConsole(int rows,int columns)
	{
		textArea = new JTextArea(rows,columns);
		textArea.setEditable(true);
		setViewportView(textArea);
	}

	/**
	 * This method clears the console.
	 */	
	public void clear()
	{
		textArea.setText("");
	}
	
	/**
	 * This method returnes the selected text within the text console
	 * @return the str
	 */
	public String getSelected()
	{
		return textArea.getSelectedText();
	}
	
	/**
	 * This method finds data by searching for the string and using JTextArea highlighter to higlight the areas
	 * @param find the string to find
	 */
	public void find(String find)
	{
		// The search text is split on spaces. Every occurrence of each word is highlighted,
		// matched literally and case-sensitively.
		String[] phrases=StringArrayHelper.parseSpacedFields(find);
		Highlighter highlighter = textArea.getHighlighter();
		// Highlights from the previous search are cleared first.
		highlighter.removeAllHighlights();
		for(int loop=0;loop<phrases.length;loop++) {
			find=phrases[loop];
			Color color=highlightColor[loop%highlightColor.length];
			String text = textArea.getText();
			int index  = text.indexOf(find);
			int pos=0;
			while(index!=-1) {
				try {
					highlighter.addHighlight(index,index+find.length(),new DefaultHighlighter.DefaultHighlightPainter(color));
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			
				// Searching resumes after the end of each match, so overlapping matches are not
				// marked: "aa" in "aaa" is marked once.
				pos=index+find.length();
				index = text.indexOf(find,pos);
			}
		}
	}
	
	/**
	 * This method selects a line, so the caret moves to it
	 * @param line the index of the line, from 0. A line past the end is ignored.
	 */
	public void findLine(int line)
	{
		try {
			textArea.requestFocus();
			textArea.setCaretPosition(textArea.getLineStartOffset(line));
			textArea.moveCaretPosition(textArea.getLineEndOffset(line));
		}
		catch(Exception e) {
		}
	}
	
	/**
	 * This method replaces the find string value with the replace string value
	 * @param find the string to find
	 * @param replace the string to replace
	 */
	public void replace(String find,String replace)
	{
		String text = textArea.getText();
		// find and replace are both taken literally, like the literal matching in find.
		text=text.replace(find,replace);
		textArea.setText(text);
	}
	
	/**
	 * Sets the background color for the console
	 * @see java.awt.Component#setBackground(java.awt.Color)
	 */
	public void setBackground(Color c)
	{
		super.setBackground(c);
		if(textArea!=null) {
			textArea.setBackground(c);
		}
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
			textArea.setCaretColor(c);
		}
	}

	/**
	 * Sets the enabled that tells the console if it is editable.
	 * @param edtiable if this is true, the textArea is editable
	 */
	public void setEnabled(boolean edtiable)
	{
		// Only editability changes. super.setEnabled is not called, so the component's enabled
		// state stays as it was.
		textArea.setEditable(edtiable);
	}

	/**
	 * Gets the text
	 * @return the text for the console
	 */
	public String getText() {
		return textArea.getText();
	}

	/**
	 * Sets the text
	 * @param text the text for the console
	 */
	public void setText(String text) {
		textArea.setText(text);
	}
	
	/**
	 * Allows Text to be appended to the display area.
	 * @param newText the text to append.
	 */
	public void appendText(String newText) {
		// Replaces the whole document with the old text plus newText rather than inserting at the
		// end.
		textArea.setText(textArea.getText()+newText);
	}
	
	/**
	 * Returns the inner text area, not this scroll pane.
	 */
	public Component getComponent() {
		return this.textArea;
	}
}
