/*
 * Keeps a text field within a character width and a line count on each process call. Overlong
 * lines are cut at the width and the excess is moved to the front of the following line; lines
 * beyond the count are then removed from the end. A width or count of zero or less switches that
 * limit off.
 */
package org.belnofen.stone.soup.grfxML.plugin.text;

import org.belnofen.stone.soup.grfxML.DataPlugin;
import org.belnofen.stone.soup.grfxML.DataSize;
import org.belnofen.stone.soup.grfxML.DataString;
import org.belnofen.stone.soup.grfxML.DataText;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.CompareException;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

public class TextConstraint extends SimplePlugin
{
  /**
   * Argument positions for width, line count and text; register uses the same indices as literals.
   */
  private static final int ARG_WIDTH = 0;
  private static final int ARG_LINES = 1;
  private static final int ARG_TEXT = 2;

  DataSize width = new DataSize();

  DataSize height = new DataSize();

  DataText text = new DataText();

  public TextConstraint(GrfxMLEngine engine) {
    super(engine);
  }

  public int compare(Field field) throws CompareException
  {
    return 0;
  }

  public DataPlugin getClone() {
    return null;
  }

  public DataPlugin getClone(String role) {
    return null;
  }

  public String getValue(String role) {
    return null;
  }

  public void initialize() {}

  public void process() {
    try {
      if (width.getValue() > 0) {
        // text.size() is read on each pass, so a line created or lengthened by a wrap is wrapped
        // in turn. With width 5, abcdefghijkl becomes abcde and fghijkl, and then fghij and kl.
        for (int i = 0; i < text.size(); i++) {
          String oldValue = text.get(i).getValue();
          // wrap the overflow onto the start of the next line
          if (oldValue.length() > width.getValue()) {
            text.get(i).setValue(oldValue.substring(0, width.getValue()), this);
            // A new line is appended only when the overflowing line is the last one.
            if (text.size() < i + 2)
              text.add(new DataString(), this);
            text.get(i + 1).setValue(oldValue.substring(width.getValue()) + text.get(i + 1).getValue(), this);
          }
        }
      }
      // Lines cut off here are discarded, including any text wrapped into them.
      if (height.getValue() > 0) {
        while (text.size() > height.getValue()) {
          text.remove(text.size() - 1, this);
        }
      }
    }
    catch (LockException e) {}
  }

  public void register(DataLinker linker)
  {
    width = grfxMLCaster.cast(width, getArg(width, 0, linker));
    height = grfxMLCaster.cast(height, getArg(height, 1, linker));
    text = grfxMLCaster.cast(text, getArg(text, 2, linker));
  }

  public void replace(Field source, Field target) {
    width = grfxMLCaster.replace(width, source, target);
    height = grfxMLCaster.replace(height, source, target);
    this.text = grfxMLCaster.replace(text, source, target);
  }

  public void stop() {}
}
