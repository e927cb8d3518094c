/*
 * Converts the given directory's file listing into XML text via FilesToXml.
 */
package org.belnofen.stone.soup.server.http.routers.directory;

import java.io.File;

import org.belnofen.stone.soup.xml.file.FilesToXml;

public class XmlIndexBuilder
{
	public static String buildFolderXmlList(File root, File directory)
	{
		return FilesToXml.directoryToXml(directory).toXml(false);
	}
}
