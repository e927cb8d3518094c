package org.belnofen.stone.soup.grfxML.plugin.web;

import java.io.IOException;
import java.io.InputStream;

import org.belnofen.stone.soup.browser.Browser;
import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.DataString;
import org.belnofen.stone.soup.grfxML.DataText;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.util.HashedVector;

/**
 * Class to post data to a URL and get response added to grfxML
 */
public class Poster extends SimplePlugin
	{
	/**
	 * Argument positions used by register.
	 */
	public static final int ARG_TRIGGER = 0;
	public static final int ARG_URL = 1;
	public static final int ARG_FIELDS = 2;
	DataState trigger = new DataState();
	DataString url = new DataString();
	DataText fields = new DataText();

	public Poster(GrfxMLEngine engine)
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
				// The trigger is cleared before posting, so a failed post is not retried until it
				// is set again.
				trigger.setValue(false, this);
				HashedVector data = new HashedVector();
				// Each field's id becomes the form parameter name and its value the parameter
				// value. A later field with the same id overwrites an earlier one, and a null id or
				// value throws NullPointerException.
				for (int i = 0; i < fields.size(); i++)
					data.put(fields.get(i).getId(), fields.get(i).getValue());
				try
					{
					// The response stream is loaded into the engine as grfxML.
					InputStream in = Browser.postForm(url.getValue(), data);
					try
						{
						getEngine().getAPI().load(in, "Response of post to " + url.getValue());
						}
					finally
						{
						in.close();
						}
					}
				catch (IOException e)
					{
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
		url = grfxMLCaster.cast(url, getArg(url, ARG_URL, dd));
		fields = grfxMLCaster.cast(fields, getArg(fields, ARG_FIELDS, dd));
		}

	public void replace(Field was, Field is)
		{
		trigger = grfxMLCaster.replace(trigger, was, is);
		url = grfxMLCaster.replace(url, was, is);
		fields = grfxMLCaster.replace(fields, was, is);
		}

	public void stop()
		{
		}
	}
