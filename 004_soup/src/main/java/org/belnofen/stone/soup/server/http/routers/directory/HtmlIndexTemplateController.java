package org.belnofen.stone.soup.server.http.routers.directory;

public interface HtmlIndexTemplateController
{
	public String getCssURL();

	public String getFormPostURL();

	public String initFiles();

	public String getRowCssClass();

	public String getFileIcon();

	public String getFileURL();

	public String getFileName();

	public String getFileSize();

	public String getFileModifiedDate();

	public String getFileMessage();

	public String nextFile();

	public boolean hasMoreFiles();
}
