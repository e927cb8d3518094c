/*
 * Runs one edit command on each process call, driven by four state arguments: delete, cut, copy
 * and paste. Delete and cut remove the node the mouse is holding, and cut first keeps it in a
 * clipboard shared by every Edit instance. Copy only fills that clipboard. Paste clones the
 * clipboard node with a fresh id under the deepest node whose shape contains the mouse, or under
 * the root. Each action turns auto-commit off and then commits once, so its changes are applied
 * together.
 */
package org.belnofen.stone.soup.grfxML.plugin.builder;

import org.belnofen.stone.soup.grfxML.DataChildren;
import org.belnofen.stone.soup.grfxML.DataNode;
import org.belnofen.stone.soup.grfxML.DataPoint;
import org.belnofen.stone.soup.grfxML.DataShape;
import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.GrfxMLProcessor;
import org.belnofen.stone.soup.grfxML.ITag;
import org.belnofen.stone.soup.grfxML.TagModifier;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

/**
 * Deletes, cuts, copies and pastes the node held by the mouse.
 *
 */
public class Edit extends SimplePlugin {

    /**
     * Static counter shared by all Edit instances, so pasted ids stay distinct across instances:
     * "pasted.1", "pasted.2" and so on.
     */
    private static int ID = 0;
    private final static int ARG_DELETE = 0;
    private final static int ARG_CUT = 1;
    private final static int ARG_COPY = 2;
    private final static int ARG_PASTE = 3;
    /**
     * Static, so a node cut or copied through one Edit instance can be pasted through any other.
     */
    private static DataNode clipboard = null;
    private DataState delete = new DataState();
    private DataState cut = new DataState();
    private DataState copy = new DataState();
    private DataState paste = new DataState();
    /**
     * Set around each action so that a nested call to process made during the commit returns at
     * once.
     */
    private boolean processing = false;

    public Edit(GrfxMLEngine engineInit) {
        super(engineInit);
    }

    public void initialize() {
    }

    public void process() {
        if (processing == true) {
            return;
        }

        // Only one action runs per call, in priority order: delete or cut first, then copy, then
        // paste. Delete, cut and copy do nothing unless the mouse holds a node.
        if ((delete.getValue() || cut.getValue()) && isHolding()) {
            processing = true;
            getEngine().getAPI().setAutoCommit(false);

            // The clipboard keeps a reference to the removed node, so a later paste can still
            // clone it.
            if (cut.getValue()) {
                clipboard = getHeld();
            }

            removeNode(getHeld());
            getEngine().getAPI().commit();
            processing = false;
        } else if (copy.getValue() && isHolding()) {
            processing = true;
            getEngine().getAPI().setAutoCommit(false);
            clipboard = getHeld();
            getEngine().getAPI().commit();
            processing = false;
        } else if (paste.getValue() && (clipboard != null)) {
            processing = true;
            getEngine().getAPI().setAutoCommit(false);
            pasteNode();
            getEngine().getAPI().commit();
            processing = false;
        }
    }

    public void stop() {
    }

    /**
     * Each state takes the plugin argument at its index when that argument is a DataState;
     * otherwise the default, always-new DataState stays in use.
     */
    public void register(DataLinker linkerInit) {
        delete = grfxMLCaster.cast(delete, getArg(delete, ARG_DELETE, linkerInit));
        cut = grfxMLCaster.cast(cut, getArg(cut, ARG_CUT, linkerInit));
        copy = grfxMLCaster.cast(copy, getArg(copy, ARG_COPY, linkerInit));
        paste = grfxMLCaster.cast(paste, getArg(paste, ARG_PASTE, linkerInit));
    }

    public void replace(Field oldFieldInit, Field newFieldInit) {
        cut = grfxMLCaster.replace(cut, oldFieldInit, newFieldInit);
        copy = grfxMLCaster.replace(copy, oldFieldInit, newFieldInit);
        paste = grfxMLCaster.replace(paste, oldFieldInit, newFieldInit);
        delete = grfxMLCaster.replace(delete, oldFieldInit, newFieldInit);
    }

    private boolean isHolding() {
        // is the mouse holding an item?
        if (getEngine().getAPI().getMouse().getHeld() == null) {
            return false;
        }

        return true;
    }

    private DataNode getHeld() {
        ITag over = getEngine().getAPI().getMouse().getHeld();

        if (over == null) {
            return null;
        }

        // The held tag is cast to DataNode, so holding a tag of any other type makes delete, cut
        // and copy throw ClassCastException.
        return (DataNode) over;
    }

    private void removeNode(DataNode nodeInit) {
        // The held node must have a parent; it is removed from its parent's children list.
        getEngine().getAPI().remove(nodeInit, nodeInit.getParent().getChildren());
    }

    private void pasteNode() {
        // The search starts at the root's children, so the root itself is never tested by shape.
        DataNode target = findTarget(getEngine().getAPI().getBase().getROOT().getChildren(),
                getEngine().getAPI().getMouse().getPosition());

        if (target == null) {
            target = getEngine().getAPI().getBase().getROOT();
        }

        try {
            // Each paste gets a new id from getNextId, so repeated pastes of one clipboard node
            // don't share ids. A LockException thrown here or by the add ends the paste with
            // nothing added, but process still commits.
            DataNode node = clipboard.getClone(getNextId());
            DataPoint point = getEngine().getAPI().getMouse().getPosition();
            // The position is made relative to the target's view position, as findTarget does. For
            // example, a mouse at (120,80) over a target shown at (100,50) gives (20,30).
            GrfxMLProcessor.reverseTranslate(point, TagModifier.POINT_TYPE_POINT, target.getTranslation(), node.getTranslation().getPosition());

            target.getChildren().add(node, this);
        } catch (LockException e) {
        }
    }

    /**
     * Depth first: a child's descendants are searched before the child's own shape, so the deepest
     * hit wins. Among siblings, the first in list order wins. Returns null when no shape contains
     * the point.
     */
    private DataNode findTarget(DataChildren childrenInit, DataPoint pointInit) {
        // find the deepest node whose shape contains the point
        for (int index = 0; index < childrenInit.size(); index++) {
            DataNode child = childrenInit.get(index);
            DataNode tempNode = findTarget(child.getChildren(), pointInit);

            if (tempNode != null) {
                return tempNode;
            }

            DataPoint tempPoint = new DataPoint();

            try {
                GrfxMLProcessor.reverseTranslate(pointInit,
                        TagModifier.POINT_TYPE_POINT,
                        child.getTranslation(),
                        tempPoint);
            } catch (Exception e) {
                // A child whose translation can't be reversed is skipped, but its descendants were
                // already searched above.
                continue;
            }

            DataShape shape = child.getShape();

            for (int shapeLoop = 0; shapeLoop < shape.size(); shapeLoop++) {
                // tempPoint holds the mouse position relative to this child's view translation.
                // Any one of its shapes that contains it makes the child the target.
                if (shape.get(shapeLoop).getGeometry(getEngine()).contains(tempPoint, pointInit)) {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * The counter is pre-incremented, so the first id is "pasted.1".
     */
    private String getNextId() {
        ID++;

        return "pasted." + ID;
    }
}
