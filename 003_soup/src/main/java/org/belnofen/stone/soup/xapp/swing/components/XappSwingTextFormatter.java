/*
 * Builds formatted text fields whose value type follows a format name: number gives a Float,
 * integer an Integer, file a File, url a URL, and any other name the text itself. Input is checked
 * by a verifier built from the same format, and unparsable data falls back to a default value
 * instead of failing.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.io.File;
import java.net.URL;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatter;

import org.belnofen.stone.soup.xapp.components.XappTextFormatter;

public class XappSwingTextFormatter implements XappTextFormatter
{
	private String alias;

	public String getAlias()
	{
		return alias;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	public static boolean isAvailable()
	{
		try
		{
			new JFormattedTextField();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * The size is unboxed for setColumns, so it must not be null.
	 */
	public static JTextField formatText(String format, String data, Integer size)
	{
		DefaultFormatter formatter = new DefaultFormatter();
		// Typing inserts characters instead of overwriting them.
		formatter.setOverwriteMode(false);

		JFormattedTextField fText = new JFormattedTextField(formatter);

		XSwingInputVerifier verifier = new XSwingInputVerifier(format);
		fText.setInputVerifier(verifier);

		if (format.equals("number"))
		{
			try
			{
				fText.setValue(new Float(data));
			}
			catch (Exception e)
			{
				fText.setValue(new Float(0));
			}
		}
		else if (format.equals("integer"))
		{
			try
			{
				// Data such as 3.5 or null fails here and becomes 0.
				fText.setValue(new Integer(data));
			}
			catch (Exception e)
			{
				fText.setValue(new Integer(0));
			}
		}
		else if (format.equals("file"))
		{
			try
			{
				fText.setValue(new File(data));
			}
			catch (Exception e)
			{
				fText.setValue(new File("./"));
			}
		}
		else if (format.equals("url"))
		{
			try
			{
				fText.setValue(new URL(data));
			}
			catch (Exception e)
			{
				try
				{
					fText.setValue(new URL("http://homepage.example"));
				}
				catch (Exception ue)
				{
				}
			}
		}
		else
		{
			if (data != null) fText.setValue(data);
			else fText.setValue("");
		}

		fText.setColumns(size);
		return fText;
	}
}
