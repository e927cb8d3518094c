/*
 * A callback interface that a WikiBuilder reports to, once when a build starts and once when it
 * completes.
 */
package org.belnofen.stone.soup.wiki.builder;

public interface WikiBuilderListener
{
	public void buildStarted(WikiBuilder builder);
	
	public void buildComplete(WikiBuilder builder);
}
