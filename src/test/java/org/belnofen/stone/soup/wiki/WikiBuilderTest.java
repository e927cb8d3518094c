package org.belnofen.stone.soup.wiki;

import static org.belnofen.stone.soup.server.http.HttpTestSupport.read;
import static org.belnofen.stone.soup.server.http.HttpTestSupport.write;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.belnofen.stone.soup.wiki.builder.WikiBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * WikiBuilder main(source, target) on the shipped wiki plus one page, and the wiki markup.
 */
public class WikiBuilderTest
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void mainBuildsPagesMenuIndexMissingPagesAndRss() throws Exception
  {
    File wiki = WikiTestSupport.copyShippedWiki(temp.newFolder("wiki"));
    File source = new File(wiki, "source");
    File target = new File(wiki, "target");
    write(new File(source, "OtherPage.txt"), "Back to [Main], see [Not Written].\n* __one__\n** two\n");

    WikiBuilder.main(new String[] { source.getPath(), target.getPath() });

    String other = read(new File(target, "OtherPage.html"));
    assertTrue(other, other.contains("<title>Other Page</title>"));
    assertTrue(other, other.contains("<a href=\"PagesIndex.html\""));
    assertTrue(other, other.contains("<a href=\"Main.html\" title=\"Main.html\">Main</a>"));
    assertTrue(other, other.contains("<a href=\"Edit?page=NotWritten\" title=\"Create this page\">"));
    assertTrue(other, other.contains("<ul>\n<li> <b>one</b></li>\n<ul>\n<li> two</li>\n</ul>\n</ul>"));
    assertTrue(read(new File(target, "PagesIndex.html")).contains("<a href=\"OtherPage.html\""));
    assertTrue(read(new File(target, "MissingPages.html")).contains("NotWritten missing on page <a href=\"OtherPage.html\""));
    assertTrue(read(new File(target, "RSSFeed/rss.xml")).contains("<link>http://127.0.0.1:8080/OtherPage.html</link>"));
    assertTrue(read(new File(target, "WikiJournal.html")).contains("Wiki rebuilt.<br/>"));
  }

  @Test
  public void aDeletedPageLeavesTheIndexOnRebuild() throws Exception
  {
    File wiki = WikiTestSupport.copyShippedWiki(temp.newFolder("wiki"));
    File source = new File(wiki, "source");
    File target = new File(wiki, "target");
    write(new File(source, "OldPage.txt"), "Soon gone.\n");

    WikiBuilder builder = new WikiBuilder(source.getPath(), target.getPath(), false);
    builder.rebuild();
    assertTrue(read(new File(target, "PagesIndex.html")).contains("<a href=\"OldPage.html\""));

    builder.delete("OldPage", "tester");
    builder.rebuild();
    String index = read(new File(target, "PagesIndex.html"));
    assertTrue(index, !index.contains("OldPage"));
  }

  @Test
  public void tagsInsertSectionsAndBlogEntriesAndLeaveOtherBracesAlone() throws Exception
  {
    File wiki = WikiTestSupport.copyShippedWiki(temp.newFolder("wiki"));
    File source = new File(wiki, "source");
    write(new File(source, "Parts.txt"), "first part\n----\nsecond part\n");
    write(new File(source, "Diary.txt"), "{pageInsert page=\"Parts\" section=\"2\"} {blogEntry entrytext=\"Write\"} {not a tag}"
        + "{ignore hidden} [[the label|Main]]\n");

    WikiBuilder.main(new String[] { source.getPath(), new File(wiki, "target").getPath() });

    String diary = read(new File(wiki, "target/Diary.html"));
    assertTrue(diary, diary.contains("second part\n"));
    assertTrue(diary, !diary.contains("first part"));
    assertTrue(diary, diary.contains("<a href=\"BlogEntry?page=Diary\">Write</a> {not a tag} <a href=\"Main.html\""
        + " title=\"Main.html\">the label</a>"));
  }
}
