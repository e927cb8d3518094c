/*
 * Maps the compiled DFML command names to integer codes and back. Each code equals the position of
 * its name in the lookup array, so command returns that position.
 */
package org.belnofen.stone.soup.dfml;

/**
 * Command codes
 * 
 *
 */
public class DfmlCommandSet
{
	public static final int NOP=0;
	public static final int DATA=1;
	public static final int CALL=2;
	public static final int CLAUSE=3;	
	public static final int GOTO=4;
	
	public static final String NOP_NAME="NOP";
	public static final String DATA_NAME="DATA";
	public static final String CALL_NAME="CALL";
	public static final String CLAUSE_NAME="CLAUSE";
	public static final String GOTO_NAME="GOTO";
	
	/**
	 * The order must match the code constants, since command returns the array index as the code.
	 */
	private static String[] commands = {
			NOP_NAME,
			DATA_NAME,
			CALL_NAME,
			CLAUSE_NAME,
			GOTO_NAME
	};
	
	/**
	 * given a code name returns a code
	 */
	public static int command(String name)
	{
		for (int loop=0;loop < commands.length;loop++)
		{
			if (commands[loop].equals(name))
			{
				return loop;
			}
		}
		// An unknown or null name falls through to 0, the NOP code.
		return 0;
	}
}
