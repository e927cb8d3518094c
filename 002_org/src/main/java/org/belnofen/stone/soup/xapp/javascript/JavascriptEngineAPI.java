/*
 * Gives scripts an object that passes developer-mode changes on to its engine and can list what
 * the engine's scope holds in a new source console titled "Javascript Info".
 */
package org.belnofen.stone.soup.xapp.javascript;

import org.mozilla.javascript.ScriptableObject;
import org.belnofen.stone.soup.swing.SourceConsole;

public class JavascriptEngineAPI {

	private JavascriptEngine engine;

	public JavascriptEngineAPI(JavascriptEngine engine) {
		this.engine = engine;
	}

	/**
	 * Set developer mode.
	 * 
	 * @param developerMode
	 */
	public void setDeveloperMode(boolean developerMode) {
		engine.setDeveloperMode(developerMode);
	}

	public void displayInfo() {
		// Each top-level property name in the scope gets its own line. A wrapped Java object is
		// followed by its member ids, and any other value by its own text, each on a line of its
		// own indented by one space.
		Object[] ids = ScriptableObject.getPropertyIds(engine.getJsScope());
		StringBuffer buffer = new StringBuffer("Properties:\n");
		for (int i = 0; i < ids.length; i++) {
			buffer.append(ids[i]);
			buffer.append('\n');
			Object value = ScriptableObject.getProperty(engine.getJsScope(), ids[i].toString());
			if (value instanceof org.mozilla.javascript.NativeJavaObject) {
				org.mozilla.javascript.NativeJavaObject object = (org.mozilla.javascript.NativeJavaObject) value;
				Object[] mIds = object.getIds();
				for (int j = 0; j < mIds.length; j++) {
					buffer.append(' ');
					buffer.append(mIds[j]);
					buffer.append('\n');
				}
			}
			else {
				buffer.append(' ');
				buffer.append(value);
				buffer.append('\n');
			}
		}
		SourceConsole console = new SourceConsole(buffer.toString());
		console.setTitle("Javascript Info");
	}

}
