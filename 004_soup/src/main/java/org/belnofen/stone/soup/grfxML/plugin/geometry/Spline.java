/*
 * Builds a closed curve through a ring of points. Each point is joined to the next one, and the
 * last back to the first, by a curve bent toward the attractor at the same index. calculate
 * empties target, then adds each segment's start followed by steps - 1 points between start and
 * end. The end itself enters as the next segment's start.
 */
package org.belnofen.stone.soup.grfxML.plugin.geometry;

import org.belnofen.stone.soup.grfxML.DataPoint;
import org.belnofen.stone.soup.grfxML.DataPoints;
import org.belnofen.stone.soup.grfxML.DataSize;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.GrfxMLProcessor;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

public class Spline extends SimplePlugin {
	public final static int ARG_POINTS = 0;
	public final static int ARG_ATTRACTORS = 1;
	public final static int ARG_STEPS = 2;
	public final static int ARG_TARGET = 3;

	DataPoints points = new DataPoints();
	DataPoints attractors = new DataPoints();
	DataSize steps = new DataSize();
	DataPoints target = new DataPoints();

	public Spline(GrfxMLEngine engine) {
		super(engine);
	}

	private void calculate() {
		try {
			int csteps = steps.getValue();

			target.setEmpty();
			for (int p=0;p<points.size();p++) {
				DataPoint start = points.get(p);
				// attractors is read at the same index as points, so it needs at least as many
				// entries.
				DataPoint attractor = attractors.get(p);
				DataPoint end;
				if (p < points.size() - 1) {
					end = points.get(p + 1);
				} else {
					end = points.get(0);
				}
				DataPoint stretchPath = new DataPoint();
				DataPoint stretchPath2 = new DataPoint();
				GrfxMLProcessor.sub(attractor,start,stretchPath);
				GrfxMLProcessor.sub(end,attractor,stretchPath2);
				float stretchX = stretchPath.getValueX();
				float stretch2X = stretchPath2.getValueX();
				float stretchY = stretchPath.getValueY();
				float stretch2Y = stretchPath2.getValueY();
				float tempX = start.getValueX();
				float tempY = start.getValueY();
				DataPoint newPoint = start.getClone();
				target.add(newPoint,this);
				int f = csteps;
				// s is the triangular number 1 + 2 + ... + csteps, used as the total weight. f
				// counts down from csteps while a counts up. With csteps of 0 or 1 the inner loop
				// does not run.
				int s = (csteps + 1) * csteps / 2;
				for (int a=1;a<csteps;a++) {
					// Step a moves f/s of the start-to-attractor vector and a/s of the
					// attractor-to-end vector. With csteps 4, s is 10 and the steps add 0.4 and
					// 0.1, then 0.3 and 0.2, then 0.2 and 0.3. A fourth step of 0.1 and 0.4 would
					// bring both totals to 1.0 and land exactly on end.
					tempX = tempX + (stretchX * f / s) + (stretch2X * a / s);
					tempY = tempY + (stretchY * f / s) + (stretch2Y * a / s);
					DataPoint testPoint = new DataPoint();
					// Positions accumulate in floats and are truncated only when stored, so
					// rounding does not compound along the segment.
					testPoint.setValueX((int) tempX,this);
					testPoint.setValueY((int) tempY,this);
					target.add(testPoint,this);
					f--;
				}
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
		points = grfxMLCaster.cast(points,getArg(points,ARG_POINTS,linker));
		attractors = grfxMLCaster.cast(attractors,getArg(attractors,ARG_ATTRACTORS,linker));
		steps = grfxMLCaster.cast(steps,getArg(steps,ARG_STEPS,linker));
		this.target = grfxMLCaster.cast(target,getArg(target,ARG_TARGET,linker));
	}

	public void replace(Field oldField, Field newField) {
		points = grfxMLCaster.replace(points,oldField,newField);
		attractors = grfxMLCaster.replace(attractors,oldField,newField);
		steps = grfxMLCaster.replace(steps,oldField,newField);
		target = grfxMLCaster.replace(target,oldField,newField);
	}

	public void stop() {
	}
	
}
