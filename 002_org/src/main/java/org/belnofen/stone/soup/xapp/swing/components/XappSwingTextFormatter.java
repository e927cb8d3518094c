/*
 * Builds JFormattedTextField instances whose initial value is parsed according to a type name, and
 * whose input is checked by an XSwingInputVerifier for the same type. isAvailable reports whether
 * a JFormattedTextField can be built, catching Exception only.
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
		catch (Exception exp)
		{
			return false;
		}
	}

	/**
	 * Create a formatted text field to contain data, depending on the type of
	 * data required.
	 * 
	 * @param type the type of data
	 * @param data the initial value
	 * @param columns the number of columns
	 * @return a JFormattedTextField using a DefaultFormatter
	 */
	public static JTextField formatText(String type, String data, Integer columns)
	{
		JFormattedTextField textField;
		DefaultFormatter formatter = new DefaultFormatter();
		// With overwrite mode off, typing inserts characters instead of replacing them.
		formatter.setOverwriteMode(false);
		textField = new JFormattedTextField(formatter);
		
		textField.setInputVerifier(new XSwingInputVerifier(type));
		// type must not be null, because equals is called on it. Unparseable or null data falls
		// back to a default for each type: zero for number and integer, the current directory for
		// file, a fixed URL for url, and an empty string for any other type.
		if (type.equals("number"))
		{
			try
			{
				textField.setValue(new Float(data));
			}
			catch (Exception exp)
			{
				textField.setValue(new Float(0));
			}
		}
		else if (type.equals("integer"))
		{
			try
			{
				textField.setValue(new Integer(data));
			}
			catch (Exception exp)
			{
				textField.setValue(new Integer(0));
			}
		}
		else if (type.equals("file"))
		{
			try
			{
				textField.setValue(new File(data));
			}
			catch (Exception exp)
			{
				textField.setValue(new File("./"));
			}
		}
		else if (type.equals("url"))
		{
			try
			{
				textField.setValue(new URL(data));
			}
			catch (Exception urlExp)
			{
				try
				{
					// If even the fallback URL fails, the field is left without a value.
					textField.setValue(new URL("http://xapp.example"));
				}
				catch (Exception exp1) 
				{
					
				}
			}
		}
		else
		{
			if (data != null)
			{
				textField.setValue(data);
			}
			else
			{
				textField.setValue("");
			}
		}
		
		// columns is unboxed here, so a null columns throws NullPointerException after the value
		// has been set.
		textField.setColumns(columns);

		return textField;
	}

}
