package org.belnofen.stone.soup.wiki;

import java.util.Hashtable;
import java.util.Vector;

import org.belnofen.stone.soup.wiki.builder.WikiBuilder;
import org.belnofen.stone.soup.wiki.renderers.WikiBlogEntryRenderer;
import org.belnofen.stone.soup.wiki.renderers.WikiBlogRenderer;
import org.belnofen.stone.soup.wiki.renderers.WikiIgnorRenderer;
import org.belnofen.stone.soup.wiki.renderers.WikiLinkParser;
import org.belnofen.stone.soup.wiki.renderers.WikiLinkRenderer;
import org.belnofen.stone.soup.wiki.renderers.WikiPageInsertRenderer;
import org.belnofen.stone.soup.wiki.renderers.WikiTagRenderer;

/**
 * Turns wiki text into HTML. The markup:
 * <ul>
 * <li>a line starting with one or more '*' is a bullet point, nested one list per '*'</li>
 * <li>__text__ is bold, \\ is a line break and an empty line is a break between paragraphs</li>
 * <li>[PageName], [[the link]], [[the link|http://...]] and [[image.png]] are links, drawn by
 * WikiLinkRenderer</li>
 * <li>{name attributes} is a tag, drawn by the renderer registered under its name: {blog},
 * {blogEntry entrytext="..."}, {pageInsert page="..." section="..."} and {ignore ...}</li>
 * <li>a line holding only ---- is a rule that ends a section</li>
 * </ul>
 * Any HTML in the text is passed on as it is.
 */
public class WikiRenderer {
	private static Hashtable<String, WikiTagRenderer> TAG_RENDERERS = new Hashtable<String, WikiTagRenderer>();
	private static WikiTagRenderer LINK_RENDERER = new WikiLinkRenderer();

	static {
		TAG_RENDERERS.put("blog", new WikiBlogRenderer());
		TAG_RENDERERS.put("blogEntry", new WikiBlogEntryRenderer());
		TAG_RENDERERS.put("pageInsert", new WikiPageInsertRenderer());
		TAG_RENDERERS.put("ignore", new WikiIgnorRenderer());
	}

	public static void wikiToHtml(String pageName, String wiki, StringBuffer output, WikiBuilder builder, WikiLinkParser linkParser) {
		wikiToHtml(pageName, wiki, output, builder, linkParser, new Vector<StringBuffer>());
	}

	/**
	 * Appends the HTML for the wiki text to output. The HTML of each section (the parts
	 * between ---- lines) is also added to sections.
	 */
	public static void wikiToHtml(String pageName, String wiki, StringBuffer output, WikiBuilder builder, WikiLinkParser linkParser, Vector<StringBuffer> sections) {
		String lines[] = wiki.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1);

		StringBuffer section = new StringBuffer();
		sections.addElement(section);
		int listDepth = 0;

		for (int l = 0; l < lines.length; l++) {
			String line = lines[l];

			//..A rule closes the section
			if (line.trim().equals("----")) {
				listDepth = closeLists(section, listDepth, 0);
				section.append("<hr/>\n");
				output.append(section);
				section = new StringBuffer();
				sections.addElement(section);
				continue;
			}

			//..Bullet points
			int depth = 0;
			while (depth < line.length() && line.charAt(depth) == '*')
				depth++;

			listDepth = closeLists(section, listDepth, depth);
			while (listDepth < depth) {
				section.append("<ul>\n");
				listDepth++;
			}

			if (depth > 0) {
				section.append("<li>");
				renderLine(pageName, line.substring(depth), section, builder, linkParser);
				section.append("</li>\n");
			} else if (line.trim().length() == 0) {
				section.append("<br/>\n");
			} else {
				renderLine(pageName, line, section, builder, linkParser);
				section.append("\n");
			}
		}
		closeLists(section, listDepth, 0);
		output.append(section);
	}

	private static int closeLists(StringBuffer output, int listDepth, int depth) {
		while (listDepth > depth) {
			output.append("</ul>\n");
			listDepth--;
		}
		return listDepth;
	}

	private static void renderLine(String pageName, String line, StringBuffer output, WikiBuilder builder, WikiLinkParser linkParser) {
		boolean bold = false;
		int i = 0;
		while (i < line.length()) {
			char c = line.charAt(i);

			if (c == '[' && line.startsWith("[[", i) && line.indexOf("]]", i + 2) != -1) {
				//..[[link]]
				int end = line.indexOf("]]", i + 2);
				LINK_RENDERER.render(pageName, output, new StringBuffer(line.substring(i + 2, end)), builder, linkParser);
				i = end + 2;
			} else if (c == '[' && line.indexOf(']', i + 1) != -1) {
				//..[link]
				int end = line.indexOf(']', i + 1);
				LINK_RENDERER.render(pageName, output, new StringBuffer(line.substring(i + 1, end)), builder, linkParser);
				i = end + 1;
			} else if (c == '{' && line.indexOf('}', i + 1) != -1) {
				//..{tag attributes}
				int end = line.indexOf('}', i + 1);
				String tag = line.substring(i + 1, end).trim();
				String name = tag;
				String body = "";
				int space = indexOfWhitespace(tag);
				if (space != -1) {
					name = tag.substring(0, space);
					body = tag.substring(space + 1);
				}

				WikiTagRenderer renderer = TAG_RENDERERS.get(name);
				if (renderer == null) {
					//..Not a tag: keep the text
					output.append(c);
					i++;
				} else {
					renderer.render(pageName, output, new StringBuffer(body), builder, linkParser);
					i = end + 1;
				}
			} else if (line.startsWith("__", i)) {
				output.append(bold ? "</b>" : "<b>");
				bold = !bold;
				i += 2;
			} else if (line.startsWith("\\\\", i)) {
				output.append("<br/>");
				i += 2;
			} else {
				output.append(c);
				i++;
			}
		}
		if (bold)
			output.append("</b>");
	}

	private static int indexOfWhitespace(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (Character.isWhitespace(text.charAt(i)))
				return i;
		}
		return -1;
	}
}
