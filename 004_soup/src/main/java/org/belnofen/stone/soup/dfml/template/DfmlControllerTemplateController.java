/*
 * Calls a template can make on its controller: the class and package names, source file and
 * timestamp, plus init, hasMore, get and next steps over the call and clause method lists.
 */
package org.belnofen.stone.soup.dfml.template;

public interface DfmlControllerTemplateController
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
