/*
 * Fills a point list with an oval outline that is rebuilt from scratch on initialize and on every
 * process pass. calculate empties target and then adds steps points. Each point gets its x from
 * IntMath.sin and its y from IntMath.cos, using a shared angle and the radius for that axis.
 */
package org.belnofen.stone.soup.grfxML.plugin.geometry;

import org.belnofen.stone.soup.grfxML.DataPoint;
import org.belnofen.stone.soup.grfxML.DataPoints;
import org.belnofen.stone.soup.grfxML.DataSize;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.math.IntMath;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

public class Oval extends SimplePlugin {
	public final static int ARG_RADIUSX = 0;
	public final static int ARG_RADIUSY = 1;
	public final static int ARG_STEPS = 2;
	public final static int ARG_TARGET = 3;

	/**
	 * Defaults are a radius of 10 on both axes and 100 points when no argument replaces them.
	 */
	DataSize radiusX = new DataSize(10);
	DataSize radiusY = new DataSize(10);
	DataSize steps = new DataSize(100);
	DataPoints target = new DataPoints();

	public Oval(GrfxMLEngine engine) {
		super(engine);
	}

	public void calculate() {
		try {
			int cradiusX = radiusX.getValue();
			int cradiusY = radiusY.getValue();
			int csteps = steps.getValue();

			// Clearing first keeps target at exactly csteps points instead of growing each pass.
			// With csteps of zero or less the loop does not run, no division happens, and target
			// stays empty.
			target.setEmpty();
			for (int p=0;p<csteps;p++) {
				DataPoint newPoint = new DataPoint();
				// Multiplying before dividing spreads the angles over 0 to 360 without
				// accumulating truncation. With 100 steps, p = 1, 2 and 3 give 3, 7 and 10, and
				// the last point gets 356.
				newPoint.setValueX(IntMath.sin(p*360/csteps,cradiusX),this);
				newPoint.setValueY(IntMath.cos(p*360/csteps,cradiusY),this);
				target.add(newPoint,this);
			}
		} catch (LockException e) {

		}
	}

	public void initialize() {
		calculate();
	}

	public void process() {
		calculate();
	}

	public void register(DataLinker linker) {
		this.radiusX = grfxMLCaster.cast(radiusX,getArg(radiusX,ARG_RADIUSX,linker));
		this.radiusY = grfxMLCaster.cast(radiusY,getArg(radiusY,ARG_RADIUSY,linker));
		this.steps = grfxMLCaster.cast(steps,getArg(steps,ARG_STEPS,linker));
		this.target = grfxMLCaster.cast(target,getArg(target,ARG_TARGET,linker));
	}

	public void replace(Field oldField, Field newField) {
		this.radiusX = grfxMLCaster.replace(radiusX,oldField,newField);
		this.radiusY = grfxMLCaster.replace(radiusY,oldField,newField);
		this.steps = grfxMLCaster.replace(steps,oldField,newField);
		this.target = grfxMLCaster.replace(target,oldField,newField);
	}

	public void stop() {
	}

}
