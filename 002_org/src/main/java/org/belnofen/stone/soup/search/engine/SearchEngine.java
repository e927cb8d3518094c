/*
 * Builds an in-memory word index over the .html files in one folder and ranks pages for a query by
 * how often its words occur. rebuildSearchTable must run before getSearchResult, and any change to
 * the start or end text only affects the index once it is rebuilt. Each page is read in lower
 * case, and only the text after the first startText tag and before the first endText is indexed.
 * Tags are stripped and the rest is split into words of letters, digits and apostrophes.
 * getHtmlAbstract uses the same page bounds to return a plain-text preview of a result page.
 */
package org.belnofen.stone.soup.search.engine;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.mjdb.data.field.IntField;
import org.belnofen.stone.soup.mjdb.data.field.StringField;
import org.belnofen.stone.soup.mjdb.data.functions.Sort;
import org.belnofen.stone.soup.mjdb.data.group.Row;
import org.belnofen.stone.soup.mjdb.data.group.Table;
import org.belnofen.stone.soup.stringhelper.FileNameHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;

public class SearchEngine
{
  /**
   * Matched against the lower-cased page, so a start or end text containing capitals never matches
   * and the page is skipped.
   */
  private String startText = "<body";
  private String endText = "</body>";

  /**
   * Maps each word to a Vector of KeyValuePair, each holding a page file name and that word's
   * count on the page as a string. Null until rebuildSearchTable runs.
   */
  private Hashtable searchTable;
  private String htmlSourceFolderName;

  public static void main(String[] args)
  {
    // Arguments: the folder of pages and the search term.
    SearchEngine searchEngine = new SearchEngine(args.length > 0 ? args[0] : "C:/temp/web/search-site.example");
    searchEngine.setStartText("<td class=\"content\"");
    searchEngine.rebuildSearchTable();

    String[] res = searchEngine.getSearchResult(args.length > 1 ? args[1] : "DFML");
    for (int i = 0; i < res.length; i++ )
    {
      System.out.println("Page: " + res[i] + "\n" + searchEngine.getHtmlAbstract(res[i], 200) + "\n");

      // Prints at most 11 pages, indices 0 to 10.
      if (i == 10)
      {
        break;
      }
    }
  }

  public SearchEngine(String htmlSourceFolderName)
  {
    this.htmlSourceFolderName = htmlSourceFolderName;
  }

  public void rebuildSearchTable()
  {
    searchTable = createHtmlSearchTable(htmlSourceFolderName);
  }

  public String[] getSearchResult(String intext)
  {
    // Break out the words in the search string
    String[] words = StringArrayHelper.parseFields(intext.toLowerCase(), ' ');

    // Build up the results for each word and page
    Hashtable results = new Hashtable();

    // Cycle through each word
    for (int i = 0; i < words.length; i++)
    {
      // The query is lower-cased to match the index keys, and a word found on no page adds
      // nothing.
      Vector pagesByWord = (Vector) searchTable.get(words[i]);
      if (pagesByWord != null)
      {
        // Cycle through each page
        for (int p = 0; p < pagesByWord.size(); p++)
        {
          KeyValuePair kvp = (KeyValuePair) pagesByWord.elementAt(p);
          String page = kvp.key;
          int count = Integer.parseInt(kvp.value);
          Integer total = new Integer(count);

          // Counts add up across query words, so the query "java java" scores each page twice its
          // "java" count.
          if (results.get(page) != null)
          {
            Integer res = (Integer) results.get(page);
            total = new Integer(res.intValue() + count);
          }

          results.put(page, total);
        }
      }
    }

    try
    {
      // Sort results
      Table t = new Table(2);
      Enumeration e = results.keys();
      while (e.hasMoreElements())
      {
        String k = (String) e.nextElement();
        Integer count = (Integer) results.get(k);

        Row row = t.addRow(this);
        row.setField(0, new IntField(count.intValue()), this);
        row.setField(1, new StringField(k), this);
      }

      // Sorts on column 0, the summed count, so the returned file names follow that order.
      Sort.sort(t, 0, -1);

      String[] ret = new String[t.getNoOfRows()];
      for (int i = 0; i < t.getNoOfRows(); i++ )
      {
        StringField sf = (StringField) t.getField(1, i);
        ret[i] = sf.getValue();
      }

      return ret;
    }
    catch (Exception e)
    {
    }

    return null;
  }

