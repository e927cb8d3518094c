package org.belnofen.stone.soup.dfml;

/**
* Iterate over the commands for DFML data. The benefit of presenting the data in a table based 
* way is that it is easy to store the data in a compressed form. 
*/
public abstract class DfmlData
{
	protected int command;
	protected int index;
	protected String stringResult;
	protected boolean boolResult;
	
	/**
	 * Commands are stored as flat (command, index) pairs, so entry n sits at slots 2n and 2n+1.
	 */
	protected int pointer;
	
	public void advance()
	{
		pointer+=2;
		// Once finished, command and index keep their last values.
		if (isFinished())
			return;
		command=getCommand(pointer);
		index=getCommand(pointer+1);
	}
	
	abstract public int getCommand(int index);
	
	abstract public int getCommandCount();
	
	/**
	 * index counts pairs. For example, gotoIndex(3) reads slots 6 and 7.
	 */
	public void gotoIndex(int index)
	{
		pointer=index*2;
		command=getCommand(pointer);
		this.index=getCommand(pointer+1);
	}
	
	public void init()
	{
		pointer=0;		
		command=getCommand(pointer);
		index=getCommand(pointer+1);
	}
	
	public boolean isFinished()
	{
		if (pointer>=getCommandCount())
			return true;
		return false;
	}
	
	abstract public String process();
}
