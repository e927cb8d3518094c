package org.belnofen.stone.soup.xapp.javascript;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JTextArea;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.swing.SourceConsole;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.helper.XappWorkingFileManager;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * The Xml Javascript Engine class.
 * 
 */
public class JavascriptEngine {

	private Context         jsContext;
	private Scriptable      jsScope;
	private XappWorkingFileManager workingFileManager;
	/**
	 * Static, so setting it through any engine or its API changes it for every instance.
	 */
	private static boolean  developerMode = false;
	private SourceConsole   debugConsole = null;
	private JavascriptEngineAPI api;

	/**
	 * Is in developer mode.
	 * 
	 * @return true if in developer mode
	 */
	public boolean isInDeveloperMode() {
		return developerMode;
	}

	/**
	 * Set developer mode.
	 * 
	 * @param developerMode
	 */
	public void setDeveloperMode(boolean developerMode) {
		JavascriptEngine.developerMode = developerMode;
	}

	/**
	 * Initialize a new instance of the class.
	 */
	public JavascriptEngine() {
		// create and initialize the Javascript context.
		jsContext = Context.enter();
		// All bindings below are put in this one scope, which every later runJavascript call
		// evaluates against.
		jsScope = jsContext.initStandardObjects();
		// attach the JavascriptEngine API to the engine.
		api = new JavascriptEngineAPI(this);
		Scriptable jsPluginManager = Context.toObject(api, jsScope);
		// The API, FileManager and Xapp objects are bound before the configured scripts run, so
		// those scripts can refer to them.
		ScriptableObject.putProperty(jsScope, "Javascript", jsPluginManager);
		// attach a reference to the working FileManager to the engine.
		workingFileManager = new XappWorkingFileManager(null, "untitled", "File", "*");
		Scriptable jsFileChooser = Context.toObject(workingFileManager, jsScope);
		ScriptableObject.putProperty(jsScope, "FileManager", jsFileChooser);
		//  attach a reference to the root application API to the engine.
		Scriptable jsXappAPI = Context.toObject(XappRootApplication.getAPI(), jsScope);
		ScriptableObject.putProperty(jsScope, "Xapp", jsXappAPI);
		// run each of the base javascripts in the configuration.
		XmlElement javascripts = XappRootApplication.getConfig()
		        .findElements("xapp/application/javascript");
		// Scripts run in configuration order against the shared scope. A failing script returns an
		// error string and the loop goes on to the next one.
		for (int i = 0; i < javascripts.getElementCount(); i++)
			runJavascript(javascripts.getElementByIndex(i).getValue());
	}

	/**
	 * Register an object with the engine for Javascript access.
	 * 
	 * @param object source object
	 * @param name javascript instance name
	 */
	public void register(Object object, String name) {
		Scriptable scriptableObject = Context.toObject(object, jsScope);
		ScriptableObject.putProperty(jsScope, name, scriptableObject);
	}

	/**
	 * Run javascript through the engine.
	 * 
	 * @param javascript source for engine
	 * @return result output
	 */
	public String runJavascript(String javascript) {
		try {
			jsContext = Context.enter();
			// The starting line number is 1, so reported line numbers match the script's own lines
			// and can be passed to gotoLine.
			Object result = jsContext.evaluateString(jsScope, javascript, "Javascript Engine", 1, null);
			return(Context.toString(result));
		}
		catch (org.mozilla.javascript.WrappedException e) {
			StringBuffer stackTrace = new StringBuffer();
			ExceptionHelper.getStackTrace(stackTrace, e.getWrappedException());
			System.err.println("Javascipt Error [at " + e.lineNumber() + ": " + e.columnNumber() + "]:" + stackTrace.toString());
			// Script errors reach the console and, in developer mode, a debug window. Other
			// exceptions only print a stack trace.
			showError(javascript, stackTrace.toString(), e.lineNumber());
			return "#ERROR:" + e;
		}
		catch (org.mozilla.javascript.EvaluatorException e) {
			System.err.println("Javascipt Error [at " + e.lineNumber() + ": " + e.columnNumber() + "]:" + e.details());
			showError(javascript, e.details(), e.lineNumber());
			return "#ERROR:" + e;
		}
		catch (org.mozilla.javascript.EcmaError e) {
			System.err.println("Javascipt Error [at " + e.lineNumber() + ": " + e.columnNumber() + "]:" + e.getErrorMessage());
			showError(javascript, e.details(), e.lineNumber());
			return "#ERROR:" + e;
		}
		catch (Exception e) {
			e.printStackTrace();
			return "#ERROR:" + e;
		}
		finally {
			Context.exit();
		}
	}

	/**
	 * Show the failing script and error details in a debug console when in developer mode.
	 */
	public void showError(String script, String details, int lineNumber) {
		if (isInDeveloperMode()) {
			if (debugConsole != null)
				debugConsole.dispose();
			debugConsole = new SourceConsole(script);
			JTextArea detailsArea = new JTextArea(details.toString());
			detailsArea.setForeground(Color.red);
			debugConsole.add(detailsArea, BorderLayout.NORTH);
			((JTextArea)debugConsole.getTextConsole().getComponent()).setRows(5);
			debugConsole.getTextConsole().setEnabled(false);
			debugConsole.getTextConsole().setForeground(Color.blue);
			debugConsole.pack();
			debugConsole.gotoLine(lineNumber);
		}
	}

	/**
	 * Get JavascriptEngine API.
	 * 
	 * @return Javascript Engine API
	 */
	public JavascriptEngineAPI getApi() {
		return api;
	}

	/**
	 * Get Working Javascript engine context.
	 * 
	 * @return Javascript Context
	 */
	public Context getJsContext() {
		return jsContext;
	}

	/**
	 * Get Working Javascript engine scope.
	 * 
	 * @return Javascript Scope
	 */
	public Scriptable getJsScope() {
		return jsScope;
	}

	/**
	 * Get working file manager.
	 * 
	 * @return working file manager
	 */
	public XappWorkingFileManager getWorkingFileManager() {
		return workingFileManager;
	}

}