  // Create and return a hashtable of vectors with a KeyValuePair for each file found
  private Hashtable createHtmlSearchTable(String htmlSourceFolderName)
  {
    Hashtable results = new Hashtable();
    File htmlFolder = new File(htmlSourceFolderName);
    // A missing folder gives an empty index, so every search then returns an empty array.
    if (!htmlFolder.isDirectory())
    {
      return results;
    }

    File[] listOfHtmlFiles = htmlFolder.listFiles();
    for (int i = 0; i < listOfHtmlFiles.length; i++ )
    {
      String ext = FileNameHelper.getExt(listOfHtmlFiles[i].getName());
      // Only files directly in the folder whose extension is html in any case are indexed, so .htm
      // pages are not.
      if (ext.toLowerCase().equals("html"))
      {
        Hashtable words = getHtmlWordList(listOfHtmlFiles[i].getAbsolutePath());

        // Transfer each word to master page list
        Enumeration e = words.keys();
        while (e.hasMoreElements())
        {
          String word = (String) e.nextElement();
          // Only the file name is kept, and getHtmlAbstract rebuilds the path from the folder
          // name.
          KeyValuePair kvp = new KeyValuePair(listOfHtmlFiles[i].getName(), ((Integer) words.get(word)).toString());

          // Add the page count
          Vector pages = new Vector();
          if (results.get(word) != null)
          {
            pages = (Vector) results.get(word);
            pages.addElement(kvp);
          }
          else
          {
            pages.addElement(kvp);
            results.put(word, pages);
          }
        }
      }
    }

    return results;
  }

  private Hashtable getHtmlWordList(String absoluteFileName)
  {
    Hashtable hmWords = new Hashtable();

    try
    {
      String html = FileHelper.readFile(absoluteFileName).toLowerCase();
      int start = html.indexOf(startText);
      int end = html.indexOf(endText);
      if (start == -1 || end == -1 || start >= end)
      {
        return hmWords;
      }

      // Just read between the start text and the end text
      while (html.charAt(start) != '>' && start <= html.length())
      {
        start++ ;
      }
      if (start >= html.length())
      {
        return hmWords;
      }

      // Excludes both that '>' and the end text itself.
      html = html.substring(start + 1, end);
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < html.length(); i++ )
      {

        // Remove html tags
        if (html.charAt(i) == '<')
        {
          // Leaves i on the tag's '>', which is not a letter, so the tag also ends a word:
          // "foo<b>bar" yields "foo" and "bar".
          while (i < html.length() && html.charAt(i) != '>')
          {
            i++ ;
          }
          if (i >= html.length())
          {
            break;
          }
        }

        char c = html.charAt(i);

        if (Character.isLetterOrDigit(c) || c == '\'')
        {
          sb.append(c);
        }
        else
        {
          // A word is counted when a separator follows it. A word still in sb when the loop ends
          // is counted after the loop.
          countWord(hmWords, sb);
          sb.setLength(0);
        }
      }
      // Counts a word that runs up to the end of the scanned text, since no separator follows it.
      countWord(hmWords, sb);
    }
    catch (Exception e)
    {
      // A read or parse failure keeps the words counted so far.
      e.printStackTrace();
    }

    return hmWords;
  }

  /**
   * Adds one to the count of the word held in sb; an empty sb counts nothing.
   */
  private void countWord(Hashtable hmWords, StringBuffer sb)
  {
    if (sb.length() > 0)
    {
      String word = sb.toString();
      Integer count = new Integer(1);
      if (hmWords.get(word) != null)
      {
        Integer res = (Integer) hmWords.get(word);
        count = new Integer(res.intValue() + 1);
      }

      hmWords.put(word, count);
    }
  }

  public String getHtmlAbstract(String htmlFileName, int len)
  {
    StringBuffer sb = new StringBuffer();
    try
    {
      String html = FileHelper.readFile(htmlSourceFolderName + "/" + htmlFileName).toLowerCase();
      int start = html.indexOf(startText);
      int end = html.indexOf(endText);
      if (start == -1 || end == -1 || start >= end)
      {
        return "";
      }

      while (html.charAt(start) != '>' && start <= html.length())
      {
        start++ ;
      }
      if (start >= html.length())
      {
        return "";
      }

      // Re-reads the page without lower-casing so the abstract keeps its original case, reusing
      // the offsets found in the lower-cased copy.
      html = FileHelper.readFile(htmlSourceFolderName + "/" + htmlFileName);
      html = html.substring(start + 1, end);
      sb = new StringBuffer();
      for (int i = 0; i < html.length(); i++ )
      {

        // Remove html tags
        if (html.charAt(i) == '<')
        {
          while (i < html.length() && html.charAt(i) != '>')
          {
            i++ ;
          }
          if (i >= html.length())
          {
            break;
          }

          // Each stripped tag becomes one space so words on either side of it stay apart, and the
          // check below drops the tag's closing '>'.
          sb.append(' ');
        }

        char c = html.charAt(i);
        if (c != '>')
        {
          sb.append(c);
        }

        // With len 200 the loop stops once 200 characters are collected, and adding "..." gives a
        // 203-character abstract.
        if (sb.length() >= len)
        {
          sb.append("...");
          break;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return sb.toString();
  }

  public String getEndText()
  {
    return endText;
  }

  public void setEndText(String endText)
  {
    this.endText = endText;
  }

  public String getStartText()
  {
    return startText;
  }

  public void setStartText(String startText)
  {
    this.startText = startText;
  }
}
