/*
 * The same set of calls as the interface controller, used by the stub template: names, source
 * file, a timestamp, and init, hasMore, get and next walks over call and clause methods.
 */
package org.belnofen.stone.soup.dfml.template;

public interface DfmlStubTemplateController
{
	public String getCallMethodName();
	public String getClauseMethodName();
	public String getName();
	public String getPackgeName();
	public String getSourceFile();
	public String getTimeStamp();
	public boolean hasMoreCallMethods();
	public boolean hasMoreClauseMethods();
	public String initCallMethods();
	public String initClauseMethods();
	public String nextCallMethod();
	public String nextClauseMethod();
}
