/*
 * Posts a file to a URL each time the trigger state is set, then passes the server's response to
 * the engine API's load call, labelled with the file and the URL. register binds the trigger, URL
 * and file fields from arguments 0, 1 and 2, and replace swaps them when linked fields change.
 */
package org.belnofen.stone.soup.grfxML.plugin.web;

import java.io.IOException;
import java.io.InputStream;

import org.belnofen.stone.soup.browser.Browser;
import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.DataString;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.TagModifier;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

/**
 * Class to post a file to a URL and get response is added to grfxML
 */
public class FilePoster extends SimplePlugin
	{
	public static final int ARG_TRIGGER = 0;
	public static final int ARG_URL = 1;
	public static final int ARG_FILE = 2;
	DataState trigger = new DataState();
	DataString url = new DataString(TagModifier.STRING_TYPE_FILE);
	DataString file = new DataString();

	public FilePoster(GrfxMLEngine engine)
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
			if (trigger.getValue())
				{
				// Reset before posting, so a failed post is reported once and is not retried on
				// later process calls.
				trigger.setValue(false, this);
				try
					{
					String f = file.getValue();
					InputStream in = Browser.postFile(url.getValue(), f);
					try
						{
						getEngine().getAPI().load(in, "Response from post of " + f + " to " + url.getValue());
						}
					finally
						{
						// Closed in finally so the response stream is released even if loading the
						// response throws.
						in.close();
						}
					}
				catch (IOException e)
					{
					// An IOException from the post or the load is printed and dropped, and the
					// trigger stays cleared.
					e.printStackTrace();
					}
				}
			}
		catch (LockException e)
			{ // Ignore
			}
		}

	public void register(DataLinker dd)
		{
		trigger = grfxMLCaster.cast(trigger, getArg(trigger, ARG_TRIGGER, dd));
		file = grfxMLCaster.cast(file, getArg(file, ARG_FILE, dd));
		url = grfxMLCaster.cast(url, getArg(url, ARG_URL, dd));
		}

	public void replace(Field was, Field is)
		{
		trigger = grfxMLCaster.replace(trigger, was, is);
		file = grfxMLCaster.replace(file, was, is);
		url = grfxMLCaster.replace(url, was, is);
		}

	public void stop()
		{
		}
	}
