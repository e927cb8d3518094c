package org.belnofen.stone.soup.xml.file;

import java.io.File;
import java.util.Arrays;

import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlCloner;
import org.belnofen.stone.soup.xml.helper.XmlTraverser;

/**
 * A folder as XML: a directory element holding one directory or file element for each entry,
 * with the attributes name, timestamp (last modified, ms) and, for files, length. With src on,
 * each element also carries src, its absolute path.
 * setDifferences compares two such scans and marks each element with a state.
 */
public class FilesToXml
{
	public static final String DIRECTORY = "directory";
	public static final String FILE = "file";

	private FilesToXml()
	{
	}

	/**
	 * @param folder The folder to scan
	 * @param recursive Scan the subfolders too (false lists only the folder's own entries)
	 */
	public static XmlElement directoryToXml(File folder, boolean recursive)
	{
		return directoryToXml( folder, recursive, false );
	}

	/**
	 * @param folder The folder to scan
	 * @param recursive Scan the subfolders too (false lists only the folder's own entries)
	 * @param showSource Give each element a src attribute with its absolute path
	 */
	public static XmlElement directoryToXml(File folder, boolean recursive, boolean showSource)
	{
		XmlElement element = new XmlElement( DIRECTORY );
		describe( element, folder, showSource );
		File[] entries = folder.listFiles();
		if( entries == null )
		{
			return element;
		}
		Arrays.sort( entries );
		for( int loop = 0; loop < entries.length; loop++ )
		{
			if( entries[loop].isDirectory() )
			{
				if( recursive )
				{
					element.addChild( directoryToXml( entries[loop], true, showSource ) );
				}
				else
				{
					describe( element.addChild( DIRECTORY ), entries[loop], showSource );
				}
			}
			else
			{
				XmlElement file = element.addChild( FILE );
				describe( file, entries[loop], showSource );
				file.addAttribute( "length", "" + entries[loop].length() );
			}
		}
		return element;
	}

	private static void describe(XmlElement element, File file, boolean showSource)
	{
		element.addAttribute( "name", file.getName() );
		element.addAttribute( "timestamp", "" + file.lastModified() );
		if( showSource )
		{
			element.addAttribute( "src", file.getAbsolutePath() );
		}
	}

	/**
	 * Marks history against current, matching entries by element and name level by level. Each
	 * history entry gets state unchanged, changed (a file whose timestamp or length differs) or
	 * deleted (not in current; the entries under a deleted folder are not marked). An entry only in
	 * current is added to history as a copy with state new, as is everything under it, the folder
	 * before its contents.
	 * @return true when anything is not unchanged
	 */
	public static boolean setDifferences(XmlElement history, XmlElement current)
	{
		boolean different = false;
		for( int loop = 0; loop < history.getElementCount(); loop++ )
		{
			XmlElement old = history.getElementByIndex( loop );
			if( old == null )
			{
				continue;
			}
			XmlElement now = find( current, old );
			if( now == null )
			{
				old.setAttributeValue( "state", "deleted" );
				different = true;
			}
			else if( old.getName().equals( FILE ) && !(same( old, now, "timestamp" ) && same( old, now, "length" )) )
			{
				old.setAttributeValue( "state", "changed" );
				different = true;
			}
			else
			{
				old.setAttributeValue( "state", "unchanged" );
				if( old.getName().equals( DIRECTORY ) && setDifferences( old, now ) )
				{
					different = true;
				}
			}
		}
		for( int loop = 0; loop < current.getElementCount(); loop++ )
		{
			XmlElement now = current.getElementByIndex( loop );
			if( now != null && find( history, now ) == null )
			{
				XmlElement added = XmlCloner.getClone( now );
				XmlTraverser traverser = new XmlTraverser( added );
				while( traverser.hasMoreElements() )
				{
					traverser.nextElement().setAttributeValue( "state", "new" );
				}
				history.addChild( added );
				different = true;
			}
		}
		return different;
	}

	private static XmlElement find(XmlElement parent, XmlElement like)
	{
		String name = like.getAttributeValueByName( "name" );
		for( int loop = 0; loop < parent.getElementCount(); loop++ )
		{
			XmlElement element = parent.getElementByIndex( loop );
			if( element != null && element.getName().equals( like.getName() ) && name != null
					&& name.equals( element.getAttributeValueByName( "name" ) ) )
			{
				return element;
			}
		}
		return null;
	}

	private static boolean same(XmlElement a, XmlElement b, String attribute)
	{
		String valueA = a.getAttributeValueByName( attribute );
		String valueB = b.getAttributeValueByName( attribute );
		return valueA == null ? valueB == null : valueA.equals( valueB );
	}
}
