/*
 * Moves plain text between the program and the system clipboard, which it reaches through the
 * toolkit of ImageFactory.DUMMY. Reading accepts text delivered either as a String or as a
 * StringReader.
 */
package org.belnofen.stone.soup.clipboard;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.StringReader;

import org.belnofen.stone.soup.grfx.ImageFactory;

public class ClipboardHelper
{
	public static String fromClipboard()
	{
		try
		{
			Clipboard c=ImageFactory.DUMMY.getToolkit().getSystemClipboard();
			Transferable t=c.getContents(null);
			StringBuffer buf=new StringBuffer();
			// Throws when the clipboard holds no text flavour, and the catch below then makes the
			// method return null. Text delivered as any other object type gives an empty string.
			Object data=t.getTransferData(DataFlavor.stringFlavor);

			if (data instanceof String)
			{
				buf.append(data.toString());
			}
			else
			if (data instanceof StringReader)
			{
				StringReader sr=(StringReader)data;
				int charRead=sr.read();

				while (charRead!=-1)
				{
					buf.append((char)charRead);
					charRead=sr.read();
				}
			}
			return buf.toString();
		}
		catch(Exception e) { }
		return null;
	}
	
	public static void toClipboard(String contents)
	{
		Clipboard c=ImageFactory.DUMMY.getToolkit().getSystemClipboard();
		StringSelection ss = new StringSelection(contents);
		c.setContents(ss,ss);
	}
}
