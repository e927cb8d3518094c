/*
 * Moves a target node against a source point's movement along one axis, scaled. register binds the
 * type, source point, target name and scale from arguments 0 to 3. initialize must then run to
 * resolve the target node by name, choose horizontal or vertical mode and record the target's
 * starting position. process only shifts the target along the chosen axis, and it does nothing
 * while the mode is 0.
 */
package org.belnofen.stone.soup.grfxML.plugin.widget;

import org.belnofen.stone.soup.grfxML.DataNode;
import org.belnofen.stone.soup.grfxML.DataPoint;
import org.belnofen.stone.soup.grfxML.DataScale;
import org.belnofen.stone.soup.grfxML.DataString;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.NameHelper;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

public class ScrollBar extends SimplePlugin
	{
	public static final String HORIZ = "H";
	public static final String VERT = "V";
	private static final int HORIZ_MODE = 1;
	private static final int VERT_MODE = 2;
	/**
	 * Stays 0 when the type is empty or is neither H nor V, and is reset to 0 when the target is
	 * not found. Either way, process does nothing.
	 */
	private int MODE = 0;
	public static final int ARG_TYPE = 0;
	public static final int ARG_SOURCE = 1;
	public static final int ARG_TARGET = 2;
	public static final int ARG_SCALE = 3;
	DataString type = new DataString();
	DataPoint source = new DataPoint();
	DataString targetName = new DataString();
	DataScale scale = new DataScale();
	DataNode target;
	DataPoint targetPoint;
	int offsetX;
	int offsetY;

	public ScrollBar(GrfxMLEngine engine)
		{
		super(engine);
		}

	public void initialize()
		{
		if (type == null || type.getValue().length() == 0)
			System.out.println("Scrollbar type not set");
		else if (type.getValue().equals(HORIZ))
			MODE = HORIZ_MODE;
		else if (type.getValue().equals(VERT))
			MODE = VERT_MODE;

		target = (DataNode) getEngine().getAPI().getField(targetName.getValue());
		if (target == null)
			{
			System.out.println("Scrollbar target with name " + targetName.getValue() + " not found.");
			MODE = 0;
			return;
			}
		// Holds the target's own translation point, so process moves the node by setting values on
		// this point.
		targetPoint = target.getTranslation().getPosition();

		String id = scale.getId();
		// A scale argument whose id is not a system name is replaced by the field the API holds
		// under that id, if there is one.
		if (id != null && !NameHelper.isSystemName(id))
			{
			DataScale f = (DataScale) getEngine().getAPI().getField(id);
			if (f != null)
				scale = f;
			}
		System.out.println("Scale set as " + scale.getValue());
		offsetX = targetPoint.getValueX();
		offsetY = targetPoint.getValueY();
		}

	public void process()
		{
		try
			{
			if (MODE == VERT_MODE)
				{
				// The source's displacement from its minimum, times scale, truncated by the int
				// cast. For y 50, min 10 and scale 2, dy is 80 and the target's y becomes offsetY
				// - 80.
				int dy = (int) ((source.getValueY() - source.getValueYMin()) * scale.getValue());
				targetPoint.setValueY(offsetY - dy, this);
				}
			else if (MODE == HORIZ_MODE)
				{
				int dx = (int) ((source.getValueX() - source.getValueXMin()) * scale.getValue());
				targetPoint.setValueX(offsetX - dx, this);
				}
			}
		catch (LockException e)
			{ // Ignore
			}
		}

	public void register(DataLinker dd)
		{
		type = grfxMLCaster.cast(type, getArg(type, ARG_TYPE, dd));
		source = grfxMLCaster.cast(source, getArg(source, ARG_SOURCE, dd));
		targetName = grfxMLCaster.cast(targetName, getArg(targetName, ARG_TARGET, dd));
		scale = grfxMLCaster.cast(scale, getArg(scale, ARG_SCALE, dd));
		}

	public void replace(Field was, Field is)
		{
		type = grfxMLCaster.replace(type, was, is);
		source = grfxMLCaster.replace(source, was, is);
		targetName = grfxMLCaster.replace(targetName, was, is);
		scale = grfxMLCaster.replace(scale, was, is);
		}

	public void stop()
		{
		}
	}
