/*
 * Declares two calls, waitUntilCanDispose and dispose, and no other members.
 */
package org.belnofen.stone.soup.xapp.components.compound;

public interface XappSplashPage
{
	public void waitUntilCanDispose();
	public void dispose();
}
