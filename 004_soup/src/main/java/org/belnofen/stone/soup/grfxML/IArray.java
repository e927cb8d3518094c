package org.belnofen.stone.soup.grfxML;

/**
 * A grfxML part that holds a list of other parts, one child tag per member.
 */
public interface IArray extends ITag
{
	/**
	 * @return the usual tag name of one member, for example "point" for a list of points
	 */
	public String getMemberName();
}
