/*
 * Operations a wiki needs for page history: list versions, compare two, back up and revert.
 */
package org.belnofen.stone.soup.wiki.version.control;

public interface WikiVersionController {
    public String getDifferences(WikiPageVersion version1, WikiPageVersion version2);
    public WikiPageVersion[] getVersions(String pagePath);
    public boolean backup(String pagePath, String user, String message);
    public void revertTo(String pagePath, WikiPageVersion version, String user);
}
