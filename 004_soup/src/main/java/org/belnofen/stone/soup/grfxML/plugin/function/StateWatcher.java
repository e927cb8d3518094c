/*
 * Turns each change of the watched boolean into a one-pass pulse on one of two outputs. initialize
 * records the starting value. Each process call compares the watched value against it: on a change
 * it raises setTrue or setFalse, and on the next pass without a change it clears both.
 */
package org.belnofen.stone.soup.grfxML.plugin.function;

import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

public class StateWatcher extends SimplePlugin {
	public final static int ARG_WATCH = 0;
	public final static int ARG_SETTRUE = 1;
	public final static int ARG_SETFALSE = 2;

	DataState watch = new DataState();
	DataState setTrue = new DataState();
	DataState setFalse = new DataState();

	boolean currentState;
	/**
	 * Starts true so the first pass without a change also clears both outputs.
	 */
	boolean waitingReset = true;

	public StateWatcher(GrfxMLEngine engine) {
		super(engine);
	}

	public void initialize() {
		// Taking the value here keeps the starting state from counting as a change on the first
		// pass.
		currentState = watch.getValue();
	}

	public void process() {
		try {
			if (watch.getValue() != currentState) {
				currentState = watch.getValue();
				waitingReset = true;
				if (currentState) {
					// The opposite output is cleared before the new one is raised. For example,
					// watch going from false to true gives setTrue true and setFalse false, and
					// the next unchanged pass sets both to false.
					setFalse.setValue(false, this);
					setTrue.setValue(true, this);
				} else {
					setTrue.setValue(false, this);
					setFalse.setValue(true, this);
				}
			} else {
				if (waitingReset) {
					waitingReset = false;
					setTrue.setValue(false,this);
					setFalse.setValue(false,this);
				}
			}
		} catch (LockException e) {
		}
	}

	public void register(DataLinker linker) {
		watch = grfxMLCaster.cast(watch,getArg(watch,ARG_WATCH,linker));
		setTrue = grfxMLCaster.cast(setTrue,getArg(setTrue,ARG_SETTRUE,linker));
		setFalse = grfxMLCaster.cast(setFalse,getArg(setFalse,ARG_SETFALSE,linker));
	}

	public void replace(Field oldField, Field newField) {
		watch = grfxMLCaster.replace(watch,oldField,newField);
		setTrue = grfxMLCaster.replace(setTrue,oldField,newField);
		setFalse = grfxMLCaster.replace(setFalse,oldField,newField);
	}

	public void stop() {
	}

}
