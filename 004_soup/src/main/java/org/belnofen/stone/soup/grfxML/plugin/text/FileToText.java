/*
 * Reads a text resource line by line into a text field when the load state is set, then clears
 * load so each request is read once. The location string is opened through Browser.getInputStream.
 * load is reset to false whether the stream fails to open, fails partway through, or is read to
 * the end.
 */
package org.belnofen.stone.soup.grfxML.plugin.text;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.belnofen.stone.soup.browser.Browser;
import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.DataString;
import org.belnofen.stone.soup.grfxML.DataText;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

public class FileToText extends SimplePlugin
{
  DataString file = new DataString();

  DataText target = new DataText();

  DataState load = new DataState();

  public FileToText(GrfxMLEngine engine)
  {
    super(engine);
  }

  public void initialize() {}

  public void process()
  {
    try
    {
      // load works as a one-shot trigger, and process does nothing while it is false.
      if (load.getValue()) {
        String location = file.getValue();
        BufferedReader bufferedReader = null;
        try {
          // If the stream cannot be opened, target is left as it was and the request is dropped.
          bufferedReader = new BufferedReader(new InputStreamReader(Browser.getInputStream(location)));
        } catch (Exception e) {
          e.printStackTrace();
          load.setValue(false, this);
          return;
        }
        // Clearing only after a successful open means a failed open never wipes earlier text.
        target.setEmpty();
        try {
          String line = bufferedReader.readLine();
          while (line != null) {
            // Each line becomes one DataString entry without its line terminator, which
            // BufferedReader.readLine strips.
            target.add(new DataString(line), this);
            line = bufferedReader.readLine();
          }
        } catch (Exception e) {
          // On a read error the lines already added stay in target, so it can hold part of the
          // file.
          e.printStackTrace();
          try {
            bufferedReader.close();
          }
          catch (Exception ce) {}
          load.setValue(false, this);
          return;
        }
        try {
          bufferedReader.close();
        }
        catch (Exception e) {}
        load.setValue(false, this);
      }
    }
    catch (LockException e) {}
  }

  /**
   * Positions are file at 0, load at 1 and target at 2.
   */
  public void register(DataLinker linker) {
    file = grfxMLCaster.cast(file, getArg(file, 0, linker));
    load = grfxMLCaster.cast(load, getArg(load, 1, linker));
    target = grfxMLCaster.cast(target, getArg(target, 2, linker));
  }

  public void replace(Field source, Field target) {
    file = grfxMLCaster.replace(file, source, target);
    load = grfxMLCaster.replace(load, source, target);
    this.target = grfxMLCaster.replace(this.target, source, target);
  }

  public void stop() {}
}
