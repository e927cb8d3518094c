package org.belnofen.stone.soup.cursor;

/**
 * Marks a position in a tree as a node and the index of its current branch. Both fields are public
 * and callers move them directly.
 */
public class TreeCursor
{
	/**
	* A reference to the node that the cursor 'points' to
	*/	public Object node;

	/**
	* The index of the current branch of the node that the cursor points to.
	*/	public int branchCursor;

	/**
	* Initialise this cursor with a node and a branch index
	*/	public TreeCursor(int branchCursor,Object node)
	{
		this.node=node;
		this.branchCursor=branchCursor;
	}

	/**
	* Initialise this cursor with a node, starting at the first branch
	*/	public TreeCursor(Object root)
	{
		this.node=root;
		this.branchCursor=0;
	}
}
