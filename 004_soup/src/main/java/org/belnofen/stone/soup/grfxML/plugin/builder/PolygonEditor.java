/*
 * Edits a polygon by giving each vertex, and each spline control point when one is linked, a
 * draggable handle node under the grandparent node. Initialization creates two starting vertices.
 * While the edit state is set, each process call reads the mouse: a button-2 press on empty space
 * appends a vertex, and a button-2 double-click on a vertex handle inserts one at that handle's
 * index. A button-1 double-click deletes the vertex handles under the mouse. The handle list
 * points and polyPoints are kept in the same order, and so are splinePoints and polySplinePoints,
 * so one index addresses a vertex's handle, its point and its spline point. Changes are committed
 * through the engine API.
 */
package org.belnofen.stone.soup.grfxML.plugin.builder;

import java.util.Vector;

import org.belnofen.stone.soup.grfxML.DataChildren;
import org.belnofen.stone.soup.grfxML.DataMouse;
import org.belnofen.stone.soup.grfxML.DataNode;
import org.belnofen.stone.soup.grfxML.DataPoint;
import org.belnofen.stone.soup.grfxML.DataPoints;
import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.GrfxMLProcessor;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;

/**
 * Edits the points (and optional spline points) of a polygon through draggable handles.
 *
 */
public class PolygonEditor extends SimplePlugin {

    private final static int ARG_EDIT = 0;
    private final static int ARG_POINTS = 1;
    private final static int ARG_SPLINE_POINTS = 2;
    /**
     * Holds the polySplinePoints object created in the constructor; initialize compares against it
     * by identity to learn whether register swapped in a linked argument.
     */
    private DataPoints originalPolySplinePoints;
    private DataNode node;
    private boolean processing = false;
    private DataState edit = new DataState();
    private DataPoints polyPoints = new DataPoints();
    private DataPoints polySplinePoints = new DataPoints();
    private DataMouse mouse;
    /**
     * Handle nodes in the same order as polyPoints. The insert and remove code relies on this
     * order when it uses an index.
     */
    private Vector points;
    private Vector splinePoints;
    private boolean isSpline;
    /**
     * Only grows, so handle ids are never reused even after vertices are deleted.
     */
    private int nextPointId = 0;

    public PolygonEditor(GrfxMLEngine engineInit) {
        super(engineInit);
        originalPolySplinePoints = polySplinePoints;
    }

    public void initialize() {
        // The polygon node being edited is the parent of this plugin's parent; new handles are
        // added to its children.
        node = parent.getParent();
        mouse = getEngine().getAPI().getMouse();
        points = new Vector();

        // Spline mode depends on register having run first: it is on only if polySplinePoints no
        // longer refers to the constructor's object. The splinePoints list exists only in spline
        // mode.
        if (polySplinePoints == originalPolySplinePoints) {
            isSpline = false;
        } else {
            isSpline = true;
            splinePoints = new Vector();
        }

        int x = 0;
        int y = 0;

        // Two starting vertices at (0,0) and (10,10), relative to the node, with handle ids ending
        // ".0" and ".1".
        addPoint(x, y, -1);
        addPoint(x + 10, y + 10, -1);
        getEngine().getAPI().commit();
    }

