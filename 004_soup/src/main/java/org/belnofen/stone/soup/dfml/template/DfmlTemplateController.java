/*
 * Full controller for the main template: besides the names, timestamp and call and clause method
 * walks, it adds numbered positions and walks over commands and data strings. Each walk goes init,
 * then hasMore, get and next until hasMore returns false; DfmlGenerator implements this together
 * with the other two controllers, so one object serves every template.
 */
package org.belnofen.stone.soup.dfml.template;

public interface DfmlTemplateController
{
	public String getCallMethodName();
	public String getCallMethodNumber();
	public String getClauseMethodName();
	public String getClauseMethodNumber();
	public String getCommand();
	public String getCommandAttribute();
	public String getCommandCode();
	public String getCommandNumber();
	public String getData();
	public String getName();
	public String getPackgeName();
	public String getSourceFile();
	public String getTimeStamp();
	public boolean hasMoreCallMethods();
	public boolean hasMoreClauseMethods();
	public boolean hasMoreCommands();
	public boolean hasMoreData();
	public String initCallMethods();
	public String initClauseMethods();
	public String initCommands();
	public String initData();
	public String nextCallMethod();
	public String nextClauseMethod();
	public String nextCommand();
	public String nextData();
}
