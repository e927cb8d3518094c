/*
 * Draws one straight segment between two points shifted by an offset. The segment is clipped to a
 * window rectangle, and its bounding box is written into a bounds field. The constructor and draw
 * both call process, which turns the bound data fields into cached pixel coordinates, a color and
 * a stroke. A full pass recomputes all of these; a partial pass recomputes only what the fields'
 * change flags report. toXML writes out the cached values, and contains never reports a hit.
 */
package org.belnofen.stone.soup.grfxML;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import org.belnofen.stone.soup.mjdb.data.field.BoolField;
import org.belnofen.stone.soup.mjdb.data.field.FloatField;
import org.belnofen.stone.soup.mjdb.data.field.IntField;
import org.belnofen.stone.soup.mjdb.data.field.Point2DField;
import org.belnofen.stone.soup.xml.XmlElement;

public class GeometryLine extends Geometry {
    DataPoint windowField;
    DataPoint boundsField;
    BoolField visibleField;
    FloatField transparencyField;
    boolean transparent;
    DataColor colorField;
    Color color;
    Point2DField positionField;
    Point2DField offsetField;
    Point2DField startField;
    /**
     * Start and end here already include the offset; these are the values that are drawn, culled
     * against the frame and written to XML.
     */
    int startX;
    int startY;
    Point2DField endField;
    int endX;
    int endY;
    IntField thicknessField;
    /**
     * Never thinner than 1, because process turns any thickness below 1 into a 1-wide stroke.
     */
    BasicStroke thickness;

    public GeometryLine(GrfxMLEngine engine, DataPoint windowField, DataPoint boundsField, BoolField visibleField, FloatField transparencyField, DataColor colorField, BoolField filledField, Point2DField positionField, Point2DField offsetField, Point2DField startField, Point2DField endField, IntField thicknessField) {
        super(engine);
        this.windowField = windowField;
        this.boundsField = boundsField;
        this.visibleField = visibleField;
        this.transparencyField = transparencyField;
        this.colorField = colorField;
        this.positionField = positionField;
        this.offsetField = offsetField;
        this.startField = startField;
        this.endField = endField;
        this.thicknessField = thicknessField;
        // A full pass fills every cache, so draw and toXML can be used right after construction.
        process(true);
    }
    
    /**
     * Hit testing on a line never succeeds, whatever its points or the point asked about.
     */
    public boolean contains(Point2DField c, Point2DField f) {
        return false;
    }
    
    public void draw(Graphics g) {
        if (!visibleField.getValue()) {
            return;
        }
        // The comparison is exact, so only a transparency of exactly 1.0 skips the line; 0.999
        // still draws it.
        if (transparencyField.getValue() == 1.0f) {
            return;
        }
        // A line that has just become visible, or whose transparency has just changed, recomputes
        // everything, because draw returns early and skips processing while it is hidden or fully
        // transparent.
        if (visibleField.hasChanged() || transparencyField.hasChanged()) {
            process(true);
        } else {
            process(false);
        }
        
        // Skips drawing when both ends lie past the same edge of the frame. For example, with a
        // frame 800 wide, x from -5 to -1 is skipped but x from -5 to 10 is drawn. A segment whose
        // ends lie past different edges is still drawn and left to the clip.
        if ((startX < 0 && endX < 0) ||
            (startY < 0 && endY < 0) ||
            (startX > engine.BASE.SETTINGS.frameSize.getValueX() && endX > engine.BASE.SETTINGS.frameSize.getValueX()) ||
            (startY > engine.BASE.SETTINGS.frameSize.getValueY() && endY > engine.BASE.SETTINGS.frameSize.getValueY())) {
            return;
        }
        // The clip rectangle uses the window's minimum corner as its origin and the window's X and
        // Y values as its width and height.
        g.setClip(windowField.getValueXMin(),
                  windowField.getValueYMin(),
                  windowField.getValueX(),
                  windowField.getValueY());
        g.setColor(color);
        // The previous stroke is put back after drawing so this thickness does not carry over to
        // later shapes drawn with the same Graphics. The cast requires a Graphics2D.
        Stroke s = ((Graphics2D)g).getStroke();
        ((Graphics2D)g).setStroke(thickness);
        g.drawLine(startX, startY, endX, endY);
        ((Graphics2D)g).setStroke(s);
    }

