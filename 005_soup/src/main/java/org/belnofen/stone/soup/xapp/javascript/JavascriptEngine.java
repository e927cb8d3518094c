/*
 * Wraps a Rhino context and one shared scope for running script text and reporting its errors. The
 * constructor binds three Java objects into the scope under the names "Javascript", "FileManager"
 * and "Xapp", then runs every startup script found in the configuration. runJavascript returns the
 * script's result as a string, or a string starting with "#ERROR:" if evaluation throws. In
 * developer mode, showError opens a source window on the failing script.
 */
package org.belnofen.stone.soup.xapp.javascript;

import java.awt.Color;

import javax.swing.JTextArea;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;
import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.swing.SourceConsole;
import org.belnofen.stone.soup.xapp.XappRootApplication;
import org.belnofen.stone.soup.xapp.XappSimpleAPI;
import org.belnofen.stone.soup.xapp.helper.XappWorkingFileManager;
import org.belnofen.stone.soup.xml.XmlElement;

public class JavascriptEngine {

  private org.mozilla.javascript.Context jsContext;
  private org.mozilla.javascript.Scriptable jsScope;
  private XappWorkingFileManager workingFileManager;

  /**
   * Static, so calling setDeveloperMode on any one engine switches the mode for every engine.
   */
  private static boolean developerMode = false;

  public boolean isInDeveloperMode() {
    return developerMode;
  }

  public void setDeveloperMode(boolean developerMode) {
    JavascriptEngine.developerMode = developerMode;
  }

  /**
   * At most one error window stays open, because showError disposes the old one before opening a
   * new one.
   */
  private SourceConsole debugConsole = null;

  private JavascriptEngineAPI api;

  public JavascriptEngine() {
    // Initalise the mozilla javascript engine
    jsContext = org.mozilla.javascript.Context.enter();
    // Scripts run later on this engine all share this scope, so globals defined by a startup
    // script stay visible to them.
    jsScope = jsContext.initStandardObjects();
    api = new JavascriptEngineAPI(this);
    Object wrappedOut = org.mozilla.javascript.Context.toObject(api, jsScope);
    ScriptableObject.putProperty(jsScope, "Javascript", wrappedOut);
    workingFileManager = new XappWorkingFileManager(null, "untitled", "File", "*");
    wrappedOut = org.mozilla.javascript.Context.toObject(workingFileManager, jsScope);
    ScriptableObject.putProperty(jsScope, "FileManager", wrappedOut);
    // This local shadows the api field, so "Xapp" is bound to the root application's API and not
    // to JavascriptEngineAPI.
    XappSimpleAPI api = XappRootApplication.getAPI();
    wrappedOut = org.mozilla.javascript.Context.toObject(api, jsScope);
    ScriptableObject.putProperty(jsScope, "Xapp", wrappedOut);
    // Startup scripts run in document order and only after the three names above are bound, so
    // they can already use them.
    XmlElement scripts = XappRootApplication.getConfig().findElements("xapp/application/javascript");
    for (int loop = 0; loop < scripts.getElementCount(); loop++) {
      String javascript = scripts.getElementByIndex(loop).getValue();
      runJavascript(javascript);
    }
  }

  public void register(Object object, String alias) {
    // putProperty overwrites an existing property, so registering the same alias again replaces
    // the earlier object.
    Object wrappedOut = org.mozilla.javascript.Context.toObject(object, jsScope);
    ScriptableObject.putProperty(jsScope, alias, wrappedOut);
  }

  public String runJavascript(String script) {
    try {
      // Force this thread to enter javascript context (incase it hasn't already
      // been initialised)
      jsContext = org.mozilla.javascript.Context.enter();
      return org.mozilla.javascript.Context.toString(jsContext.evaluateString(jsScope, script, "Javascript Engine", 1, null));
    }
    catch (WrappedException we)
    {
      StringBuffer trace = new StringBuffer();
      // For a wrapped Java exception, the trace shown is the stack of the inner Java exception,
      // not the Rhino wrapper.
      ExceptionHelper.getStackTrace(trace, we.getWrappedException());
      System.err.println("Javascipt Error [at " + we.lineNumber() + ": " + we.columnNumber() + "]:" + trace.toString());
      showError(script, trace.toString(), we.lineNumber());
      // Callers detect failure only by the "#ERROR:" prefix, because script errors are caught here
      // and not rethrown.
      return "#ERROR:" + we;
    }
    catch (EvaluatorException ev) {
      System.err.println("Javascipt Error [at " + ev.lineNumber() + ": " + ev.columnNumber() + "]:" + ev.details());
      showError(script, ev.details(), ev.lineNumber());
      return "#ERROR:" + ev;
    }
    catch (EcmaError ee) {
      System.err.println("Javascipt Error [at " + ee.lineNumber() + ": " + ee.columnNumber() + "]:" + ee.getErrorMessage());
      showError(script, ee.details(), ee.lineNumber());
      return "#ERROR:" + ee;
    }
    catch (Exception e) {
      // Error but we have no idea why (need to build up list)
      e.printStackTrace();
      return "#ERROR:" + e;
    }
    finally {
      // Matches the enter above, so each call leaves the thread's context count where it found it.
      org.mozilla.javascript.Context.exit();
    }
  }

  public void showError(String script, String trace, int line) {
    // Outside developer mode an error is only printed and returned as a string.
    if (isInDeveloperMode()) {
      if (debugConsole != null) {
        debugConsole.dispose();
      }
      debugConsole = new SourceConsole(script);
      JTextArea textArea = new JTextArea(trace.toString());
      textArea.setForeground(Color.red);
      // The trace appears in red above the script. The script text is shown blue, read-only and
      // five rows high, and the cursor is moved to the failing line.
      debugConsole.add(textArea, "North");
      debugConsole.getTextConsole().setRows(5);
      debugConsole.getTextConsole().setEditable(false);
      debugConsole.getTextConsole().setForeground(Color.blue);
      debugConsole.pack();
      debugConsole.gotoLine(line);
    }
  }

  public JavascriptEngineAPI getApi() {
    return api;
  }

  public Context getJsContext() {
    return jsContext;
  }

  public Scriptable getJsScope() {
    return jsScope;
  }

  public XappWorkingFileManager getWorkingFileManager() {
    return workingFileManager;
  }
}
