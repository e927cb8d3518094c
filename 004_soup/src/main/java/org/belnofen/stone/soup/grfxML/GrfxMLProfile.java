package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.IntField;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

/**
 * The work done in the last frame: nodes processed, translations worked out, behaviours and
 * actions processed, and geometries drawn.
 */
public class GrfxMLProfile
{
	private IntField	NODE_LOAD			= new IntField(0);
	private IntField	TRANSLATION_LOAD	= new IntField(0);
	private IntField	BEHAVIOUR_LOAD		= new IntField(0);
	private IntField	ACTION_LOAD			= new IntField(0);
	private IntField	GEOMETRY_LOAD		= new IntField(0);

	public IntField getACTION_LOAD()
	{
		return ACTION_LOAD;
	}

	public IntField getBEHAVIOUR_LOAD()
	{
		return BEHAVIOUR_LOAD;
	}

	public IntField getGEOMETRY_LOAD()
	{
		return GEOMETRY_LOAD;
	}

	public IntField getNODE_LOAD()
	{
		return NODE_LOAD;
	}

	public IntField getTRANSLATION_LOAD()
	{
		return TRANSLATION_LOAD;
	}

	/**
	 * Takes the counts of the frame just processed from GrfxMLProcessor, and the number of
	 * geometries the frame drew.
	 */
	void measure(int geometries)
	{
		try
		{
			NODE_LOAD.setValue(GrfxMLProcessor.nodeCount, this);
			TRANSLATION_LOAD.setValue(GrfxMLProcessor.translationCount, this);
			BEHAVIOUR_LOAD.setValue(GrfxMLProcessor.behaviourCount, this);
			ACTION_LOAD.setValue(GrfxMLProcessor.actionCount, this);
			GEOMETRY_LOAD.setValue(geometries, this);
		}
		catch (LockException e)
		{
		}
	}
}
