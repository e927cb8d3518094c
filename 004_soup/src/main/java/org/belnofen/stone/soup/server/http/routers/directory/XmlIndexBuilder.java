package org.belnofen.stone.soup.server.http.routers.directory;

import java.io.File;

import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.file.FilesToXml;

public class XmlIndexBuilder
{
	public static String buildFolderXmlList(File root, File folder, boolean showSource, boolean showHidden)
	{
		XmlElement xFolder = FilesToXml.directoryToXml(folder, false);
		
		return xFolder.toXml(false);
	}
	
}
