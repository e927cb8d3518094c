package org.belnofen.stone.soup.xapp.xpath;

/**
 * Told when the XML held by a XappXPathDB has changed, for example when its file is reloaded.
 */
public interface XappXPathDBChangeListener
{
	public void dbChanged(XappXPathDB xPathDB);
}
