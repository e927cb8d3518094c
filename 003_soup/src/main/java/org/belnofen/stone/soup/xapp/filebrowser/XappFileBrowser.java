/*
 * Declares a file chooser that returns chosen open and save paths and keeps separate open and save
 * directories. It also carries a title and file extension and type settings, and exchanges its
 * state as an XML element.
 */
package org.belnofen.stone.soup.xapp.filebrowser;

import org.belnofen.stone.soup.xml.XmlElement;

public interface XappFileBrowser {

    String getSaveAsFile(String defaultFileName);

    String getOpenFile();

    String getSaveDir();

    String getSaveDirectory();

    String getOpenDir();

    String getOpenDirectory();

    String getTitle();

    XmlElement getData();

    void setSaveDir(String localUrl);

    void setOpenDir(String localUrl);

    void setData(XmlElement xDir);

    void setTitle(String fileOperation);

    void setFileExtension(String fileExtension);

    void setFileType(String fileType);

    void transferDirectory(String url);
}
