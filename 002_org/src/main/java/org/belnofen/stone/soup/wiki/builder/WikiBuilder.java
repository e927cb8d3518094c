/*
 * Renders a folder of wiki text pages into HTML pages in a target folder, wrapping each rendered
 * body in header and footer templates that are filled from a key/value table. A full build
 * (_build) does the following in order: resets the link and page tallies, registers the generated
 * special pages, scans the source files to fill globalLinks and copy attachments, renders the left
 * menu into the shared template data, renders every .txt page, writes the index, missing-pages and
 * RSS outputs, and re-indexes search. The constructor starts a daemon thread whose loop runs a
 * build whenever build() has set needsBuild. Per-request methods render edit, history, difference
 * and search pages, and save, revert, back up or delete single pages through the version
 * controller.
 */
package org.belnofen.stone.soup.wiki.builder;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.exception.ExceptionHelper;
import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.file.LiveFileString;
import org.belnofen.stone.soup.rss.RSSFeedDocument;
import org.belnofen.stone.soup.search.engine.SearchEngine;
import org.belnofen.stone.soup.server.http.helpers.HttpRequestHelper;
import org.belnofen.stone.soup.stringhelper.FileNameHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.stringhelper.StringGenerator;
import org.belnofen.stone.soup.util.VectorHelper;
import org.belnofen.stone.soup.wiki.WikiNameHelper;
import org.belnofen.stone.soup.wiki.WikiRenderer;
import org.belnofen.stone.soup.wiki.catalogue.WikiCatalogue;
import org.belnofen.stone.soup.wiki.renderers.WikiLinkParser;
import org.belnofen.stone.soup.wiki.version.control.WikiPageVersion;
import org.belnofen.stone.soup.wiki.version.control.WikiSimpleVersionController;
import org.belnofen.stone.soup.wiki.version.control.WikiVersionController;
import org.belnofen.stone.soup.xml.XmlElement;
import org.belnofen.stone.soup.xml.helper.XmlHelper;
import org.belnofen.stone.soup.xml.helper.XmlSort;
import org.belnofen.stone.soup.xml.stream.XmlLoader;

/**
 * Implements Runnable so the constructor can hand this instance to its own background thread.
 * Tables such as globalLinks and templateData are therefore read and replaced both by that thread
 * and by callers of the public methods.
 */
public class WikiBuilder implements Runnable {
	/**
	 * Display markup given to the WikiLinkParser for edit links in every build path; buildEditPage
	 * passes an equivalent literal of its own instead.
	 */
	private static final String EDIT_LINK_DISPLAY_TEMPLATE = "<font color=\"red\" face=\"Arial\">#</font>";

	/**
	 * Set to true only by main, after construction has finished, so it turns on console tracing
	 * during builds but not the constructor's messages.
	 */
	private boolean debug = false;
	/**
	 * Notified by run before and after each background build; rebuild and direct _build calls do
	 * not notify them.
	 */
	private Vector listeners = new Vector();
	private WikiCatalogue catalogue;
	/**
	 * Page names that buildWiki skips when rendering source files; buildReservedList fills it with
	 * the two pages this class generates itself.
	 */
	private Hashtable reserved = new Hashtable();

	/**
	 * Shared substitution keys ("timestamp", "menu") filled by buildTemplateData; each page copies
	 * this into its own local table before adding page-specific keys, so per-page values never
	 * leak into the shared table.
	 */
	private Hashtable templateData = new Hashtable();
	/**
	 * Maps wiki names and attachment paths to hrefs for the link parser; _build swaps in a new
	 * table each time, so pages removed from the source folder lose their entries.
	 */
	private Hashtable globalLinks = new Hashtable();

	//
	//Files with missing links and those files
	//that have been built
	private Hashtable missingPages = new Hashtable();
	/**
	 * Only the keys matter (each value equals its key); they become the entries of PagesIndex.
	 */
	private Hashtable allPages = new Hashtable();

	//
	//Files with missing resources and those files
	//that have been built
	private Hashtable missingResources = new Hashtable();
	/**
	 * Merged into by addResources and, unlike the page tallies, never reset by _build.
	 */
	private Hashtable allResources = new Hashtable();

	//
	//Registered blog names
	private Hashtable blogs = new Hashtable();

	//
	//Registered external links
	private Hashtable externalLinks = new Hashtable();

	//
	//All the new and updated wiki pages will be in the source folder
	//They will be rendered in html in the target folder
	private File sourceRoot;
	/**
	 * Both roots are stored as absolute files, so every path later built by string concatenation
	 * is absolute.
	 */
	private File targetRoot;

	//
	//A header and footer template (automatically updated)
	//used to wrap the Wiki body content.
	private LiveFileString headerTemplate = null;
	/**
	 * Loaded only when the target root string is non-empty; _build forces all three to re-read
	 * from disk.
	 */
	private LiveFileString footerTemplate = null;
	private LiveFileString editFormTemplate = null;

	/**
	 * Volatile because build() writes it from caller threads while the background loop reads it.
	 */
	private volatile boolean needsBuild = false;
	/**
	 * Re-entry guard set by _build; run also clears it after each background pass.
	 */
	private boolean building = false;
	/**
	 * Only the first call to run enters the loop; later calls return at once.
	 */
	private boolean running = false;

	private SearchEngine searchEngine;

	//
	//Keeps a record of versions
	private WikiVersionController versionController = new WikiSimpleVersionController();

