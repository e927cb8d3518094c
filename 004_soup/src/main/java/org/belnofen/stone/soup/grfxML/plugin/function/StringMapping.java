/*
 * Writes a chosen string into a field named by targetName when a boolean trigger is true.
 * initialize parses each map line of the form "trigger = option" into parallel triggers and
 * options arrays, resolving both names against getPath(). process then checks every trigger on
 * each pass. initialize must run first, because it creates the arrays.
 */
package org.belnofen.stone.soup.grfxML.plugin.function;

import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.DataString;
import org.belnofen.stone.soup.grfxML.DataText;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;

public class StringMapping extends SimplePlugin {
	public final static int ARG_MAP = 0;
	public final static int ARG_TARGETNAME = 1;

	DataText map = new DataText();
	DataString targetName = new DataString();

	DataString[] options;
	DataState[] triggers;

	public StringMapping(GrfxMLEngine engine) {
		super(engine);
	}

	public void initialize() {
		try {
			// The stored name is replaced by the path-prefixed one, so process can look it up
			// directly as a full name.
			targetName.setValue(getPath()+targetName.getValue(),this);

			options = new DataString[map.size()];
			triggers = new DataState[map.size()];
	
			for (int i=0;i<map.size();i++) {
				// Splits the line on "=" and trims each side, so "btnA = textA" gives triggers[i]
				// at getPath()+"btnA" and options[i] at getPath()+"textA".
				String[] targets = StringArrayHelper.parseFields(map.get(i).getValue(),"=");
				for (int j=0;j<targets.length;j++) {
					targets[j] = targets[j].trim();
				}
				triggers[i] = (DataState) getEngine().getAPI().getField(getPath()+targets[0]);
				options[i] = (DataString) getEngine().getAPI().getField(getPath()+targets[1]);
			}
		} catch (LockException e) {
		}
	}

	public void process() {
		for (int i=0;i<triggers.length;i++) {
			// If several triggers are true in one pass, each writes in index order, so the option
			// with the highest index is what remains.
			if (triggers[i].getValue()) {
				try {
					// The target field is looked up by name on every write rather than once in
					// initialize.
					DataString target = (DataString) getEngine().getAPI().getField(targetName.getValue());
					target.setValue(options[i].getValue(),this);
				} catch (LockException e) {
				}
			}
		}
	}

	public void register(DataLinker linker) {
		map = grfxMLCaster.cast(map,getArg(map,ARG_MAP,linker));
		targetName = grfxMLCaster.cast(targetName,getArg(targetName,ARG_TARGETNAME,linker));
	}

	public void replace(Field oldField, Field newField) {
		map = grfxMLCaster.replace(map,oldField,newField);
		targetName = grfxMLCaster.replace(targetName,oldField,newField);
	}

	public void stop() {
	}

}
