/*
 * Loads the tail of a text file into a text field, one entry per line, each time the load state is
 * set. register binds the file name, load flag, target text and byte limit from the plugin's
 * arguments, and replace swaps any of them when a linked field changes. process clears the flag
 * after each attempt, so setting it once gives one read.
 */
package org.belnofen.stone.soup.grfxML.plugin.text;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.grfxML.DataSize;
import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.DataString;
import org.belnofen.stone.soup.grfxML.DataText;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.stringhelper.StringInputStream;

public class TrailToText extends SimplePlugin
{
	DataString file = new DataString();
	DataText target = new DataText();
	DataSize maxData = new DataSize();
	DataState load = new DataState();

	public TrailToText(GrfxMLEngine engine)
		{
		super(engine);
		}

	public void initialize()
		{
		}

	public void process()
		{
		try
			{
			if (load.getValue())
				{
				// The bytes come from FileHelper.readTail with the file name and the maxData
				// limit. new String decodes them with the platform default charset before they are
				// split into lines.
				byte data[] = FileHelper.readTail(file.getValue(), maxData.getValue());
				BufferedReader in = new BufferedReader(new InputStreamReader(new StringInputStream(new String(data))));
				// Cleared first so that the target holds only this read's lines.
				target.setEmpty();
				try
					{
					String s = in.readLine();
					while (s != null)
						{
						target.add(new DataString(s), this);
						s = in.readLine();
						}
					}
				catch (Exception e)
					{
					e.printStackTrace();
					load.setValue(false, this);
					return;
					}
				try
					{
					in.close();
					}
				catch (Exception e)
					{
					}
				load.setValue(false, this);
				}
			}
		catch (LockException e)
			{ // Ignore
			}
		}

	public void register(DataLinker dd)
		{
		// The argument order is file, load, target, maxData, which differs from the field order
		// above.
		file = grfxMLCaster.cast(file, getArg(file, 0, dd));
		load = grfxMLCaster.cast(load, getArg(load, 1, dd));
		target = grfxMLCaster.cast(target, getArg(target, 2, dd));
		maxData = grfxMLCaster.cast(maxData, getArg(maxData, 3, dd));
		}

	public void replace(Field was, Field is)
		{
		file = grfxMLCaster.replace(file, was, is);
		load = grfxMLCaster.replace(load, was, is);
		target = grfxMLCaster.replace(target, was, is);
		maxData = grfxMLCaster.replace(maxData, was, is);
		}

	public void stop()
		{
		}
	}