	/**
	 * The loop never exits. The flag is cleared before building, so a build() call that arrives
	 * during a build triggers one more pass. Otherwise the loop sleeps, so a request can wait up
	 * to a minute before it is picked up.
	 */
	public void run() {
		if (running)
			return;

		running = true;
		while (true) {
			if (needsBuild) {
				needsBuild = false;

				try {
					for (int i = 0; i < listeners.size(); i++)
						((WikiBuilderListener) listeners.elementAt(i)).buildStarted(this);

					// If _build throws, buildComplete is not fired for that pass; the exception is
					// only printed.
					_build();

					for (int i = 0; i < listeners.size(); i++)
						((WikiBuilderListener) listeners.elementAt(i)).buildComplete(this);

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Cleared even when _build returned early because another build held the flag.
				building = false;
			} else {
				try {
					// 1000 * 60 = 60000 ms, the polling interval.
					Thread.sleep(1000 * 60);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Expects the source and target folders as the first two arguments. The constructor does not
	 * request a build here; rebuild then runs synchronously on the main thread. The daemon thread
	 * started by the constructor does not keep the JVM alive after main returns.
	 */
	public static void main(String arg[]) {
		try {
			WikiBuilder wb = new WikiBuilder(arg[0], arg[1], false);
			wb.debug = true;
			wb.rebuild();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The source folder must already exist or an IOException is thrown. The target folder is
	 * created if absent. The catalogue and search engine are set up before any build, and a build
	 * is only requested (not run) when build is true.
	 */
	public WikiBuilder(String sourceRoot, String targetRoot, boolean build) throws IOException {
		if (debug)
			System.out.println("Loading header ,footer and edit templates");

		// Template paths are relative to the target root: Styles/header.html.template,
		// Styles/footer.html.template and Forms/edit-form.html.template.
		if (targetRoot.length() > 0) {
			//..Load the templates
			headerTemplate = new LiveFileString(targetRoot + "/Styles/header.html.template");
			footerTemplate = new LiveFileString(targetRoot + "/Styles/footer.html.template");
			editFormTemplate = new LiveFileString(targetRoot + "/Forms/edit-form.html.template");
		}

		this.sourceRoot = new File(sourceRoot).getAbsoluteFile();
		if ((!this.sourceRoot.exists()) || (!this.sourceRoot.isDirectory())) {
			if (debug)
				System.out.println(sourceRoot + " is not a valid source folder");

			throw new IOException(sourceRoot + " is not a valid source folder");
		}

		this.targetRoot = new File(targetRoot).getAbsoluteFile();
		// The mkdirs result is not checked here; the next condition catches a folder that still
		// does not exist.
		if (!this.targetRoot.exists()) {
			this.targetRoot.mkdirs();
		}

		if ((!this.targetRoot.exists()) || (!this.targetRoot.isDirectory())) {
			if (debug)
				System.out.println(targetRoot + " is not a valid target folder");

			// Unlike the source check, an unusable target ends the whole process with status 1
			// instead of throwing.
			System.exit(1);
		}

		catalogue = new WikiCatalogue(this);

		// The search engine indexes the rendered HTML in the target folder. Re-indexing here lets
		// searches over previously built pages work before the first build of this run.
		searchEngine = new SearchEngine(getTargetRoot().getAbsolutePath());
		searchEngine.setStartText("<td class=\"content\"");
		searchEngine.rebuildSearchTable();

		//
		//..Build the Wiki
		if (build)
			this.build();

		//
		//..start the background build thread
		Thread t = new Thread(this, "Wiki Builder");
		// Lowest priority and daemon status keep the rebuild loop from competing with request
		// threads or holding the JVM open.
		t.setPriority(Thread.MIN_PRIORITY);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Vector is synchronized, and listeners added here take part from the next background build.
	 */
	public void addListener(WikiBuilderListener listener) {
		listeners.addElement(listener);
	}

	/**
	 * Presence is all that counts; key and value are the same name.
	 */
	public void addBlog(String blogName) {
		blogs.put(blogName, blogName);
	}

	public void addExternalLink(String linkName) {
		externalLinks.put(linkName, linkName);
	}

	/**
	 * Maps a missing page name to the page that referenced it. A later reference to the same name
	 * overwrites the parent, so MissingPages lists only the last referrer.
	 */
	public void addMissingPage(String pageName, String parentPageName) {
		missingPages.put(pageName, parentPageName);
	}

	/**
	 * Keys already present take the incoming value.
	 */
	public void addResources(Hashtable resources) {
		this.allResources.putAll(resources);
	}

	/**
	 * Only raises the flag; the background loop acts on it within about a minute. Several calls
	 * before then produce a single build.
	 */
	public void build() {
		needsBuild = true;
	}

	/**
	 * Runs on the caller's thread. A new catalogue discards referrer data from earlier builds, and
	 * an IOException is printed rather than propagated.
	 */
	public void rebuild() {
		//
		//..Reset temporary info
		catalogue = new WikiCatalogue(this);

		try {
			_build();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized with buildPage, so a request-driven page render cannot interleave with a full
	 * build. The order matters. Reserved names must exist before buildWiki so they are skipped and
	 * linkable. Pages must be rendered before the special pages, which read allPages and
	 * missingPages. Search is re-indexed last so it sees the fresh HTML.
	 */
	public synchronized void _build() throws IOException {
		if (building)
			return;

		building = true;

		//..Reset tallies
		missingPages = new Hashtable();
		// Replaced rather than cleared, together with missingPages above, so names from an earlier
		// build do not linger.
		allPages = new Hashtable();
		globalLinks = new Hashtable();

		// Templates are re-read on every build, so edits to the header, footer or edit form appear
		// on the next build.
		try {
			//..Refresh the templates
			headerTemplate.forceRefresh();
			footerTemplate.forceRefresh();
			editFormTemplate.forceRefresh();

			//..Build the html
			if (debug)
				System.out.println("Building reserved list");
			buildReservedList();

			if (debug)
				System.out.println("Building wiki");
			buildWiki();

			if (debug)
				System.out.println("Building special wiki pages");
			buildSpecialPages();

			if (debug)
				System.out.println("Building rss feed");
			buildRSSFeed();

			//..Index the pages just built for searching
			searchEngine.rebuildSearchTable();

			if (debug)
				System.out.println("Fin!");

			// Appends to WikiJournal.txt and re-renders that page; this happens on failure too, in
			// the catch below.
			addJournalEntry("Wiki rebuilt.");
		} catch (IOException ioe) {
			// Cleared before rethrowing so a later build can run. The stack trace lines are joined
			// with single backslashes so the whole trace goes in as one journal entry.
			building = false;
			String msg = StringArrayHelper.arrayToString(ExceptionHelper.getStackTrace(ioe), "\\");
			addJournalEntry("Wiki rebuild failed." + "\\" + msg);
			throw ioe;
		}

		building = false;
	}

	/**
	 * Reads LeftMenu.txt from the source root and renders it with a link parser bound to the page
	 * name "LeftMenu". A missing menu file throws after the timestamp has already been updated,
	 * which leaves the previous "menu" value in place.
	 */
	private void buildTemplateData() throws IOException {
		//..Add the current date/time
		templateData.put("timestamp", getCurrentTimestamp());

		//..Build the menu html and add it to the menu
		String menuWiki = FileHelper.readFile(sourceRoot.getAbsolutePath() + "/LeftMenu.txt");

		StringBuffer menuHtml = new StringBuffer();

		WikiRenderer.wikiToHtml("LeftMenu", menuWiki, menuHtml, this, new WikiLinkParser("LeftMenu", sourceRoot, "Edit?page=", EDIT_LINK_DISPLAY_TEMPLATE, globalLinks, this));
		templateData.put("menu", menuHtml.toString());
	}

	private void buildSpecialPages() throws IOException {
		buildIndexPage();
		buildMissingPages();
	}

	/**
	 * Every key of allPages becomes a bracketed link under a heading for its first character.
	 * Headings compare raw characters but print upper case, so adjacent names "Alpha" and "apple"
	 * each start a heading shown as A.
	 */
	private void buildIndexPage() throws IOException {
		Hashtable localData = new Hashtable(templateData);
		localData.put("title", "Pages Index");
		localData.put("author", "Wiki System");
		localData.put("referringPages", "");
		localData.put("attachments", "");

		//..Build the html page header
		String title = "Pages Index";
		String header = StringGenerator.generateStringWithMask(headerTemplate.getData(), localData);

		StringBuffer html = new StringBuffer(header);

		//..Build html for all pages index
		Vector keyVector = VectorHelper.getHashtableKeysAsVector(allPages);
		String[] keyArray = StringArrayHelper.vectorToStringArray(keyVector);
		keyArray = StringArrayHelper.sort(keyArray, 1);

		//..Create wiki text for all index
		StringBuffer wiki = new StringBuffer();
		// The '?' seed makes the first name start a heading unless that name itself begins with
		// '?'.
		char lastChar = '?';
		for (int s = 0; s < keyArray.length; s++) {
			//..Add a heading whenever the first character changes
			if (lastChar != keyArray[s].charAt(0)) {
				lastChar = keyArray[s].charAt(0);
				wiki.append("*__" + Character.toUpperCase(lastChar) + "__" + "\r\n");
			}

			//..Add an important bullet point
			wiki.append("**");

			//..Add Wiki Word link
			wiki.append("[");
			wiki.append(keyArray[s]);
			wiki.append("]");
			wiki.append("\r\n");
		}

		//..Parse any Wiki text to Html
		WikiLinkParser linkParser = new WikiLinkParser(title, sourceRoot, "Edit?page=", EDIT_LINK_DISPLAY_TEMPLATE, globalLinks, this);
		WikiRenderer.wikiToHtml(title, wiki.toString(), html, this, linkParser);

		//..Build the html page footer
		String footer = StringGenerator.generateStringWithMask(footerTemplate.getData(), localData);
		html.append(footer);

		// Written as PagesIndex.html, the href that buildReservedList registers for this page.
		String outputfile = targetRoot.getAbsolutePath() + "/PagesIndex.html";
		FileHelper.buildFile(outputfile, html.toString());
	}

	/**
	 * Same layout as the index, but each line reads "Name missing on page [Parent]", so only the
	 * referring page becomes a link. The length guard lets an empty missing name through without a
	 * heading.
	 */
	private void buildMissingPages() throws IOException {
		Hashtable localData = new Hashtable(templateData);
		localData.put("title", "Missing Pages");
		localData.put("author", "Wiki System");
		localData.put("referringPages", "");
		localData.put("attachments", "");

		//..Build the html page header
		String title = "Missing Pages";
		String header = StringGenerator.generateStringWithMask(headerTemplate.getData(), localData);

		StringBuffer html = new StringBuffer(header);

		//..Build html for all pages index
		Vector keyVector = VectorHelper.getHashtableKeysAsVector(missingPages);
		String[] keyArray = StringArrayHelper.vectorToStringArray(keyVector);
		keyArray = StringArrayHelper.sort(keyArray, 1);

		//..Create wiki text for all index
		StringBuffer wiki = new StringBuffer();
		char lastChar = '?';
		for (int s = 0; s < keyArray.length; s++) {
			//..Add a heading whenever the first character changes
			if (keyArray[s].length() > 0) {
				if (lastChar != keyArray[s].charAt(0)) {
					lastChar = keyArray[s].charAt(0);
					wiki.append("*__" + Character.toUpperCase(lastChar) + "__" + "\r\n");
				}
			}

			//..Add an important bullet point
			wiki.append("**");

			//..Add the missing link text
			wiki.append(keyArray[s]);
			wiki.append(" missing on page [");
			// The parent stored by addMissingPage for this name.
			wiki.append(missingPages.get(keyArray[s]));
			wiki.append("]\r\n");
		}

		//..Parse any Wiki text to Html
		WikiLinkParser linkParser = new WikiLinkParser(title, sourceRoot, "Edit?page=", EDIT_LINK_DISPLAY_TEMPLATE, globalLinks, this);
		WikiRenderer.wikiToHtml(title, wiki.toString(), html, this, linkParser);

		//..Build the html page footer
		String footer = StringGenerator.generateStringWithMask(footerTemplate.getData(), localData);
		html.append(footer);

		String outputfile = targetRoot.getAbsolutePath() + "/MissingPages.html";
		FileHelper.buildFile(outputfile, html.toString());
	}

	/**
	 * Reserving the names stops buildWiki from rendering a PagesIndex.txt or MissingPages.txt over
	 * the generated pages, while the globalLinks entries let wiki text link to them.
	 */
	private void buildReservedList() {
		reserved.put("PagesIndex", "PagesIndex");
		reserved.put("MissingPages", "MissingPages");

		globalLinks.put("PagesIndex", "PagesIndex.html");
		globalLinks.put("MissingPages", "MissingPages.html");
	}

	/**
	 * Files that are directories or end in properties are skipped. Every other file, including
	 * ones not ending in txt, is registered. A target subfolder is created per page, and its
	 * attachments are copied and linked.
	 */
	private void buildPagesList(File files[]) {
		if (debug)
			System.out.println("Building global link list");

		//..Build a global file link list
		for (int i = 0; i < files.length; i++) {
			//..Get full filename
			if (files[i].isDirectory()) continue;
			String fullname = files[i].getName();
			String ext = FileNameHelper.getExt(fullname);
			if (ext.equals("properties")) continue;

			//..Get the filename without the extension
			String wikiName = fullname.substring(0, fullname.length() - 4);
			if (debug)
				System.out.println("\tAdded " + wikiName + " as " + wikiName + ".html");

			//..Add to global links list
			globalLinks.put(wikiName, wikiName + ".html");

			String folderName = targetRoot.getAbsolutePath() + "/" + wikiName;
			File folder = new File(folderName);
			folder.mkdirs();

			// The attachment links are keyed and valued "Page/name", so wiki text can link to an
			// attachment by that path.
			Hashtable links = getAttachmentsForPage(wikiName, folder);
			globalLinks.putAll(links);
		}

	}

	/**
	 * The pages list is built first because rendering the menu needs globalLinks. A menu failure
	 * is printed but does not stop the pages from being rendered.
	 */
	private void buildWiki() throws IOException {
		File files[] = sourceRoot.listFiles();

		buildPagesList(files);

		try {
			buildTemplateData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < files.length; i++) {
			//..Get full filename
			if (files[i].isDirectory()) continue;
			String fullname = files[i].getName();
			String ext = FileNameHelper.getExt(fullname);
			// Only .txt files are rendered; the .properties files and the -att attachment folders
			// are skipped.
			if (!ext.equals("txt")) continue;

			//..Get the filename without the extension
			String wikiName = fullname.substring(0, fullname.length() - 4);

			//..Ignore names in the reserved list
			if (inReservedList(wikiName)) continue;

			if (debug)
				System.out.println("Building " + wikiName);

			allPages.put(wikiName, wikiName);
			// The raw name is recorded here; buildPage records the title form as well.
			catalogue.addPage(wikiName);

			// Non-recursive, because every page is rendered by this loop anyway; re-rendering
			// referrers would only repeat work.
			buildPage(wikiName, false);
		}

		//..Attach catalogue to special page PagesIndex
		attachFile("PagesIndex", "pages-catalogue.xml", catalogue.toString());
	}

	/**
	 * Lists pages changed in the last 24 hours (1000*60*60*24 = 86400000 ms), newest order from
	 * the "lastChanged" sort. The channel settings are read from RSSFeed.txt, where backslashes
	 * also act as line breaks and each line holding '=' is a setting: "title = Wiki" gives key
	 * "title", value "Wiki". A missing or non-numeric refreshSeconds throws; the exception is
	 * printed only in debug mode and no feed is written.
	 */
	public void buildRSSFeed() {
		long now = System.currentTimeMillis();
		XmlElement pagesChanged = catalogue.getPagesChanged(now - 1000 * 60 * 60 * 24, now);

		//..sort by last changed
		XmlSort.sortElement(pagesChanged, "lastChanged");

		try {
			String rssHeader = FileHelper.readFile(getPageSourceFile("RSSFeed").getAbsolutePath());
			rssHeader = rssHeader.replace('\\', '\n');
			String lines[] = StringArrayHelper.parseFields(rssHeader, "\n");

			Hashtable rssHeaderData = new Hashtable();
			for (int i = 0; i < lines.length; i++) {
				lines[i] = lines[i].trim();
				if (lines[i].indexOf('=') != -1) {
					//..Extract the key and the value
					KeyValuePair kvp = KeyValuePair.parseKeyValuePair(lines[i], "=");

					//..Store it
					rssHeaderData.put(kvp.key.trim(), kvp.value.trim());
				}
			}

			String url = (String) rssHeaderData.get("url");
			RSSFeedDocument rssFeed = new RSSFeedDocument();
			rssFeed.addChannel("wiki",
					(String) rssHeaderData.get("title"), url,
					(String) rssHeaderData.get("description"),
					(String) rssHeaderData.get("language"),
					(String) rssHeaderData.get("copyright"),
					(String) rssHeaderData.get("infoHref"),
					(String) rssHeaderData.get("logoHref"),
					Long.parseLong((String) rssHeaderData.get("refreshSeconds")),
					System.currentTimeMillis());

			for (int i = 0; i < pagesChanged.getElementCount(); i++) {
				XmlElement recentPage = pagesChanged.getElementByIndex(i);
				String pageName = recentPage.getAttributeValueByName("title");
				// Item links are the channel url plus "/Page.html", and the item time is the
				// source file's modification time.
				rssFeed.addItem("wiki", pageName, url + "/" + pageName + ".html", "", "Pages Recently Changed", getTimeForPage(sourceRoot, pageName));
			}

			// Stored as an attachment, so it is also copied to RSSFeed/rss.xml under the target
			// root.
			attachFile("RSSFeed", "rss.xml", rssFeed.toString());
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	/**
	 * Builds the link list on demand when no build has run yet, and refreshes the menu before
	 * filling the form. Header, form and footer are concatenated and substituted in one pass, so
	 * placeholders in any of them, such as "source", come from the same table. Any exception
	 * yields null instead of a page.
	 */
	public String buildEditPage(String pageName, String author) {
		try {
			if (globalLinks.size() == 0)
				buildPagesList(sourceRoot.listFiles());

			//..Update the templates
			buildTemplateData();

			//..Apply template data to edit form
			Hashtable localData = new Hashtable();
			localData.putAll(templateData);
			localData.put("title", "Edit " + pageName + "");
			localData.put("pageName", pageName);
			localData.put("author", author);
			localData.put("time", WikiBuilder.getCurrentTimestamp());
			localData.put("referringPages", "");
			localData.put("attachments", "");

			WikiLinkParser wlp = new WikiLinkParser(pageName, sourceRoot, "Edit?page=", "<font color=\"#FF0000\" face=\"Arial\">#</font>", globalLinks, this);
			Hashtable attachments = wlp.getAttachmentsForPage(this);
			Enumeration keys = attachments.keys();

			StringBuffer html = new StringBuffer();
			while (keys.hasMoreElements()) {
				String title = (String) keys.nextElement();
				String anchor = (String) attachments.get(title);
				html.append("<tr><td><a href=\"");
				html.append(anchor);
				html.append("\">");
				html.append(title);
				html.append("</a></td></tr>\n");
			}

			localData.put("attachments", html.toString());

			//..Get the source wiki for the page
			File source = getPageSourceFile(pageName);
			String wiki = "";
			// A page that does not exist yet is edited from empty text.
			if (source.exists())
				wiki = FileHelper.readFile(source.getAbsolutePath());
			localData.put("source", wiki);

			// A page-specific form from the target folder takes precedence; it is already filled
			// from its data.xml before the second substitution below.
			String pageEditForm = getPageEditForm(pageName);

			if (pageEditForm == null) {
				pageEditForm = editFormTemplate.getData();
			}

			String page = headerTemplate.getData() + pageEditForm + footerTemplate.getData();
			return StringGenerator.generateStringWithMask(page, localData);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * All three lookups go through resolveInside, so page names whose path leaves the root raise
	 * IllegalArgumentException instead of returning a file.
	 */
	public File getPageSourceFile(String pageName) {
		return resolveInside(sourceRoot, pageName + ".txt");
	}

	public File getPageTargetFile(String pageName) {
		return resolveInside(targetRoot, pageName + ".html");
	}

	public File getPageSourcePropertiesFile(String pageName) {
		return resolveInside(sourceRoot, pageName + ".properties");
	}

	/**
	 * Compares canonical paths and returns the uncanonicalised file. The separator is appended so
	 * a sibling folder cannot pass the prefix test. With root /data/wiki, the name
	 * "../wiki2/a.txt" resolves to /data/wiki2/a.txt, which does not start with "/data/wiki/" and
	 * is rejected. Failure to canonicalise is also reported as IllegalArgumentException.
	 */
	private File resolveInside(File root, String name) {
		File file = new File(root.getAbsolutePath() + "/" + name);
		try {
			String base = root.getCanonicalPath();
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			if (!file.getCanonicalPath().startsWith(base))
				throw new IllegalArgumentException("Name outside wiki folder: " + name);
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid name: " + name);
		}
		return file;
	}

	/**
	 * Recursive, so every page listed as referring to this one is re-rendered once as well.
	 */
	public StringBuffer buildPage(String pageName) throws IOException {
		return buildPage(pageName, true);
	}

	/**
	 * Renders one page and writes it to Page.html under the target root, returning the full HTML.
	 * Referrers are re-rendered with recursive false, which limits the work to one level and stops
	 * link cycles from looping. Errors while reading or rendering the source are written into the
	 * page body instead of thrown, but an invalid page name still throws from getPageSourceFile.
	 */
	public synchronized StringBuffer buildPage(String pageName, boolean recursive) throws IOException {
		//..Get the file containing the page source
		//..eg. "wiki root/Wiki Home.txt"
		File source = getPageSourceFile(pageName);

		//..Add the data for the html template substitution
		Hashtable localData = new Hashtable(templateData);
		localData.put("title", WikiNameHelper.wikiNameToTitle(pageName));
		localData.put("pageName", pageName);
		localData.put("author", WikiBuilder.getAuthorForPage(sourceRoot, pageName));
		localData.put("time", WikiBuilder.getTimestampForPage(sourceRoot, pageName));

		//..Add the page to the catalogue
		catalogue.addPage(WikiNameHelper.wikiNameToTitle(pageName));

		//..Parse the wiki for [WikiLinks]
		//..Add any missing WikiLink to the missing pages list
		String editLinkTemplate = EDIT_LINK_DISPLAY_TEMPLATE;
		WikiLinkParser wlp = new WikiLinkParser(pageName, sourceRoot, "Edit?page=", editLinkTemplate, globalLinks, this);

		Hashtable attachments = wlp.getAttachmentsForPage(this);
		Enumeration keys = attachments.keys();

		StringBuffer html = new StringBuffer();
		while (keys.hasMoreElements()) {
			String title = (String) keys.nextElement();
			String anchor = (String) attachments.get(title);
			html.append("<tr><td><a href=\"");
			html.append(anchor);
			html.append("\">");
			html.append(title);
			html.append("</a></td></tr>\n");
		}

		localData.put("attachments", html.toString());

		//..build html of referring pages section
		html = new StringBuffer();
		XmlElement referringPages = catalogue.getReferringPages(pageName);
		int totalLinks = 0;
		if (referringPages != null) {
			for (int i = 0; i < referringPages.getElementCount(); i++) {
				XmlElement referringPage = referringPages.getElementByIndex(i);
				String referencePageName = referringPage.getAttributeValueByName("title");
				// The page itself and LeftMenu are left out, since the menu links to pages from
				// every page.
				if (!referencePageName.equals(pageName) && (!referencePageName.equals("LeftMenu"))) {
					totalLinks++;
					// The visible text is shortened by StringGenerator.truncate with limit 13 and
					// suffix "...", while the title attribute keeps the full name.
					html.append("<tr><td>" + "<a title='" + referencePageName + "'" + " href='" + referencePageName + "'>" + StringGenerator.truncate(referencePageName, 13, "...") + "</a>" + "</td></tr>\n");

					//..Rebuild this page
					if (recursive)
						buildPage(referencePageName, false);
				}
			}
		}

		// A placeholder row keeps the referring-pages table from being empty.
		if (totalLinks == 0) {
			html.append("<tr><td>NONE</td></tr>\n");
		}

		localData.put("referringPages", html.toString());

		//..Build the html page header
		String header = StringGenerator.generateStringWithMask(headerTemplate.getData(), localData);
		StringBuffer buffer = new StringBuffer(header);

		//..Parse any Wiki text to Html
		try {
			WikiRenderer.wikiToHtml(pageName, FileHelper.readFile(source.getAbsolutePath()), buffer, this, wlp);
		} catch (Exception e) {
			ExceptionHelper.getStackTrace(buffer, e);
		}

		//..Build the html page footer
		String outputfile = getPageTargetFile(pageName).getAbsolutePath();
		String footer = StringGenerator.generateStringWithMask(footerTemplate.getData(), localData);
		buffer.append(footer);
		FileHelper.buildFile(outputfile, buffer.toString());
		return buffer;
	}

	private boolean inReservedList(String pageName) {
		if (reserved.get(pageName) == null)
			return false;
		else
			return true;
	}

	/**
	 * Layout is Page-att/Name-dir under the source root: page "Home", attachment "rss.xml" gives
	 * Home-att/rss.xml-dir. The folder is created if it is missing.
	 */
	public String getAttachmentSourceFolder(String pageName, String attachmentName) {
		File folder = resolveInside(sourceRoot, pageName + "-att/" + attachmentName + "-dir");
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	/**
	 * The public copy lives in a folder named after the page under the target root, which
	 * buildPagesList also creates.
	 */
	public String getAttachmentTargetFolder(String pageName) {
		File folder = resolveInside(targetRoot, pageName);
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	/**
	 * Looks for edit-form.html in the page's target folder, directly or through a .link file, and
	 * fills it from that page's data.xml when present. Returns null when there is no form or on
	 * any error, which makes buildEditPage fall back to the default form.
	 */
	public String getPageEditForm(String pageName) {
		File editFormFile = getFile(targetRoot.getAbsolutePath(), pageName, "edit-form.html");
		File dataFile = getFile(targetRoot.getAbsolutePath(), pageName, "data.xml");

		if (editFormFile == null || (!editFormFile.exists()))
			return null;

		try {
			String form = FileHelper.readFile(editFormFile.getAbsolutePath());

			Hashtable data = new Hashtable();
			if (dataFile != null && dataFile.exists()) {
				XmlElement xml = XmlLoader.load(dataFile.getAbsolutePath());
				data = XmlHelper.getElementAsHashtable(xml);
			}

			String output = StringGenerator.generateStringWithMask(form, data);
			return output;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Same lookup as the edit form, for update-template.wiki; the text is returned without
	 * substitution.
	 */
	public String getPageUpdateTemplate(String pageName) {
		File updateTemplateFile = getFile(targetRoot.getAbsolutePath(), pageName, "update-template.wiki");

		if (updateTemplateFile == null || (!updateTemplateFile.exists()))
			return null;

		try {
			String template = FileHelper.readFile(updateTemplateFile.getAbsolutePath());
			return template;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Each entry of Page-att is expected to be a Name-dir folder. The last four characters
	 * ("-dir") are cut to give the attachment name, so "rss.xml-dir" under page "Home" is linked
	 * as "Home/rss.xml". A failed copy is printed, but the link is still registered.
	 */
	private Hashtable getAttachmentsForPage(String pageName, File targetFolder) {
		Hashtable links = new Hashtable();

		//..Get the attachments folder
		File source = new File(sourceRoot.getAbsolutePath() + "/" + pageName + "-att");
		if (!source.exists()) return links;

		//..copy the resources to the output folder
		File files[] = source.listFiles();
		for (int i = 0; i < files.length; i++) {
			String fullname = files[i].getName();

			//..Get the filename without the extension
			String wikiName = fullname.substring(0, fullname.length() - 4);
			if (debug)
				System.out.println("\t\tAdded resource " + pageName + "/" + wikiName + " as " + pageName + "/" + wikiName);

			links.put(pageName + "/" + wikiName, pageName + "/" + wikiName);

			//..Get Resource
			try {
				getResource(files[i], targetFolder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return links;
	}

	/**
	 * The last line of attachment.properties names the newest version, and the part before the
	 * first '.' is its number. For folder "rss.xml-dir" with last line "3.author=anon", the file
	 * 3.xml is copied to the target folder as "rss.xml". The public name is URL-decoded, so
	 * "My%20File.pdf" is published as "My File.pdf".
	 */
	private void getResource(File source, File folder) throws IOException {
		//..Get latest version filename
		String props = FileHelper.readFile(source.getAbsolutePath() + "/attachment.properties");
		String fields[] = StringArrayHelper.parseFields(props, "\n");
		String value = fields[fields.length - 1];

		//..Get filename from the source
		String realName = source.getName();
		realName = realName.substring(0, realName.length() - 4);

		//..Copy the resource into the relevant folder
		String publicName = URLDecoder.decode(realName);
		String extension = FileNameHelper.getExt(publicName);
		fields = StringArrayHelper.parseFields(value, '.');
		String sourceName = fields[0] + "." + extension;

		File sourceFile = new File(source.getAbsolutePath() + "/" + sourceName);
		File destinationFile = new File(folder.getAbsolutePath() + "/" + publicName);
		FileHelper.copy(sourceFile, destinationFile);
	}

	/**
	 * Expects the layout savePage writes: a comment line, a timestamp line, then "author=Name" as
	 * the third line. A missing file or any parse error gives "unknown".
	 */
	public static String getAuthorForPage(File sourceRoot, String pageName) {
		try {
			File props = new File(sourceRoot.getAbsolutePath() + "/" + pageName + ".properties");
			if (!props.exists())
				return "unknown";

			String contents = FileHelper.readFile(props.getAbsolutePath());
			String fields[] = StringArrayHelper.parseFields(contents, '\n');
			fields = StringArrayHelper.parseFields(fields[2], '=');
			return fields[1];
		} catch (Exception e) {
			e.printStackTrace();
			return "unknown";
		}
	}

	/**
	 * Day/month/four-digit-year followed by a 12-hour time with an AM/PM marker. Fresh
	 * SimpleDateFormat instances are used because that class is not thread-safe to share.
	 */
	public static String getTimestampForPage(File sourceRoot, String pageName) {
		long time = getTimeForPage(sourceRoot, pageName);
		Date date = new Date(time);
		return "on " + new SimpleDateFormat("dd/MM/yyyy").format(date) + " at " + new SimpleDateFormat("hh:mm a").format(date);
	}

	/**
	 * File.lastModified returns 0 when the .txt file does not exist.
	 */
	public static long getTimeForPage(File sourceRoot, String pageName) {
		return new File(sourceRoot.getAbsolutePath() + "/" + pageName + ".txt").lastModified();
	}

	public static String getCurrentTimestamp() {
		Date date = new Date();
		return "on " + new SimpleDateFormat("dd/MM/yyyy").format(date) + " at " + new SimpleDateFormat("hh:mm a").format(date);
	}

	public WikiCatalogue getCatalogue() {
		return catalogue;
	}

	public File getSourceRoot() {
		return sourceRoot;
	}

	/**
	 * Each call stores a new numbered version. If 1.xml and 2.xml already exist, the data goes to
	 * 3.xml and "\n3.author=anon" is appended to attachment.properties, which is the last line
	 * getResource reads. The file is also copied to its public name in the target folder, and an
	 * empty attachment name is ignored.
	 */
	public void attachFile(String pageName, String attachmentName, String data) {
		if (attachmentName.length() == 0) return;

		String outputSourceFolder = getAttachmentSourceFolder(pageName, attachmentName);
		String outputTargetFolder = getAttachmentTargetFolder(pageName);

		//
		// Store the file in the attachments folder
		String extension = FileNameHelper.getExt(attachmentName);
		int v = 1;
		String path = outputSourceFolder + "/" + v + "." + extension;
		File real = new File(path);
		while (real.exists()) {
			v++;
			path = outputSourceFolder + "/" + v + "." + extension;
			real = new File(path);
		}

		//
		//..Write the new file
		FileHelper.buildFile(real.getAbsolutePath(), data);

		//
		//..Copy it into the relevant public folder
		FileHelper.copy(real.getAbsolutePath(), outputTargetFolder + "/" + attachmentName);

		//
		//..Store information for this version
		String info = "\n" + v + ".author=" + "anon";
		FileHelper.appendFile(outputSourceFolder + "/attachment.properties", info.getBytes());
	}

	public void addJournalEntry(String message) throws IOException {
		File history = getPageSourceFile("WikiJournal");

		//..Create the new status
		long currentTime = System.currentTimeMillis();
		// Each entry is an HTTP-format date, the message and a trailing double backslash.
		String status = HttpRequestHelper.getHttpDate(currentTime) + " " + message + "\\\\";

		//..Append the status to the end of the wiki page
		FileHelper.appendFile(history.getAbsolutePath(), status.getBytes());

		//..Rebuild the wiki page
		buildPage("WikiJournal");
	}

	/**
	 * Returns Page/filename under the target root if it exists. Otherwise it tries
	 * Page/filename.link, whose content "Other/file" redirects to Other/file under the target
	 * root. Returns null when neither exists or the link cannot be read; the redirected file may
	 * still not exist, so callers check exists().
	 */
	private File getFile(String prefix, String pageName, String filename) {
		File file = new File(targetRoot.getAbsolutePath() + "/" + pageName + "/" + filename);
		if (!file.exists()) {
			file = new File(targetRoot.getAbsolutePath() + "/" + pageName + "/" + filename + ".link");

			if (file != null && file.exists()) {
				try {
					String contents = FileHelper.readFile(file.getAbsolutePath());
					KeyValuePair kvp = KeyValuePair.parseKeyValuePair(contents, "/");
					file = new File(targetRoot.getAbsolutePath() + "/" + kvp.key + "/" + kvp.value);
				} catch (Exception e) {
					file = null;
				}
			} else {
				file = null;
			}
		}

		return file;
	}

	/**
	 * The backup comes first so the content remains in version control; only the source .txt and
	 * rendered .html are removed, and the properties file and attachments stay.
	 */
	public void delete(String pageName, String author) {
		//
		//..Backup the current page
		backupPage(pageName, "Deleted", author);

		//
		//..Delete the current pages
		getPageSourceFile(pageName).delete();
		getPageTargetFile(pageName).delete();
	}

	/**
	 * The message, for example "Deleted by name on ...", becomes the label shown for that version
	 * in the history page.
	 */
	public void backupPage(String pageName, String action, String author) {
		//..Get the source page file
		File pageFile = getPageSourceFile(pageName);

		//..Add backup to vcs
		String message = action + " by " + author + " " + WikiBuilder.getCurrentTimestamp();
		versionController.backup(pageFile.getAbsolutePath(), author, message);
	}

	/**
	 * The page is returned, not written to disk. Lines from the version controller starting with
	 * '+' are shown green and lines starting with '-' red. The revert link points at version2.
	 */
	public StringBuffer buildDifferencesPage(String pageName, String version1, String version2) throws IOException {
		//..Add the data for the html template substitution
		Hashtable localData = new Hashtable(templateData);
		localData.put("title", WikiNameHelper.wikiNameToTitle(pageName) + " | " + "Version Differences");
		localData.put("pageName", pageName);
		localData.put("author", "Open Forum Version Control");
		localData.put("time", "");
		localData.put("referringPages", "");
		localData.put("attachments", "");

		//..Build the html page header
		String header = StringGenerator.generateStringWithMask(headerTemplate.getData(), localData);
		StringBuffer buffer = new StringBuffer(header);

		buffer.append("<h3>" + "<a href=\"" + pageName + ".html\">Goto Current version of " + WikiNameHelper.wikiNameToTitle(pageName) + "</a></h3><br/><br/>");

		//
		// Get the difference between two versions
		WikiPageVersion v1 = new WikiPageVersion(); v1.reference = version1;
		WikiPageVersion v2 = new WikiPageVersion(); v2.reference = version2;
		String differences = versionController.getDifferences(v2, v1);
		String lines[] = StringArrayHelper.parseFields(differences, '\n');
		for (int l = 0; l < lines.length; l++) {
			char operator = lines[l].charAt(0);
			if (operator == '+')
				buffer.append("<font color=\"green\">" + lines[l] + "</font>" + "<br/>\n");
			else if (operator == '-')
				buffer.append("<font color=\"red\">" + lines[l] + "</font>" + "<br/>\n");
			else
				buffer.append(lines[l] + "<br/>\n");
		}

		buffer.append("<h3>" + "<a href=\"" + "Revert?page=" + pageName + "&version=" + version2 + "\">Revert to this version of " + WikiNameHelper.wikiNameToTitle(pageName) + "</a></h3><br/><br/>");

		//..Build the html page footer
		String footer = StringGenerator.generateStringWithMask(footerTemplate.getData(), localData);
		buffer.append(footer);
		return buffer;
	}

	/**
	 * Lists versions newest first. With versions v0, v1, v2: "Current Page" compares the live
	 * source file with v2, then v1 against v2 (labelled with v1's message), then v0 against v1
	 * (labelled v0), and finally v0 against itself (labelled v0 again).
	 */
	public StringBuffer buildHistoryPage(String pageName) throws IOException {
		//..Add the data for the html template substitution
		Hashtable localData = new Hashtable(templateData);
		localData.put("title", WikiNameHelper.wikiNameToTitle(pageName) + " | " + "Page History");
		localData.put("pageName", pageName);
		localData.put("author", "Open Forum Version Control");
		localData.put("time", "");
		localData.put("referringPages", "");
		localData.put("attachments", "");

		//..Build the html page header
		String header = StringGenerator.generateStringWithMask(headerTemplate.getData(), localData);
		StringBuffer buffer = new StringBuffer(header);

		String pageFileName = getPageSourceFile(pageName).getAbsolutePath();

		buffer.append("<h3>" + "<a href=\"" + pageName + ".html\">Goto Current version of " + WikiNameHelper.wikiNameToTitle(pageName) + "</a></h3><br/><br/>");

		WikiPageVersion[] versions = versionController.getVersions(pageFileName);
		if (versions == null || versions.length == 0) {
			buffer.append("<br/><br/><b>No history for this page was found.</b><br/><br/>");
		} else {
			buffer.append("<b>" + "<a href=\"" + "Differences?page=" + pageName + "&version2=" + pageFileName + "&version1=" + versions[versions.length - 1].reference + "\">Current Page</a>" + "</b> <br/>");
			for (int i = versions.length - 1; i > 0; i--) {
				buffer.append("<b>" + "<a href=\"" + "Differences?page=" + pageName + "&version1=" + versions[i - 1].reference + "&version2=" + versions[i].reference + "\">" + versions[i - 1].message + "</a>" + "</b> <br/>");
			}
			buffer.append("<b>" + "<a href=\"" + "Differences?page=" + pageName + "&version1=" + versions[0].reference + "&version2=" + versions[0].reference + "\">" + versions[0].message + "</a>" + "</b> <br/>");
		}

		//..Build the html page footer
		String footer = StringGenerator.generateStringWithMask(footerTemplate.getData(), localData);
		buffer.append(footer);
		return buffer;
	}

	/**
	 * Each word adds its plural and possessive to the query. "cat dog" becomes "cat dog cats
	 * cat's" after the first word and "cat dog cats cat's dogs dog's" after the second. At most 10
	 * results are shown.
	 */
	public StringBuffer buildSearchResultPage(String searchTerm) throws IOException {
		//..Add the data for the html template substitution
		Hashtable localData = new Hashtable(templateData);
		localData.put("title", WikiNameHelper.wikiNameToTitle("Search Results"));
		localData.put("pageName", "Search Results");
		localData.put("author", "Open Forum Search Engine");
		localData.put("time", "");
		localData.put("referringPages", "");
		localData.put("attachments", "");

		//..Build the html page header
		String header = StringGenerator.generateStringWithMask(headerTemplate.getData(), localData);
		StringBuffer buffer = new StringBuffer(header);

		String fields[] = StringArrayHelper.parseSpacedFields(searchTerm);
		for (int i = 0; i < fields.length; i++) {
			String plural = searchTerm + " " + fields[i] + "s";
			String possessive = plural + " " + fields[i] + "'s";
			searchTerm = possessive;
		}

		//
		// Get the search result
		String result[] = searchEngine.getSearchResult(searchTerm);
		if (result == null || result.length == 0) {
			buffer.append("<br/><br/><b>No matching pages were found.</b><br/><br/>");
		} else {
			int limit = 10;
			for (int i = 0; i < result.length; i++) {
				String file = result[i];

				// Result entries are file names ending in ".html"; cutting five characters gives
				// the page name used for the title.
				String page = file.substring(0, file.length() - 5);
				String title = WikiNameHelper.wikiNameToTitle(page);
				String htmlAbstract = searchEngine.getHtmlAbstract(file, 200);
				htmlAbstract = StringGenerator.replace(htmlAbstract, "\n", "<br/>");

				buffer.append("<a href=\"" + file + "\"" + ">" + title + "</a>" + "<br/>");
				buffer.append(htmlAbstract + "<br/><br/>");

				if (i + 1 >= limit) break;
			}
		}

		buffer.append("<form name=\"searchForm\" action=\"Search\">");
		buffer.append("<input type=\"text\" name=\"searchTerm\">" + "<input type=\"submit\" value=\"Search\">");
		buffer.append("</form>");

		//..Build the html page footer
		String footer = StringGenerator.generateStringWithMask(footerTemplate.getData(), localData);
		buffer.append(footer);
		return buffer;
	}

	/**
	 * The version controller rewrites the source file, the page and its referrers are re-rendered
	 * at once (errors ignored), and a full background build is then requested so the index and
	 * catalogue catch up.
	 */
	public void revert(String pageName, String version, String author) {
		WikiPageVersion v = new WikiPageVersion();
		v.reference = version;

		String pageFileName = getPageSourceFile(pageName).getAbsolutePath();
		versionController.revertTo(pageFileName, v, author);

		try {
			buildPage(pageName);
		} catch (Exception e) {
		}
		
		build();
	}

	/**
	 * Writes the source text and a three-line properties file whose third line is "author=..." for
	 * getAuthorForPage. Nothing is rendered or backed up here.
	 */
	public void savePage(String pageName, String data, String author) {
		File pageFile = getPageSourceFile(pageName);
		FileHelper.buildFile(pageFile.getAbsolutePath(), data.getBytes());

		File propsFile = getPageSourcePropertiesFile(pageName);
		String props = "#OSS Wiki page properties for page " + pageName + "\n" + "#" + WikiBuilder.getCurrentTimestamp() + "\n" + "author=" + author;
		FileHelper.buildFile(propsFile.getAbsolutePath(), props.getBytes());
	}

	public File getTargetRoot() {
		return targetRoot;
	}
}
