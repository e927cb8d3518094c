/*
 * Keeps one listener for the whole program; a subclass answers whether a code change should cause
 * a reload. Once a non-null listener is held, later calls keep it and only print it.
 */
package org.belnofen.stone.soup.reloader;

public abstract class ReloadListener {

	private static ReloadListener reloadListener = null;

	public abstract boolean codeHasChangedReload();

	public static void setReloadListener(ReloadListener newReloadListener) {

		if (reloadListener == null) {
			reloadListener = newReloadListener;
			System.out.println("New Reloader set " + newReloadListener);
		} else {
			System.out.println("Reloader already set as " + reloadListener);
		}
	}

	public static ReloadListener getReloadListener() {
		return reloadListener;
	}
}
