/*
 * Splits the text of a source field into lines that fit a pixel width and height, and spreads
 * those lines over a row of text areas, one page per area. process lays the text out again after
 * the source changes, and keeps that request pending until paginate gets past its font checks. If
 * the first area has no text geometry or font yet, the layout is therefore retried on a later
 * call. paginate joins the source lines, breaks them into words, and fills each area line by line
 * until its height is used, then moves to the next area. Words left over when the areas run out
 * are dropped.
 */
package org.belnofen.stone.soup.grfxML.plugin.text;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

import org.belnofen.stone.soup.grfxML.DataPoint;
import org.belnofen.stone.soup.grfxML.DataString;
import org.belnofen.stone.soup.grfxML.DataText;
import org.belnofen.stone.soup.grfxML.DataTextArea;
import org.belnofen.stone.soup.grfxML.GeometryText;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

public class Paginator extends SimplePlugin
{
  public static final int ARG_SOURCE = 0;
  public static final int ARG_BOUNDS = 1;
  public static final int ARG_TARGET = 2;

  DataText source = new DataText();

  DataPoint bounds = new DataPoint();

  /**
   * One area for each argument after the first two; register sets the length.
   */
  DataTextArea[] target;

  /**
   * Makes a nested process call return at once while a layout is under way.
   */
  private boolean processing = false;

  /**
   * Set by a source change and cleared only once paginate passes its font checks, so a change seen
   * before fonts exist is not lost.
   */
  private boolean waitingProcessing = false;

  public Paginator(GrfxMLEngine engine)
  {
    super(engine);
  }

  public void initialize() {}

  public void process() {
    if (processing) {
      return;
    }
    processing = true;
    if (source.hasChanged()) {
      waitingProcessing = true;
    }
    try {
      if (waitingProcessing) {
        paginate();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    processing = false;
  }

  public void register(DataLinker linker) {
    source = grfxMLCaster.cast(source, getArg(source, 0, linker));
    bounds = grfxMLCaster.cast(bounds, getArg(bounds, 1, linker));
    // Every argument from position 2 on is a text area, so their count is the argument count less
    // the source and the bounds.
    int size = getData().size() - 2;
    target = new DataTextArea[size];
    for (int i = 0; i < size; i++) {
      target[i] = new DataTextArea();
      target[i] = grfxMLCaster.cast(target[i], getArg(target[i], i + 2, linker));
    }
  }

  public void replace(Field source, Field target) {
    this.source = grfxMLCaster.replace(this.source, source, target);
    bounds = grfxMLCaster.replace(bounds, source, target);
    int size = getData().size() - 2;
    for (int i = 0; i < size; i++) {
      this.target[i] = grfxMLCaster.replace(this.target[i], source, target);
    }
  }

  public void stop() {}

  private void paginate() throws LockException {
    int partCounter = 0;
    DataTextArea part = target[partCounter];
    if (((GeometryText)part.getGeometry(getEngine())) == null) {
      return;
    }
    // Widths on every page are measured with the first area's metrics and graphics.
    FontMetrics fm = ((GeometryText)part.getGeometry(getEngine())).getFontMetrics();
    Graphics g = ((GeometryText)part.getGeometry(getEngine())).getGraphicsContext();
    if ((fm == null) || (g == null)) {
      return;
    }
    StringBuffer sourceText = new StringBuffer();
    for (int i = 0; i < source.size(); i++) {
      sourceText.append(source.get(i).getValue());
    }
    String[] words = parseWords(sourceText.toString());
    int newLength = 0;
    // drop blanks and tabs, keep carriage returns as paragraph marks, end each word with a space
    for (int i = 0; i < words.length; i++) {
      // StringTokenizer never yields empty tokens, so charAt(0) has a character to read, and
      // parseWords has already turned line feeds into spaces. After this pass every kept word ends
      // in a space, so a one-character entry can only be a carriage return, and the loops below
      // rely on that length test. For example, ab, CR, space, cd becomes "ab ", CR, "cd ".
      switch (words[i].charAt(0))
      {
      case '\t':
      case '\n':
      case ' ':
        break;
      case '\r':
        words[(newLength++)] = words[i];
        break;
      default:
        words[(newLength++)] = (words[i] + ' ');
        break;
      }
    }

    String[] newWords = new String[newLength];
    // words was compacted in place, so only its first newLength entries are copied.
    System.arraycopy(words, 0, newWords, 0, newLength);

    int byteCounter = 0;
    int lineBreaker = 0;
    StringBuffer parragraph = new StringBuffer();
    int widthCounter = 0;
    // Only the first area is cleared here. Later areas are cleared as the layout reaches them, and
    // areas it never reaches keep their old text.
    part.getText().setEmpty();
    waitingProcessing = false;
    while (byteCounter < newWords.length)
    {
      // A line is placed only while its whole height still fits under the bound's y value.
      while ((byteCounter < newWords.length) && (lineBreaker + fm.getHeight() < bounds.getValueY())) {
        // fill the line with words while they fit the width
        while ((byteCounter < newWords.length) && (newWords[byteCounter].length() > 1) && (widthCounter + fm.getStringBounds(newWords[byteCounter], g).getWidth() < bounds.getValueX()))
        {
          parragraph.append(newWords[byteCounter]);
          widthCounter = (int)(widthCounter + fm.getStringBounds(newWords[byteCounter], g).getWidth());
          byteCounter++;
        }
        // A carriage return ends the current line. Together with the add below, which always runs,
        // it leaves an empty line after each paragraph.
        if ((byteCounter < newWords.length) && (newWords[byteCounter].length() == 1))
        {
          part.getText().add(new DataString(parragraph.toString()), this);
          lineBreaker += fm.getHeight();
          parragraph = new StringBuffer();
          widthCounter = 0;
          byteCounter++;
        }
        else if ((byteCounter < newWords.length) && (widthCounter == 0) && (fm.getStringBounds(newWords[byteCounter], g).getWidth() > bounds.getValueX()))
        {
          // A word wider than a whole line starts a line and gets that line to itself.
          parragraph.append(newWords[byteCounter]);
          byteCounter++;
        }
        // Ends the line whether it stopped on width, on a paragraph mark or on an oversized word.
        part.getText().add(new DataString(parragraph.toString()), this);
        parragraph = new StringBuffer();
        widthCounter = 0;
        lineBreaker += fm.getHeight();
      }

      // move on to the next text area
      partCounter++;
      // When no area is left, the remaining words are not placed anywhere.
      if (partCounter >= target.length) {
        break;
      }
      part = target[partCounter];
      part.getText().setEmpty();
      lineBreaker = 0;
    }
  }

  /**
   * Line feeds become spaces, so only carriage returns mark paragraphs. The delimiters are
   * returned as tokens so those marks survive: a, space, b, CR, c yields a, a space, b, the CR and
   * c.
   */
  private String[] parseWords(String original) {
    String s = original.replace('\n', ' ');

    StringTokenizer tokenizer = new StringTokenizer(s, "\r\t ", true);

    String[] sourceWords = new String[tokenizer.countTokens()];
    int counter = 0;
    while (tokenizer.hasMoreTokens()) {
      sourceWords[(counter++)] = tokenizer.nextToken();
    }
    return sourceWords;
  }
}
