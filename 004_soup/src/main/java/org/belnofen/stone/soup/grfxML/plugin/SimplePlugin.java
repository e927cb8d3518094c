/*
 * Base for engine plugins that bind their settings to fields held in the plugin's data list. It
 * gives default clone, value and compare results. Subclasses call getArg from register to swap
 * each default field for the matching argument and link it, and they implement the two-argument
 * replace that the three-argument form forwards to. The register helpers name a field after the
 * member variable that holds it, found by reflection on this class or on another object, or after
 * an explicit id. The name is prefixed with the plugin path unless that path is a system name.
 */
package org.belnofen.stone.soup.grfxML.plugin;

import org.belnofen.stone.soup.grfxML.DataPlugin;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.NameHelper;
import org.belnofen.stone.soup.grfxML.TagModifier;
import org.belnofen.stone.soup.mjdb.data.field.CompareException;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

/**
 * This processor is a handy plugin that you can use for various add on functionality such as keyboard
 * control and mouse click movement etc..
 *
 */
public abstract class SimplePlugin extends DataPlugin {

    public SimplePlugin(GrfxMLEngine engineInit) {
        super(engineInit);
    }

    /**
     * Default clone support returns null, so plugins built on this class give no copy unless they
     * override it.
     */
    public DataPlugin getClone() {
        return null;
    }

    public DataPlugin getClone(String idInit) {
        return null;
    }

    public String getValue(String valueInit) {
        return null;
    }

    /**
     * Every plugin compares as equal (0) to any field unless a subclass overrides this.
     */
    public int compare(Field compareInit) throws CompareException {
        return 0;
    }

    public String togrfxML(String attInit, TagModifier modifierInit) {
        return togrfxML(attInit);
    }

    /**
     * The argument at indexInit is used only if it exists and its runtime class is exactly the
     * default's class; a subclass does not count. For example, with data [DataState, DataString],
     * index 0 with a DataState default returns and links data[0], while index 1 or index 5 returns
     * the default unchanged. If linking throws LockException, the data item is still returned,
     * only unlinked.
     */
    public Field getArg(Field fieldInit, int indexInit, DataLinker linkerInit) {
        if ((getData().size() > indexInit) && (getData().get(indexInit).getClass() == fieldInit.getClass())) {
            try {
                linkerInit.add(getData().get(indexInit), this);
            } catch (LockException e) {
            }

            return getData().get(indexInit);
        }

        return fieldInit;
    }

    // this will go along and pick up odd field values by looking in this class for them.
    public void registerField(Field fieldInit, DataLinker linkerInit) {
        // Only fields declared on the concrete class are searched, not inherited ones. The first
        // field whose value is this exact object supplies the name. Fields that can't be read are
        // skipped, and with no match the name stays null.
        java.lang.reflect.Field[] barr = getClass().getDeclaredFields();
        String name = null;

        for (int xloop = 0; xloop < barr.length; xloop++) {
            try {
                if (barr[xloop].get(this) == fieldInit) {
                    name = barr[xloop].getName();

                    break;
                }
            } catch (IllegalAccessException e) {
            }
        }

        try {
            String path = getPath();

            // The path is joined with no separator, so path "ab" and field name "cd" give "abcd".
            // A null name is passed on to setId as is.
            if ((name != null) && (path != null) && (path != "") && (NameHelper.isSystemName(path) == false)) {
                name = path + name;
            }

            // setId runs before linkerInit.add; if setId throws LockException the field is not
            // added to the linker.
            fieldInit.setId(name, this);
            linkerInit.add(fieldInit, this);
        } catch (LockException e) {
        }
    }

    // in case you want to give the a hard coded absolute id to them dependent on what you are doing.
    public void registerFieldAs(Field fieldInit, String idInit, DataLinker linkerInit) {
        try {
            String path = getPath();

            // The caller's id gets the same path prefix rule as registerField, with the same plain
            // string join.
            if ((path != null) && (path != "") && (NameHelper.isSystemName(path) == false)) {
                idInit = path + idInit;
            }

            fieldInit.setId(idInit, this);
            linkerInit.add(fieldInit, this);
        } catch (LockException e) {
        }
    }

    /**
     * Works like registerField, but it searches partParentInit's declared fields and prefixes with
     * the path the caller supplies. The id is still set and linked with this plugin as owner.
     */
    public void registerPart(Object partParentInit, String partPathInit, Field partFieldInit, DataLinker partLinkerInit) {
        java.lang.reflect.Field[] barr = partParentInit.getClass().getDeclaredFields();
        String name = null;

        for (int xloop = 0; xloop < barr.length; xloop++) {
            try {
                if (barr[xloop].get(partParentInit) == partFieldInit) {
                    name = barr[xloop].getName();

                    break;
                }
            } catch (IllegalAccessException e) {
            }
        }

        try {
            if ((name != null) && (partPathInit != null) && (partPathInit != "") && (NameHelper.isSystemName(partPathInit) == false)) {
                name = partPathInit + name;
            }

            partFieldInit.setId(name, this);
            partLinkerInit.add(partFieldInit, this);
        } catch (LockException e) {
        }
    }

    /**
     * isPartInit is ignored; both kinds of replacement go through the subclass's two-argument
     * replace.
     */
    public void replace(Field oldFieldInit, Field newFieldInit, boolean isPartInit) {
        replace(oldFieldInit, newFieldInit);
    }
}
