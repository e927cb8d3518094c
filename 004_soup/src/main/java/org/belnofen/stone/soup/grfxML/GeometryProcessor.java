/*
 * Rebuilds the point list of a rectangle, a regular polygon or a star from its defining values,
 * clearing the list first and then adding vertices in drawing order. Each setter receives the
 * shape as its second argument. A LockException from any setter ends the method quietly and may
 * leave the list only partly filled.
 */
package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.IntField;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

public class GeometryProcessor {
    public static void process(DataRectangle r) {
        try {
            // The corners go start, (end.x, start.y), end, (start.x, end.y). For example, start
            // (0,0) and end (4,3) give (0,0), (4,0), (4,3), (0,3).
            DataPoint v4 = new DataPoint();
            v4.setValueX(r.end.getValueX(), r);
            v4.setValueY(r.start.getValueY(), r);
            DataPoint v5 = new DataPoint();
            v5.setValueX(r.start.getValueX(), r);
            v5.setValueY(r.end.getValueY(), r);
            r._points.setEmpty();
            r._points.add(r.start, r);
            r._points.add(v4, r);
            r._points.add(r.end, r);
            r._points.add(v5, r);
        } catch (LockException e) {
            // should not happen
        }
    }
    
    public static void process(DataRPolygon p) {
        try {
            p._points.setEmpty();
            int degrees = 0;
            IntField angle = new IntField();
            angle.setValue(degrees, p);
            DataPoint v = new DataPoint();
            v.setValueX(p.radius.getValue(), p);
            for (int c = 0; c < p.sides.getValue(); c++) {
                DataPoint nv = new DataPoint();
                GrfxMLProcessor.rotate(v, angle, nv);
                p._points.add(nv, p);
                // The step is divided as integers and then summed, so with 7 sides each step is 51
                // and the last vertex sits at 306 degrees. With zero or negative sides no points
                // are added.
                degrees += 360/p.sides.getValue();
                angle.setValue(degrees, p);
            }
        } catch (LockException e) {
            // should not happen
        }
    }

    public static void process(DataStar s) {
        try {
            s._points.setEmpty();
            int degrees = 0;
            // Zero sides throws an ArithmeticException here, which the LockException handler does
            // not catch.
            int da = (180/s.sides.getValue());
            IntField angle = new IntField();
            angle.setValue(degrees, s);
            DataPoint v1 = new DataPoint();
            v1.setValueX(s.radiusA.getValue(), s);
            DataPoint v2 = new DataPoint();
            v2.setValueX(s.radiusB.getValue(), s);
            for (int c = 0; c < s.sides.getValue(); c++) {
                DataPoint nv1 = new DataPoint();
                // Each outer angle is computed afresh from the count, so rounding does not build
                // up. With 5 sides the outer points sit at 0, 72, 144, 216 and 288 degrees, and
                // each inner point sits 36 degrees later.
                int ra = (360*c)/s.sides.getValue();
                angle.setValue(ra, s);
                GrfxMLProcessor.rotate(v1, angle, nv1);
                s._points.add(nv1, s);
                angle.setValue(ra+da, s);
                DataPoint nv2 = new DataPoint();
                GrfxMLProcessor.rotate(v2, angle, nv2);
                s._points.add(nv2, s);
            }
        } catch (LockException e) {
            // should not happen
        }
    }
}
