/*
 * Builds a named prototype into a target children list each time the build state is found set,
 * then clears the state so one request gives one build. A second, optional prototype can be built
 * into another target in the same step. Both builds share one generated unique id and a single
 * commit. After the commit, the first built root is passed to the nodeAdded hook.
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
 * Builds a prototype into the target children when the build state is set.
 *
 */
public class PrototypeBuilder extends SimplePlugin {

    public final static int ARG_BUILD = 0;
    public final static int ARG_PROTOTYPENAME = 1;
    public final static int ARG_TARGET = 2;
    public final static int ARG_I_PROTOTYPENAME = 3;
    public final static int ARG_I_TARGET = 4;
    /**
     * Fields are matched to plugin arguments by index: build 0, prototypeName 1, target 2,
     * i_prototypeName 3, i_target 4.
     */
    DataState build = new DataState();
    DataString prototypeName = new DataString();
    DataChildren target = new DataChildren(getEngine());
    DataString i_prototypeName = new DataString();
    DataChildren i_target = new DataChildren(getEngine());

    public PrototypeBuilder(GrfxMLEngine engineInit) {
        super(engineInit);
    }

    public void initialize() {
    }

    public void process() {
        try {
            if (build.getValue()) {
                System.out.println("built it");
                // The state is cleared before building, so a set build state triggers once rather
                // than on every process call.
                build.setValue(false, this);
                // Auto-commit is off so that both builds are applied by the single commit below.
                getEngine().getAPI().setAutoCommit(false);

                String uniqueId = StringGenerator.generateUniqueId();

                // The root id is "build" followed by the generated id.
                DataNode tempRoot = getEngine().getAPI().buildPrototype(prototypeName.getValue(),
                        "build" + uniqueId, target);

                // An empty second name skips the second build.
                if (i_prototypeName.getValue().length() > 0) {
                    DataNode tempRoot2 = getEngine().getAPI().buildPrototype(i_prototypeName.getValue(),
                        "build" + uniqueId, i_target);
                        // The second root is first built under the same id as the first and then
                        // renamed with an "I_" prefix, so the two roots end up with different ids.
                        tempRoot2.setId("I_build" + uniqueId, this);
                }

                getEngine().getAPI().commit();
                // Called only after the commit, and only with the first root.
                nodeAdded(tempRoot);
            }
        } catch (LockException e) {
        }
    }

    /**
     * Empty hook for subclasses to react to each new build.
     */
    public void nodeAdded(DataNode nodeInit) {
    }

    public void stop() {
    }

    /**
     * Any argument that is missing or of another class leaves the default field in place.
     */
    public void register(DataLinker linkerInit) {
        build = grfxMLCaster.cast(build, getArg(build, ARG_BUILD, linkerInit));
        prototypeName = grfxMLCaster.cast(prototypeName, getArg(prototypeName, ARG_PROTOTYPENAME, linkerInit));
        target = grfxMLCaster.cast(target, getArg(target, ARG_TARGET, linkerInit));
        i_prototypeName = grfxMLCaster.cast(i_prototypeName, getArg(i_prototypeName, ARG_I_PROTOTYPENAME, linkerInit));
        i_target = grfxMLCaster.cast(i_target, getArg(i_target, ARG_I_TARGET, linkerInit));
    }

    public void replace(Field oldFieldInit, Field newFieldInit) {
        build = grfxMLCaster.replace(build, oldFieldInit, newFieldInit);
        prototypeName = grfxMLCaster.replace(prototypeName, oldFieldInit, newFieldInit);
        target = grfxMLCaster.replace(target, oldFieldInit, newFieldInit);
        i_prototypeName = grfxMLCaster.replace(i_prototypeName, oldFieldInit, newFieldInit);
        i_target = grfxMLCaster.replace(i_target, oldFieldInit, newFieldInit);
    }
}
