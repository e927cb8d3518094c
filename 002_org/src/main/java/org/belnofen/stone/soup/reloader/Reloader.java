/*
 * Starts a program's main method from the jars in one folder through a new class loader, and
 * starts it again when the folder watcher reports a change. The constructor registers with the
 * watcher before the first load. On each change, the loaded program's listener, if there is one,
 * decides whether the load is repeated.
 */
package org.belnofen.stone.soup.reloader;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import org.belnofen.stone.soup.file.FileChangeListener;
import org.belnofen.stone.soup.file.FilesWatch;
import org.belnofen.stone.soup.stringhelper.FileNameHelper;

public class Reloader implements FileChangeListener {

	private ClassLoader classLoader;
	private String jarPath;
	private FilesWatch jarWatcher;
	private String[] args;
	private String rootClass;

	private Object reloadListener;

	/**
	 * Arguments are the jar folder, the root class name, then the arguments passed on to its main;
	 * for example "lib app.Main -v" runs app.Main with just "-v".
	 */
	public static void main(String[] args) {
		String path = args[0];
		String clazz = args[1];
		String[] newArgs = new String[args.length - 2];
		System.arraycopy(args, 2, newArgs, 0, newArgs.length);
		try {
			new Reloader(path, clazz, newArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Reloader(String jarPath, String rootClass, String[] args) throws Exception {
		this.rootClass = rootClass;
		this.jarPath = jarPath;
		this.args = args;
		jarWatcher = new FilesWatch(jarPath, 5000);
		jarWatcher.addFolder(new File(jarPath));
		jarWatcher.addListener(this);
		reload();
	}

	public void reload() throws Exception {
		File[] files = (new File(jarPath)).listFiles();
		Vector<URL> jars = new Vector<URL>();
		for (int loop = 0; loop < files.length; loop++) {
			if (FileNameHelper.getExt(files[loop].getName()).equals("jar")) {
				URL jar = files[loop].toURI().toURL();
				jars.addElement(jar);
				System.out.println("Added jar " + jar);
			}
		}
		URL[] urls = jars.toArray(new URL[] {});
		// Each load builds a new loader from only the jars found now, so classes from replaced
		// jars are read again.
		classLoader = new URLClassLoader(urls);

		Class<?> clazz = Class.forName(rootClass, true, classLoader);
		Method method = clazz.getMethod("main", new Class[] { String[].class });
		method.invoke(null, new Object[] { args });
		System.out.println("Invoked " + rootClass);

		// --- Add the reload listener.
		try {
			// Found by reflection on the root class. If it has no public static getReloadListener,
			// the listener stays null and every change reloads.
			reloadListener = clazz.getMethod("getReloadListener").invoke(null);
			System.out.println(" and added as reload listener " + reloadListener + ".");
		} catch (Exception e) {
			System.out.println(" no reload listener available.");
		}
	}

	public void fileChanged(File file) {
		System.out.println("Code has changed. Reloading");
		boolean reload = true;

		if (reloadListener != null) {
			try {
				// A null or non-Boolean answer counts as no reload, but a failed call leaves
				// reload true.
				reload = Boolean.TRUE.equals(reloadListener.getClass().getMethod("codeHasChangedReload").invoke(reloadListener));
				System.out.println("Reload Listener informed.");
			} catch (Exception e) {
				System.out.println("Reload Listener NOT informed. Call to codeHasChangedReload failed.");
				e.printStackTrace();
			}
		}

		if (reload) {
			try {
				// Dropping the old loader and listener before collecting lets the previous load's
				// classes be released once nothing else holds them.
				classLoader = null;
				reloadListener = null;
				System.gc();
				System.gc();
				reload();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