    public void process() {
        // Prevents re-entry while a point is added or removed. Every return path below resets the
        // flag.
        if (processing == true) {
            return;
        }

        // With edit off, mouse input is ignored entirely.
        if (edit.getValue() == false) {
            return;
        }

        try {
            processing = true;

            // add new point on
            if (mouse.getButton2Pressed().getValue()) {
                // A press over a spline handle adds nothing, because that click belongs to the
                // spline handle.
                if (isSpline) {
                    for (int xloop = 0; xloop < splinePoints.size(); xloop++) {
                        if (((DataNode) splinePoints.elementAt(xloop)).getBehaviour().getOver().getValue()) {
                            processing = false;

                            return;
                        }
                    }
                }

                int x = mouse.getPosition().getValueX();
                int y = mouse.getPosition().getValueY();
                // The mouse position is made relative to the node's view position: a mouse at
                // (150,90) over a node viewed at (100,50) gives (50,40).
                int hereX = x - node.getTranslation().getPositionView().getValueX();
                int hereY = y - node.getTranslation().getPositionView().getValueY();
                int index = -1;

                // see if we are going to add on an existing point
                for (int xloop = 0; xloop < points.size(); xloop++) {
                    // The loop does not stop at a hit, so if several handles overlap, the last
                    // matching index is used.
                    if (((DataNode) points.elementAt(xloop)).getBehaviour().getOver().getValue()) {
                        index = xloop;
                    }
                }

                // A single press on a vertex handle adds nothing. A double-click inserts the new
                // vertex at that handle's index, placing it before the vertex that was clicked.
                if ((index != -1) && (mouse.getButton2DoubleClicked().getValue() == false)) {
                    processing = false;

                    return;
                }

                // index is -1 when no vertex handle is under the mouse, which appends the vertex.
                addPoint(hereX, hereY, index);
            }

            // delete existing point
            if (mouse.getButton1Pressed().getValue() && mouse.getButton1DoubleClicked().getValue()) {
                // Deletion can run in the same call as an addition if both button conditions hold,
                // unless the add branch returned early.
                int x = mouse.getPosition().getValueX();
                int y = mouse.getPosition().getValueY();
                int hereX = x - node.getTranslation().getPositionView().getValueX();
                int hereY = y - node.getTranslation().getPositionView().getValueY();
                DataNode tempNode;
                DataNode node = null;

                for (int xloop = 0; xloop < points.size(); xloop++) {
                    tempNode = (DataNode) points.elementAt(xloop);

                    // The handle, its polygon point and, in spline mode, the spline handle and
                    // spline point at the same index are all removed, so the parallel lists stay
                    // aligned.
                    if (tempNode.getBehaviour().getOver().getValue()) {
                        node = tempNode;

                        this.node.getChildren().remove(node, this);
                        points.remove(node);
                        polyPoints.remove(node.getTranslation().getPosition(), this);

                        if (isSpline) {
                            if (isSpline) {
                                this.node.getChildren().remove((DataNode) splinePoints.remove(xloop), this);
                            }

                            polySplinePoints.remove(xloop, this);
                        }
                    }
                }

                // Commits only if at least one handle was removed.
                if (node != null) {
                    getEngine().getAPI().commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Exceptions from either branch are printed, and the flag is still cleared so later calls
        // keep working.
        processing = false;
    }

    public void stop() {
    }

    /**
     * Argument order is edit (0), points (1) and spline points (2). A missing spline-points
     * argument leaves the default object, which is what turns spline mode off.
     */
    public void register(DataLinker linkerInit) {
        polyPoints = grfxMLCaster.cast(polyPoints, getArg(polyPoints, ARG_POINTS, linkerInit));
        polySplinePoints = grfxMLCaster.cast(polySplinePoints, getArg(polySplinePoints, ARG_SPLINE_POINTS, linkerInit));
        edit = grfxMLCaster.cast(edit, getArg(edit, ARG_EDIT, linkerInit));
    }

    public void replace(Field oldFieldInit, Field newFieldInit) {
        polyPoints = grfxMLCaster.replace(polyPoints, oldFieldInit, newFieldInit);
        polySplinePoints = grfxMLCaster.replace(polySplinePoints, oldFieldInit, newFieldInit);
        edit = grfxMLCaster.replace(edit, oldFieldInit, newFieldInit);
    }

    /**
     * indexInit -1 appends. Any other index inserts at that position in both polyPoints and
     * points, keeping the two lists parallel. The handle id uses a running count of added points,
     * so path "p" gives "p.0", "p.1" and so on.
     */
    public void addPoint(int xInit, int yInit, int indexInit) {
        try {
            DataNode tempNode;
            // The id is taken before the handle is built, so the vertex handle and its spline
            // handle share the number: "p.3" and "p.splinePoint.3".
            int pointId = nextPointId++;

            if (indexInit == -1) {
                tempNode = createDragger(this.node.getChildren(), getPath() + "." + pointId, xInit, yInit);

                DataPoint point = tempNode.getTranslation().getPosition();

                polyPoints.add(point, this);
                points.addElement(tempNode);
            } else {
                tempNode = createDragger(this.node.getChildren(), getPath() + "." + pointId, xInit, yInit);

                DataPoint point = tempNode.getTranslation().getPosition();
                // The vertex's position field is inserted at the same index in polyPoints and
                // points.
                polyPoints.insert(point, indexInit, this);
                points.insertElementAt(tempNode, indexInit);
            }

            // build the spline points
            if (isSpline) {
                // easy ones are the first use a convenient place for the middle one.
                if (polyPoints.size() == 1) {
                    // With only one vertex there is no neighbor, so its control handle sits 10
                    // units to its right.
                    tempNode = createDragger(this.node.getChildren(), getPath() + ".splinePoint." + pointId, xInit + 10, yInit);

                    DataPoint splinePoint = tempNode.getTranslation().getPosition();
                    polySplinePoints.add(splinePoint, this);
                    splinePoints.addElement(tempNode);
                } else if (polyPoints.size() == 2) {
                    // The second vertex's control handle sits 10 units below it.
                    tempNode = createDragger(this.node.getChildren(), getPath() + ".splinePoint." + pointId, xInit, yInit + 10);

                    DataPoint splinePoint = tempNode.getTranslation().getPosition();
                    polySplinePoints.add(splinePoint, this);
                    splinePoints.addElement(tempNode);
                } else {
                    DataPoint secondLastPoint;
                    DataPoint lastPoint;
                    lastPoint = null;

                    // The neighbor is the point at size-2 for an append or an insert at 0, which
                    // is the vertex that came last before this one for an append. For any other
                    // index it is the vertex just before the insert position.
                    if ((indexInit == -1) || (indexInit == 0)) {
                        secondLastPoint = polyPoints.get(polyPoints.size() - 2);
                    } else {
                        lastPoint = null;
                        secondLastPoint = polyPoints.get(indexInit - 1);
                    }

                    DataPoint middlePoint = new DataPoint();
                    // The spline handle goes where GrfxMLProcessor.middle places it from the new
                    // vertex and that neighbor.
                    GrfxMLProcessor.middle(new DataPoint(xInit, yInit), secondLastPoint, middlePoint);

                    tempNode = createDragger(this.node.getChildren(), getPath() + ".splinePoint." + pointId, middlePoint.getValueX(), middlePoint.getValueY());

                    DataPoint splinePoint = tempNode.getTranslation().getPosition();

                    // The spline point goes at the same index as the vertex so that both pairs of
                    // lists stay aligned.
                    if (indexInit == -1) {
                        polySplinePoints.add(splinePoint, this);
                        splinePoints.addElement(tempNode);
                    } else {
                        polySplinePoints.insert(splinePoint, indexInit, this);
                        splinePoints.insertElementAt(tempNode, indexInit);
                    }
                }
            }

            // Each added point commits on its own, and initialize commits again after its two
            // points.
            getEngine().getAPI().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The handle markup is built as a string and turned into a node by the engine API. It gets the
     * given id, is placed at the given position, and is added to parentInit.
     */
    public DataNode createDragger(DataChildren parentInit, String idInit, int xInit, int yInit) {
        StringBuffer sb = new StringBuffer("<node id=\"dragger\">");
        sb.append("<translation><position id=\"position\" x=\"" + xInit + "\" y=\"" + yInit + "\"/></translation>");
        // The outer circle has alpha 0, so it is invisible but still selectable and draggable. Its
        // over state is the flag process reads to find the handle under the mouse.
        sb.append("<behaviour><selectable state=\"true\"/><draggable state=\"true\"/><over id=\"over\"/></behaviour>");
        sb.append("<shape><circle><radius size=\"10\"/><color alpha=\"0\"/></circle></shape>");
        // The child ring's visibility is tied to the "over" state, so the filled circle and
        // outline show only while the mouse is over the handle.
        sb.append("<children><node><translation><visible id=\"over\"/></translation><shape><circle><radius size=\"10\"/><color alpha=\"50\"/></circle><circle><radius size=\"10\"/><color alpha=\"70\"/><filled state=\"false\"/></circle></shape></node></children>");
        sb.append("</node>");

        return getEngine().getAPI().buildPrototype(sb.toString(), idInit, xInit, yInit, parentInit, true);
    }
}
