package org.belnofen.stone.soup.wiki;

/**
 * Converts between wiki names (the page file names, such as "WikiHome") and page titles
 * (such as "Wiki Home").
 */
public class WikiNameHelper {

	/**
	 * A space goes before each capital letter that follows a lower case letter or a digit, so
	 * "WikiHome" gives "Wiki Home".
	 */
	public static String wikiNameToTitle(String wikiName) {
		StringBuffer title = new StringBuffer();
		for (int i = 0; i < wikiName.length(); i++) {
			char c = wikiName.charAt(i);
			if (i > 0 && Character.isUpperCase(c) && Character.isLetterOrDigit(wikiName.charAt(i - 1)) && !Character.isUpperCase(wikiName.charAt(i - 1)))
				title.append(' ');
			title.append(c);
		}
		return title.toString();
	}

	/**
	 * The spaces are taken out, so "Wiki Home" gives "WikiHome" and "the link" gives "thelink".
	 */
	public static String titleToWikiName(String title) {
		StringBuffer wikiName = new StringBuffer();
		for (int i = 0; i < title.length(); i++) {
			char c = title.charAt(i);
			if (!Character.isWhitespace(c))
				wikiName.append(c);
		}
		return wikiName.toString();
	}
}
