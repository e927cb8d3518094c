package org.belnofen.stone.soup.wiki.catalogue;

import java.util.Hashtable;
import java.util.Vector;

import org.belnofen.stone.soup.wiki.WikiNameHelper;
import org.belnofen.stone.soup.wiki.builder.WikiBuilder;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * The pages of a wiki and the links between them, gathered while the wiki is built.
 */
public class WikiCatalogue {
	private WikiBuilder builder;

	//
	//Page names in the order they were added
	private Vector<String> pages = new Vector<String>();

	//
	//For each page, the pages that link to it
	private Hashtable<String, Vector<String>> references = new Hashtable<String, Vector<String>>();

	public WikiCatalogue(WikiBuilder builder) {
		this.builder = builder;
	}

	/**
	 * A page may be given by its title or its wiki name: it is kept under its wiki name.
	 */
	public synchronized void addPage(String pageName) {
		pageName = WikiNameHelper.titleToWikiName(pageName);
		if (!pages.contains(pageName))
			pages.addElement(pageName);
	}

	/**
	 * Records that page from links to page to.
	 */
	public synchronized void addReference(String from, String to) {
		Vector<String> referrers = references.get(to);
		if (referrers == null) {
			referrers = new Vector<String>();
			references.put(to, referrers);
		}
		if (!referrers.contains(from))
			referrers.addElement(from);
	}

	/**
	 * @return a referringPages element with a page child (attribute title) for each page that
	 *         links to the page, or null when none does
	 */
	public synchronized XmlElement getReferringPages(String pageName) {
		Vector<String> referrers = references.get(pageName);
		if (referrers == null)
			return null;

		XmlElement referringPages = new XmlElement("referringPages");
		for (int i = 0; i < referrers.size(); i++)
			referringPages.addChild("page").addAttribute("title", referrers.elementAt(i));
		return referringPages;
	}

	/**
	 * @return a pagesChanged element with a page child (attributes title and lastChanged, the
	 *         time in ms) for each page whose source changed between from and to
	 */
	public synchronized XmlElement getPagesChanged(long from, long to) {
		XmlElement pagesChanged = new XmlElement("pagesChanged");
		for (int i = 0; i < pages.size(); i++) {
			String pageName = pages.elementAt(i);
			long lastChanged = WikiBuilder.getTimeForPage(builder.getSourceRoot(), pageName);
			if (lastChanged >= from && lastChanged <= to) {
				XmlElement page = pagesChanged.addChild("page");
				page.addAttribute("title", pageName);
				page.addAttribute("lastChanged", "" + lastChanged);
			}
		}
		return pagesChanged;
	}

	/**
	 * @return the catalogue as XML: a page element for each page, holding a referringPage
	 *         element for each page that links to it
	 */
	public synchronized String toString() {
		XmlElement catalogue = new XmlElement("catalogue");
		for (int i = 0; i < pages.size(); i++) {
			String pageName = pages.elementAt(i);
			XmlElement page = catalogue.addChild("page");
			page.addAttribute("title", pageName);
			page.addAttribute("lastChanged", "" + WikiBuilder.getTimeForPage(builder.getSourceRoot(), pageName));

			Vector<String> referrers = references.get(pageName);
			for (int r = 0; referrers != null && r < referrers.size(); r++)
				page.addChild("referringPage").addAttribute("title", referrers.elementAt(r));
		}
		return catalogue.toXmlBeautify();
	}
}
