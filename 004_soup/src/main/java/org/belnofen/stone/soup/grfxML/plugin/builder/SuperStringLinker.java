/*
 * Connects two nodes picked in turn with button 2, using a newly built prototype as the link.
 * While linkA is set, a press over a node builds the prototype into target. It writes that node's
 * id plus ".next" into the prototype field named by linkAName, then switches to linkB. While linkB
 * is set, the next press over a node writes its id into the field named by linkBName and switches
 * back to linkA. The prototype built in the first step is kept between calls for the second.
 */
package org.belnofen.stone.soup.grfxML.plugin.builder;

import org.belnofen.stone.soup.grfxML.DataChildren;
import org.belnofen.stone.soup.grfxML.DataNode;
import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.DataString;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.stringhelper.StringGenerator;

/**
 * Links two nodes, clicked in turn, through a newly built prototype.
 *
 */
public class SuperStringLinker extends SimplePlugin {

    private final static int ARG_LINK_A = 0;
    private final static int ARG_LINK_B = 1;
    private final static int ARG_TARGET = 2;
    private final static int ARG_PROTOTYPE_NAME = 3;
    private final static int ARG_LINK_A_NAME = 4;
    private final static int ARG_LINK_B_NAME = 5;
    /**
     * linkA and linkB act as the two steps of a state machine; each step clears its own state and
     * sets the other.
     */
    DataState linkA = new DataState();
    DataState linkB = new DataState();
    DataChildren target;
    DataString prototypeName = new DataString();
    DataString linkAName = new DataString();
    DataString linkBName = new DataString();
    DataNode nodeA;
    DataNode nodeB;
    /**
     * The most recent link prototype, set in the linkA step and read in the linkB step.
     */
    DataNode prototype;

    public SuperStringLinker(GrfxMLEngine engineInit) {
        super(engineInit);
        target = new DataChildren(getEngine());
    }

    public void initialize() {
    }

    public void process() {
        try {
            // link the node under the mouse
            if (getEngine().getAPI().getMouse().getButton2Pressed().getValue()) {
                // linkA is checked first, so if both states are set only the first step runs.
                if (linkA.getValue()) {
                    // A press with no node under the mouse changes nothing, and the same step
                    // waits for the next press.
                    if (getEngine().getAPI().getMouse().getOver() != null) {
                        System.out.println(getEngine().getAPI().getMouse().getOver().getId());
                        nodeA = getEngine().getAPI().getMouse().getOver();
                        linkA.setValue(false, this);
                        // With auto-commit on, the build and the field writes below are each
                        // applied as they happen, with no separate commit.
                        getEngine().getAPI().setAutoCommit(true);
                        // The prototype id is "link" followed by a generated unique id. The field
                        // named "<prototype id>.<linkAName>" is looked up on it and must be a
                        // DataString.
                        prototype = getEngine().getAPI().buildPrototype(prototypeName.getValue(),
                                "link" + StringGenerator.generateUniqueId(),
                                target);
                        ((DataString) getEngine().getAPI().getField((prototype.getId() + "." + linkAName.getValue()))).setValue(nodeA.getId() + ".next", this);
                        // The state change to linkB is what makes the next button-2 press pick the
                        // second node.
                        linkB.setValue(true, this);
                    }
                } else if (linkB.getValue()) {
                    if (getEngine().getAPI().getMouse().getOver() != null) {
                        System.out.println(getEngine().getAPI().getMouse().getOver().getId());
                        // The second node's id is stored as is, with no ".next" suffix, in the
                        // field "<prototype id>.<linkBName>".
                        nodeB = getEngine().getAPI().getMouse().getOver();
                        ((DataString) getEngine().getAPI().getField(prototype.getId() + "." + linkBName.getValue())).setValue(nodeB.getId(), this);
                        linkB.setValue(false, this);
                        // Re-arming linkA lets the next pair of clicks build a fresh link
                        // prototype.
                        linkA.setValue(true, this);
                    }
                }
            }
        } catch (LockException e) {
        }
    }

    public void stop() {
    }

    /**
     * Argument indexes: linkA 0, linkB 1, target 2, prototypeName 3, linkAName 4, linkBName 5.
     * Defaults stay in place for any argument that is missing or of another class.
     */
    public void register(DataLinker linkerInit) {
        linkA = grfxMLCaster.cast(linkA, getArg(linkA, ARG_LINK_A, linkerInit));
        linkB = grfxMLCaster.cast(linkB, getArg(linkB, ARG_LINK_B, linkerInit));
        target = grfxMLCaster.cast(target, getArg(target, ARG_TARGET, linkerInit));
        prototypeName = grfxMLCaster.cast(prototypeName, getArg(prototypeName, ARG_PROTOTYPE_NAME, linkerInit));
        linkAName = grfxMLCaster.cast(linkAName, getArg(linkAName, ARG_LINK_A_NAME, linkerInit));
        linkBName = grfxMLCaster.cast(linkBName, getArg(linkBName, ARG_LINK_B_NAME, linkerInit));
    }

    public void replace(Field oldFieldInit, Field newFieldInit) {
        linkA = grfxMLCaster.replace(linkA, oldFieldInit, newFieldInit);
        linkB = grfxMLCaster.replace(linkB, oldFieldInit, newFieldInit);
        target = grfxMLCaster.replace(target, oldFieldInit, newFieldInit);
        prototypeName = grfxMLCaster.replace(prototypeName, oldFieldInit, newFieldInit);
        linkAName = grfxMLCaster.replace(linkAName, oldFieldInit, newFieldInit);
        linkBName = grfxMLCaster.replace(linkBName, oldFieldInit, newFieldInit);
    }
}
