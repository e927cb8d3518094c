/*
 * Types a chosen block of text into a target field one character per process call, scrolling so
 * only a few lines stay visible, and signals its progress through show, ready and hide states.
 * While idle, the first true trigger in source selects its paired text and raises show. A later
 * true ready clears show and starts typing from the top. When every line is typed, hide is raised
 * for one call and the plugin goes idle again.
 */
package org.belnofen.stone.soup.grfxML.plugin.text;

import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.DataStore;
import org.belnofen.stone.soup.grfxML.DataString;
import org.belnofen.stone.soup.grfxML.DataText;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

public class Teletype extends SimplePlugin
{
  public static final int ARG_SOURCE = 0;
  public static final int ARG_SHOW = 1;
  public static final int ARG_READY = 2;
  public static final int ARG_HIDE = 3;
  public static final int ARG_TARGET = 4;

  /**
   * Alternating entries: a DataState trigger at each even index and the DataText it selects at the
   * next odd index.
   */
  DataStore source;

  DataState show = new DataState();

  DataState ready = new DataState();

  DataState hide = new DataState();

  DataText target = new DataText();

  DataText sourceText = new DataText();

  boolean typeing = false;

  boolean finishedTypeing = false;

  int maxLines = 2;

  int lineNo = 0;

  /**
   * Number of lines scrolled off the top; lineNo minus offset is the current line's index in
   * target.
   */
  int offset = 0;

  int charNo = 0;

  public Teletype(GrfxMLEngine engine)
  {
    super(engine);
    source = new DataStore(engine);
  }

  public void initialize() {}

  public void process()
  {
    try {
      // source holds pairs of trigger state and text
      if (!typeing)
      {
        // The trigger is not cleared here, so while it stays true every idle call reselects its
        // text and empties target again.
        for (int i = 0; i < source.size(); i += 2) {
          if (((DataState)source.get(i)).getValue()) {
            show.setValue(true, this);
            sourceText = ((DataText)source.get(i + 1));
            target.setEmpty();
            break;
          }
        }
      }
      // hide stays true for a single call, because it is cleared at the start of the next one.
      hide.setValue(false, this);
      // ready is not cleared here, so while it stays true each call restarts from the first
      // character. Typing only advances once ready goes false.
      if (ready.getValue()) {
        show.setValue(false, this);
        lineNo = (this.charNo = this.offset = 0);
        target.setEmpty();
        typeing = true;
        finishedTypeing = false;
      }
      if (typeing) {
        // Opens one new empty line in target for each source line. This happens on the call that
        // types its first character or, for an empty line, moves past it.
        if (charNo == 0 && lineNo < sourceText.size()) {
          target.add(new DataString(), this);
        }

        if (lineNo >= sourceText.size()) {
          finishedTypeing = true;
        }
        else {
          String source = sourceText.get(lineNo).getValue();
          // Finishing a line takes a call of its own in which no character is typed.
          if (charNo >= source.length()) {
            if (lineNo >= maxLines) {
              target.remove(0, this);
              offset += 1;
            }
            lineNo += 1;
            charNo = 0;
          } else {
            target.get(lineNo - offset).append(source.charAt(charNo));
            charNo += 1;
          }
        }
      }
      // Going idle here lets the next call look for a trigger again.
      if (finishedTypeing) {
        finishedTypeing = false;
        typeing = false;
        hide.setValue(true, this);
      }
    }
    catch (LockException e) {}
  }

  public void register(DataLinker linker) {
    source = grfxMLCaster.cast(source, getArg(source, 0, linker));
    show = grfxMLCaster.cast(show, getArg(show, 1, linker));
    ready = grfxMLCaster.cast(ready, getArg(ready, 2, linker));
    hide = grfxMLCaster.cast(hide, getArg(hide, 3, linker));
    target = grfxMLCaster.cast(target, getArg(target, 4, linker));
  }

  public void replace(Field source, Field target) {
    this.source = grfxMLCaster.replace(this.source, source, target);
    show = grfxMLCaster.replace(show, source, target);
    ready = grfxMLCaster.replace(ready, source, target);
    hide = grfxMLCaster.replace(hide, source, target);
    this.target = grfxMLCaster.replace(this.target, source, target);
  }

  public void stop() {}
}
