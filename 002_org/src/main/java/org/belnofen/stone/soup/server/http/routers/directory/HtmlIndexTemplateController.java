/*
 * Values and cursor steps that HtmlIndexTemplate requests by number; the init and next methods
 * return null, which the template skips, and the three booleans drive its loops and row striping.
 */
package org.belnofen.stone.soup.server.http.routers.directory;

public interface HtmlIndexTemplateController
{
	public String getIndexTitle();
	public String initPath();
	public String getPathLink();
	public String getPathName();
	public String nextPath();
	public String getFullPathName();
	public String initFiles();
	public String getOddRowStyle();
	public String getFileType();
	public String getFileLink();
	public String getFileName();
	public String getFileSize();
	public String getFileModified();
	public String getFileMessage();
	public String getEvenRowStyle();
	public String nextFile();
	public boolean hasMorePaths();
	public boolean hasMoreFiles();
	public boolean isOddRow();
}
