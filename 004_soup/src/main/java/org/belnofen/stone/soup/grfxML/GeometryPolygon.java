/*
 * Draws a list of points, shifted by an offset, either as an open polyline with a configurable
 * stroke or as a closed polygon that is filled or outlined. It also writes the shape's bounding
 * box into a bounds field. process builds integer coordinate arrays, a java.awt.Polygon and
 * min/max extents from the point list. It runs in full on construction and when visibility
 * changes, and otherwise refreshes only the parts whose field change flags are set. contains
 * reuses the extents and the Polygon for hit testing, and toXML writes the offset-applied points.
 * Because the partial pass reads the change flags, resetChanged must come after draw.
 */
package org.belnofen.stone.soup.grfxML;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;

import org.belnofen.stone.soup.mjdb.data.field.BoolField;
import org.belnofen.stone.soup.mjdb.data.field.FloatField;
import org.belnofen.stone.soup.mjdb.data.field.Point2DField;
import org.belnofen.stone.soup.xml.XmlElement;

public class GeometryPolygon extends Geometry {
    DataPoint windowField;
    DataPoint boundsField;
    BoolField visibleField;
    FloatField transparencyField;
    boolean transparent;
    DataColor colorField;
    Color color;
    BoolField filledField;
    boolean filled;
    BoolField closedField;
    boolean closed;
    Point2DField offsetField;
    Point2DField positionField;
    DataPoints pointsField;
    DataSize thicknessField;
    BasicStroke thickness;
    
    /**
     * A new object is built each time the points are recomputed, so a reference obtained earlier
     * through getPolygon keeps the old shape.
     */
    protected Polygon polygon;
    private int[] pointsX;
    private int[] pointsY;
    /**
     * These extents of the offset-applied points keep their exact values, while the bounds field
     * receives the maxima reduced by 2. contains tests against these fields, not against the
     * bounds field.
     */
    int minX;
    int maxX;
    int minY;
    int maxY;

    public GeometryPolygon(GrfxMLEngine engine, DataPoint windowField, DataPoint boundsField, BoolField visibleField, FloatField transparencyField, DataColor colorField, BoolField filledField, BoolField closedField, Point2DField positionField, Point2DField offsetField, DataPoints pointsField, DataSize thicknessField) {
        super(engine);
        polygon = new Polygon();
        this.windowField = windowField;
        this.boundsField = boundsField;
        this.visibleField = visibleField;
        this.transparencyField = transparencyField;
        this.colorField = colorField;
        this.filledField = filledField;
        this.closedField = closedField;
        this.positionField = positionField;
        this.offsetField = offsetField;
        this.pointsField = pointsField;
        this.thicknessField = thicknessField;
        process(true);
    }
    
    /**
     * Only the second point is read, and open shapes never hit. The extents test rejects far
     * points before Polygon.contains runs. Example: with the triangle (100,50), (110,50),
     * (105,58), the point (120,52) fails at x. With no points, minX stays at Integer.MAX_VALUE, so
     * every point fails.
     */
    public boolean contains(Point2DField c, Point2DField f) {
        if (!visibleField.getValue()) {
            return false;
        }
        if (!closedField.getValue()) {
            return false;
        }
        int x = f.getValueX();
        int y = f.getValueY();
        if (x < minX || y < minY || x > maxX || y > maxY) {
            return false;
        }
        return (polygon.contains(x, y));
    }
    
    public void draw(Graphics g) {
        if (!visibleField.getValue()) {
            return;
        }
        // Unlike the line, this processes before the transparency test, so a fully transparent
        // polygon still keeps its caches and bounds current. A change of transparency alone does
        // not force a full pass here.
        if (visibleField.hasChanged()) {
            process(true);
        } else {
            process(false);
        }
        // Only an exact 1.0 skips drawing.
        if (transparencyField.getValue() == 1.0f) {
            return;
        }
        g.setClip(windowField.getValueXMin(),
                  windowField.getValueYMin(),
                  windowField.getValueX(),
                  windowField.getValueY());
        g.setColor(color);
        // Only the open polyline uses the configured stroke; closed shapes are drawn with whatever
        // stroke the Graphics already holds.
        if (!closed) {
            Stroke s = ((Graphics2D)g).getStroke();
            ((Graphics2D)g).setStroke(thickness);
            g.drawPolyline(pointsX, pointsY, pointsX.length);
            ((Graphics2D)g).setStroke(s);
        } else {
            // A closed shape with no points draws nothing. The open branch instead passes
            // zero-length arrays to drawPolyline.
            if (polygon.npoints > 0) {
                if (filled) {
                    g.fillPolygon(polygon);
                } else {
                    g.drawPolygon(polygon);
                }
            }
        }
    }
    
    protected Polygon getPolygon() {
        return polygon;
    }

