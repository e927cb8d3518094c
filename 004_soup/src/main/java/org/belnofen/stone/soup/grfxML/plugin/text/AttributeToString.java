/*
 * Copies one attribute of a field looked up by name into a string target, formatted through a
 * template. initialize resolves the field once from whatever sourceName holds at that moment, so
 * register has to bind sourceName before initialize runs, and initialize has to run before process
 * reads the field.
 */
package org.belnofen.stone.soup.grfxML.plugin.text;

import org.belnofen.stone.soup.grfxML.DataString;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.stringhelper.StringGenerator;

public class AttributeToString extends SimplePlugin
{
  /**
   * Argument positions used by register: source name, attribute name, target and template.
   */
  public static final int ARG_SOURCE_NAME = 0;
  public static final int ARG_SOURCE_ATTRIBUTE = 1;
  public static final int ARG_TARGET = 2;
  public static final int ARG_TEMPLATE = 3;

  private DataString sourceName = new DataString();

  private DataString sourceAttribute = new DataString();

  private DataString target = new DataString();

  private DataString template = new DataString();
  private Field field;

  public AttributeToString(GrfxMLEngine engine)
  {
    super(engine);
  }

  public void initialize() {
    // The lookup happens only here, so a later change to sourceName does not switch fields until
    // initialize runs again.
    field = getEngine().getAPI().getField(sourceName.getValue());
  }

  public void process() {
    try {
      String value = field.getValue(sourceAttribute.getValue());
      // The attribute value goes to StringGenerator as the only element of the argument array,
      // together with the template.
      value = StringGenerator.generateStringWithMask(template.getValue(), new Object[] { value });
      target.setValue(value, this);
    }
    catch (LockException e) {}
  }

  public void register(DataLinker linker) {
    sourceName = grfxMLCaster.cast(sourceName, getArg(sourceName, 0, linker));
    sourceAttribute = grfxMLCaster.cast(sourceAttribute, getArg(sourceAttribute, 1, linker));
    target = grfxMLCaster.cast(target, getArg(target, 2, linker));
    template = grfxMLCaster.cast(template, getArg(template, 3, linker));
  }

  public void replace(Field source, Field target) {
    this.sourceName = grfxMLCaster.replace(this.sourceName, source, target);
    this.sourceAttribute = grfxMLCaster.replace(this.sourceAttribute, source, target);
    this.target = grfxMLCaster.replace(this.target, source, target);
    this.template = grfxMLCaster.replace(this.template, source, target);
  }

  public void stop() {}
}
