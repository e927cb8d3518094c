/*
 * Plain holder for one saved page version: backup file reference, message and timestamp.
 */
package org.belnofen.stone.soup.wiki.version.control;

public class WikiPageVersion {
    public String reference;
    public String message;
    public long   timeStamp;
}
