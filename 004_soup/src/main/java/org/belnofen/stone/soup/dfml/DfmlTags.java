/*
 * Names used by the DFML markup: FOR, IF, ELSE and INSERT carry the DFML: prefix, so FOR is
 * DFML:FOR, while the words listed after each one are plain, unprefixed names.
 */
package org.belnofen.stone.soup.dfml;

public interface DfmlTags
{
	public String _CLAUSE = "CLAUSE";
	public String _CALL = "CALL";
	public String _DATA = "DATA";
	public String _GOTO = "GOTO";

	public String DFML = "DFML:";

	public String FOR = DFML + "FOR";
	public String FOR_INIT = "INIT";
	public String FOR_WHILE = "WHILE";
	public String FOR_NEXT = "NEXT";

	public String IF = DFML + "IF";
	public String IF_TRUE = "TRUE";

	public String ELSE = DFML + "ELSE";

	public String INSERT = DFML + "INSERT";
	public String INSERT_FROM = "FROM";
}