    /**
     * The full pass also copies the filled and closed flags and always rebuilds the points. The
     * partial pass refreshes each cache only when its own field reports a change.
     */
    public void process(boolean full) {
        if (full) {
            color = GrfxMLProcessor.getColorFor(colorField);
            filled = filledField.getValue();
            closed = closedField.getValue();
            int offsetX = offsetField.getValueX();
            int offsetY = offsetField.getValueY();
            pointsX = new int[pointsField.size()];
            pointsY = new int[pointsField.size()];
            minX = Integer.MAX_VALUE;
            minY = Integer.MAX_VALUE;
            maxX = Integer.MIN_VALUE;
            maxY = Integer.MIN_VALUE;
            // Example: points (0,0), (10,0) and (5,8) with offset (100,50) give X values 100, 110,
            // 105 and Y values 50, 50, 58. The minimum is then (100,50) and the maximum (110,58).
            for (int i = 0; i < pointsField.size(); i++) {
                pointsX[i] = pointsField.get(i).getValueX() + offsetX;
                pointsY[i] = pointsField.get(i).getValueY() + offsetY;
                // Seeding the minimum from the first point gives the same result as the MAX_VALUE
                // start value alone, which is all the partial pass relies on.
                if (i == 0) {
                    minX = pointsX[i];
                    minY = pointsY[i];
                }
                if (minX > pointsX[i]) {
                    minX = pointsX[i];
                }
                if (minY > pointsY[i]) {
                    minY = pointsY[i];
                }
                if (maxX < pointsX[i]) {
                    maxX = pointsX[i];
                }
                if (maxY < pointsY[i]) {
                    maxY = pointsY[i];
                }
            }
            boundsField.setValueXMin(minX);
            boundsField.setValueYMin(minY);
            boundsField.setValueXMax(maxX-2);
            boundsField.setValueYMax(maxY-2);
            boundsField.update();
            polygon = new Polygon(pointsX, pointsY, pointsField.size());
            // A thickness below 1 gives a plain 1-pixel stroke, without the round caps and bevel
            // joins used for thicker lines.
            if (thicknessField.getValue() < 1) {
                thickness = new BasicStroke(1);
            } else {
                thickness = new BasicStroke(thicknessField.getValue(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);
            }
        } else {
            if (colorField.hasChanged()) {
                color = GrfxMLProcessor.getColorFor(colorField);
            }
            if (thicknessField.hasChanged()) {
                if (thicknessField.getValue() < 1) {
                    thickness = new BasicStroke(1);
                } else {
                    thickness = new BasicStroke(thicknessField.getValue(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);
                }
            }
            if (filledField.hasChanged()) {
                filled = filledField.getValue();
            }
            if (closedField.hasChanged()) {
                closed = closedField.getValue();
            }
            // A position change rebuilds the points even though only the offset and the point list
            // are read. An empty point list leaves the extents at MAX_VALUE and MIN_VALUE and
            // produces an empty polygon.
            if (offsetField.hasChanged() ||
                pointsField.hasChanged() ||
                positionField.hasChanged()) {
                int offsetX = offsetField.getValueX();
                int offsetY = offsetField.getValueY();
                pointsX = new int[pointsField.size()];
                pointsY = new int[pointsField.size()];
                minX = Integer.MAX_VALUE;
                minY = Integer.MAX_VALUE;
                maxX = Integer.MIN_VALUE;
                maxY = Integer.MIN_VALUE;
                for (int i = 0; i < pointsField.size(); i++) {
                    pointsX[i] = pointsField.get(i).getValueX() + offsetX;
                    pointsY[i] = pointsField.get(i).getValueY() + offsetY;
                    if (minX > pointsX[i]) {
                        minX = pointsX[i];
                    }
                    if (minY > pointsY[i]) {
                        minY = pointsY[i];
                    }
                    if (maxX < pointsX[i]) {
                        maxX = pointsX[i];
                    }
                    if (maxY < pointsY[i]) {
                        maxY = pointsY[i];
                    }
                }
                boundsField.setValueXMin(minX);
                boundsField.setValueYMin(minY);
                boundsField.setValueXMax(maxX-2);
                boundsField.setValueYMax(maxY-2);
                boundsField.update();
                polygon = new Polygon(pointsX, pointsY, pointsField.size());
            }
        }
    }

    /**
     * Points are written with the offset already applied. The constructor's full pass always fills
     * the arrays, so this loop never sees null.
     */
    public XmlElement toXML() {
        XmlElement pg = new XmlElement("Polygon");
        if (getId() != null) {
            pg.addAttribute("id", getId());
        }
        pg.addAttribute("visible", ""+visibleField.getValue());
        pg.addAttribute("transparency", ""+transparencyField.getValue());
        pg.addAttribute("red", ""+colorField.getValueX());
        pg.addAttribute("green", ""+colorField.getValueY());
        pg.addAttribute("blue", ""+colorField.getValueZ());
        pg.addAttribute("filled", ""+filledField.getValue());
        pg.addAttribute("closed", ""+closedField.getValue());
        for (int i = 0; i < pointsX.length; i++) {
            XmlElement point = pg.addChild("point");
            point.addAttribute("x", ""+pointsX[i]);
            point.addAttribute("y", ""+pointsY[i]);
        }
        XmlElement clip = pg.addChild("Clip");
        clip.addAttribute("x", ""+windowField.getValueXMin());
        clip.addAttribute("y", ""+windowField.getValueYMin());
        clip.addAttribute("width", ""+windowField.getValueX());
        clip.addAttribute("height", ""+windowField.getValueY());
        return pg;
    }

    /**
     * The visibility flag checked here is also what sends draw down the full path, so it must stay
     * set until draw has run.
     */
    public boolean hasChanged() {
        if (windowField.hasChanged() ||
            boundsField.hasChanged() ||
            visibleField.hasChanged() ||
            transparencyField.hasChanged() ||
            colorField.hasChanged() ||
            filledField.hasChanged() ||
            positionField.hasChanged() ||
            offsetField.hasChanged() ||
            closedField.hasChanged() ||
            offsetField.hasChanged() ||
            pointsField.hasChanged() ||
            thicknessField.hasChanged()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clear the flags only after draw, or the next partial process will treat changed fields as
     * unchanged.
     */
    public void resetChanged() {
        windowField.resetChanged();
        boundsField.resetChanged();
        visibleField.resetChanged();
        transparencyField.resetChanged();
        colorField.resetChanged();
        filledField.resetChanged();
        positionField.resetChanged();
        offsetField.resetChanged();
        closedField.resetChanged();
        offsetField.resetChanged();
        pointsField.resetChanged();
        thicknessField.resetChanged();
    }
    
}
