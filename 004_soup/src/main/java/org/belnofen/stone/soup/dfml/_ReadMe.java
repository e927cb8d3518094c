package org.belnofen.stone.soup.dfml;

/**
 * Declares no members. It only carries the documentation comment below.
 */
public interface _ReadMe
{
	/*
	  ==========================================================================
	  Documentation holder for the DFML markup.
	  The tag and command names (DFML:IF, DFML:ELSE, DFML:FOR, DFML:INSERT,
	  CALL, CLAUSE, DATA, GOTO) are listed in DfmlTags.
	  ==========================================================================
	*/
}
