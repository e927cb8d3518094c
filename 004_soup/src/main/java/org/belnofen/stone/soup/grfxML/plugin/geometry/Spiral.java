/*
 * Fills a point list with a spiral whose radius starts at 0 and grows with the angle. The list is
 * rebuilt on initialize and on every process pass. calculate empties target and adds one point for
 * every 5 along the degrees range. Each point's x comes from IntMath.sin and its y from
 * IntMath.cos, using its angle and its computed radius.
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

public class Spiral extends SimplePlugin {
	public final static int ARG_RADIUS = 0;
	public final static int ARG_RADIUSINCREASE = 1;
	public final static int ARG_DEGREES = 2;
	public final static int ARG_TARGET = 3;

	/**
	 * Defaults are radius 10, no extra growth and a range of 100 when no argument replaces them.
	 */
	DataSize radius = new DataSize(10);
	DataSize radiusIncrease = new DataSize(0);
	DataSize degrees = new DataSize(100);
	DataPoints target = new DataPoints();

	public Spiral(GrfxMLEngine engine) {
		super(engine);
	}

	public void calculate() {
		try {
			int cradius = radius.getValue();
			int cradiusIncrease = radiusIncrease.getValue();
			int cdegrees = degrees.getValue();

			target.setEmpty();
			// The step of 5 gives ceil(degrees / 5) points. With the default of 100 that is p = 0,
			// 5, ... 95, twenty points. A degrees value of zero or less leaves target empty.
			for (int p=0;p<cdegrees;p=p+5) {
				DataPoint newPoint = new DataPoint();
				// Computed in integer arithmetic and scaled by p / cdegrees, so p = 0 always has
				// radius 0. With radius 10, radiusIncrease 0, degrees 100 and p = 50, r = 10 * 50
				// / 100 = 5. With radius 10, radiusIncrease 360, degrees 720 and p = 360, r = (10
				// + 360) * 360 / 720 = 185.
				int r = (cradius + p * cradiusIncrease / 360) * p / cdegrees;
				newPoint.setValueX(IntMath.sin(p,r),this);
				newPoint.setValueY(IntMath.cos(p,r),this);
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
		this.radius = grfxMLCaster.cast(radius,getArg(radius,ARG_RADIUS,linker));
		this.radiusIncrease = grfxMLCaster.cast(radiusIncrease,getArg(radiusIncrease,ARG_RADIUSINCREASE,linker));
		this.degrees = grfxMLCaster.cast(degrees,getArg(degrees,ARG_DEGREES,linker));
		this.target = grfxMLCaster.cast(target,getArg(target,ARG_TARGET,linker));
	}

	public void replace(Field oldField, Field newField) {
		this.radius = grfxMLCaster.replace(radius,oldField,newField);
		this.radiusIncrease = grfxMLCaster.replace(radiusIncrease,oldField,newField);
		this.degrees = grfxMLCaster.replace(degrees,oldField,newField);
		this.target = grfxMLCaster.replace(target,oldField,newField);
	}

	public void stop() {
	}

}