    /**
     * The partial branch assumes the caches already hold valid values from an earlier full pass,
     * since it only touches what changed. Example: start (10,5) with offset (2,3) gives startX 12
     * and startY 8.
     */
    private void process(boolean full) {
        if (full) {
            color = GrfxMLProcessor.getColorFor(colorField);
            startX = startField.getValueX();
            startY = startField.getValueY();
            startX += offsetField.getValueX();
            startY += offsetField.getValueY();
            endX = endField.getValueX();
            endY = endField.getValueY();
            endX += offsetField.getValueX();
            endY += offsetField.getValueY();
            // Using min and max keeps the bounds right whichever way the line runs. For example,
            // start (12,8) and end (4,20) give x from 4 to 12 and y from 8 to 20.
            boundsField.setValueXMin(Math.min(startX, endX));
            boundsField.setValueYMin(Math.min(startY, endY));
            boundsField.setValueXMax(Math.max(startX, endX));
            boundsField.setValueYMax(Math.max(startY, endY));
            boundsField.update();
            // A thickness of 0 or below becomes a 1-pixel stroke.
            if (thicknessField.getValue() < 1) {
                thickness = new BasicStroke(1);
            } else {
                thickness = new BasicStroke(thicknessField.getValue());
            }
        } else {
            if (colorField.hasChanged()) {
                color = GrfxMLProcessor.getColorFor(colorField);
            }
            if (thicknessField.hasChanged()) {
                if (thicknessField.getValue() < 1) {
                    thickness = new BasicStroke(1);
                } else {
                    thickness = new BasicStroke(thicknessField.getValue());
                }
            }
            // Start and end are handled separately, and each one rebuilds the bounds from both
            // points.
            if (startField.hasChanged() ||
                positionField.hasChanged() ||
                offsetField.hasChanged()) {
                // A change of position alone re-reads the same start and offset, because the
                // position value is never added in.
                startX = startField.getValueX();
                startY = startField.getValueY();
                startX += offsetField.getValueX();
                startY += offsetField.getValueY();
                boundsField.setValueXMin(Math.min(startX, endX));
                boundsField.setValueYMin(Math.min(startY, endY));
                boundsField.setValueXMax(Math.max(startX, endX));
                boundsField.setValueYMax(Math.max(startY, endY));
                boundsField.update();
            }
            if (endField.hasChanged() ||
                positionField.hasChanged() ||
                offsetField.hasChanged()) {
                // If start and end both changed, the bounds written by the start block used the
                // old end. This block then runs as well and overwrites them with the final pair.
                endX = endField.getValueX();
                endY = endField.getValueY();
                endX += offsetField.getValueX();
                endY += offsetField.getValueY();
                boundsField.setValueXMin(Math.min(startX, endX));
                boundsField.setValueYMin(Math.min(startY, endY));
                boundsField.setValueXMax(Math.max(startX, endX));
                boundsField.setValueYMax(Math.max(startY, endY));
                boundsField.update();
            }
        }
    }

    /**
     * The x, y, endX and endY attributes carry the offset-applied coordinates, not the raw start
     * and end fields. The red, green and blue attributes come from the color field's X, Y and Z.
     */
    public XmlElement toXML() {
        XmlElement l = new XmlElement("Line");
        if (getId() != null) {
            l.addAttribute("id", getId());
        }
        l.addAttribute("visible", ""+visibleField.getValue());
        l.addAttribute("transparency", ""+transparencyField.getValue());
        l.addAttribute("x", ""+startX);
        l.addAttribute("y", ""+startY);
        l.addAttribute("red", ""+colorField.getValueX());
        l.addAttribute("green", ""+colorField.getValueY());
        l.addAttribute("blue", ""+colorField.getValueZ());
        l.addAttribute("endX", ""+endX);
        l.addAttribute("endY", ""+endY);
        XmlElement clip = l.addChild("Clip");
        clip.addAttribute("x", ""+windowField.getValueXMin());
        clip.addAttribute("y", ""+windowField.getValueYMin());
        clip.addAttribute("width", ""+windowField.getValueX());
        clip.addAttribute("height", ""+windowField.getValueY());
        return l;
    }

    /**
     * True when any of the bound fields reports a change since it was last reset.
     */
    public boolean hasChanged() {
        if (windowField.hasChanged() ||
            boundsField.hasChanged() ||
            visibleField.hasChanged() ||
            transparencyField.hasChanged() ||
            colorField.hasChanged() ||
            positionField.hasChanged() ||
            offsetField.hasChanged() ||
            positionField.hasChanged() ||
            offsetField.hasChanged() ||
            startField.hasChanged() ||
            endField.hasChanged() ||
            thicknessField.hasChanged()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Call this only after draw has read the flags; clearing them first makes the next partial
     * process see no change and keep stale caches.
     */
    public void resetChanged() {
        windowField.resetChanged();
        boundsField.resetChanged();
        visibleField.resetChanged();
        transparencyField.resetChanged();
        colorField.resetChanged();
        positionField.resetChanged();
        offsetField.resetChanged();
        positionField.resetChanged();
        offsetField.resetChanged();
        startField.resetChanged();
        endField.resetChanged();
        thicknessField.resetChanged();
    }
    
}
