package org.belnofen.stone.soup.dfml;

/**
 * Compiled version of the Dfml.
 * 
 * The Dfml contains the data and commands needed to merge the Dfml
 * with the Java objects.
 * 
 * The getCommand methods need to be overridden
 *
 */
public abstract class DfmlData
{  
	/**
	 * The current line's command code and its operand index, read from the pair at pointer.
	 */
	protected int command;
    protected int index;
    protected String stringResult;
    protected boolean boolResult;
    
    /**
     * This is an offset in ints, not lines: line n starts at 2n. getCommandCount must count both
     * ints of every line for isFinished to work.
     */
    protected int pointer;
	
	/**
	 * Get the operation code
	 * @param offset
	 * @return int
	 */
	public abstract int getCommand(int offset);
	
	/**
	 * Get the number of commands
	 * @return int
	 */
	public abstract int getCommandCount();
	
	/**
	 * Process a code
	 * 
	 * Note each tag in this context has two parts the code and the operation it performs.
	 * 
	 * @return the data associated with this tag
	 */
	public abstract String process();
	
    /**
     * Get the next line
     */
    public void advance()
    {
    	pointer+=2;
    	if (isFinished()) 
    	{
    		return;
    	}
    	
    	command = getCommand(pointer);
    	index = getCommand(pointer + 1);
    }
    
    /**
     * Move to the given line
     * @param position
     */
    public void gotoIndex(int position)
    {   	
    	// Unlike advance, this does not check isFinished, so position must name an existing line.
    	pointer = position * 2;
    	command = getCommand(pointer);
    	index = getCommand(pointer + 1);
    }
    
    /**
     * Setup and start
     */
    public void init()
    {
    	// Reads offsets 0 and 1, so there must be at least one line.
    	pointer=0;
    	command = getCommand(pointer);
    	index = getCommand(pointer + 1);    	
    }
    
    /**
     * Is it at the end?
     * @return true if all commands have been passed
     */
    public boolean isFinished()
    {
        if (pointer >= getCommandCount())
        {
            return true;
        }
        return false;
    }   
}
