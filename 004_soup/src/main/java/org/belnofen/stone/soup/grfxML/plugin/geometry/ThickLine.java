/*
 * Outlines a line of a given thickness as four corner points, recomputed only when start or end
 * reports a change. process measures the offset from start to end and builds a rectangle along the
 * x axis from the origin, distance long and thickness high. It then rotates each corner by the
 * line's angle. The corners are never offset by start's coordinates, so they are relative to the
 * origin. initialize does nothing, so points keeps its bound contents until the first pass that
 * sees a change.
 */
package org.belnofen.stone.soup.grfxML.plugin.geometry;

import org.belnofen.stone.soup.grfxML.DataPoint;
import org.belnofen.stone.soup.grfxML.DataPoints;
import org.belnofen.stone.soup.grfxML.DataSize;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.GrfxMLProcessor;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.math.IntMath;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.IntField;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

public class ThickLine extends SimplePlugin {
	public final static int ARG_START = 0;
	public final static int ARG_END = 1;
	public final static int ARG_THICKNESS = 2;
	public final static int ARG_POINTS = 3;

	DataPoint start = new DataPoint();
	DataPoint end = new DataPoint();
	DataSize thickness = new DataSize();
	DataPoints points = new DataPoints();

	public ThickLine(GrfxMLEngine engine) {
		super(engine);
	}

	public void initialize() {

	}

	public void process() {
		try {
			// A change to thickness alone does not trigger a rebuild.
			if (start.hasChanged() || end.hasChanged()) {
				int xDiff = end.getValueX() - start.getValueX();
				int yDiff = end.getValueY() - start.getValueY();
				// Wrapped in an IntField because the rotate calls below take it in that form.
				IntField angle = new IntField(IntMath.angle(xDiff,yDiff));
				int distance = IntMath.distance(xDiff,yDiff);

				// Clearing first keeps exactly four corners in the list.
				points.setEmpty();

				DataPoint point0 = new DataPoint();
				point0.setValueX(0,this);
				// Halving truncates toward zero on both sides, so a thickness of 5 gives y = -2
				// and 2, an actual width of 4.
				point0.setValueY(-thickness.getValue()/2,this);
				// Source and destination are the same point, so each corner is rotated in place.
				GrfxMLProcessor.rotate(point0,angle,point0);
				// Corners are added in order around the rectangle: (0, -t/2), (0, t/2), (distance,
				// t/2), (distance, -t/2). Consecutive points therefore trace its outline.
				points.add(point0,this);

				DataPoint point1 = new DataPoint();
				point1.setValueX(0,this);
				point1.setValueY(thickness.getValue()/2,this);
				GrfxMLProcessor.rotate(point1,angle,point1);
				points.add(point1,this);

				DataPoint point2 = new DataPoint();
				point2.setValueX(distance,this);
				point2.setValueY(thickness.getValue()/2,this);
				GrfxMLProcessor.rotate(point2,angle,point2);
				points.add(point2,this);

				DataPoint point3 = new DataPoint();
				point3.setValueX(distance,this);
				point3.setValueY(-thickness.getValue()/2,this);
				GrfxMLProcessor.rotate(point3,angle,point3);
				points.add(point3,this);
			}
		} catch (LockException e) {

		}
	}

	public void register(DataLinker linker) {
		this.start = grfxMLCaster.cast(start,getArg(start,ARG_START,linker));
		this.end = grfxMLCaster.cast(end,getArg(end,ARG_END,linker));
		this.thickness = grfxMLCaster.cast(thickness,getArg(thickness,ARG_THICKNESS,linker));
		this.points = grfxMLCaster.cast(points,getArg(points,ARG_POINTS,linker));
	}

	public void replace(Field oldField, Field newField) {
		this.start = grfxMLCaster.replace(start,oldField,newField);
		this.end = grfxMLCaster.replace(end,oldField,newField);
		this.thickness = grfxMLCaster.replace(thickness,oldField,newField);
		this.points = grfxMLCaster.replace(points,oldField,newField);
	}

	public void stop() {
	}

}
