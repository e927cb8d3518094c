/*
 * Fills a set of linked display fields with engine load figures and memory use each time process
 * runs while the on state is set. The five profile counters for nodes, translations, behaviours,
 * actions and geometry share one scale: their largest value picks a power-of-two divisor so each
 * bar stays at or below 100, and that divisor is published as a unit string. Each counter also
 * gets a text label with its raw value. The memory bar and label show free heap as a percentage of
 * total heap. register binds the fields to the plugin's arguments by position, and replace swaps
 * any of them that grfxMLCaster.replace matches.
 */
package org.belnofen.stone.soup.grfxML.plugin.system;

import org.belnofen.stone.soup.grfxML.DataPoint;
import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.DataString;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;

public class SystemMonitor extends SimplePlugin
{
  DataState on = new DataState();

  DataString memoryUnit = new DataString();

  DataString loadUnit = new DataString();

  DataPoint memoryBar = new DataPoint();

  DataPoint behaviourBar = new DataPoint();

  DataPoint actionBar = new DataPoint();

  DataPoint translationBar = new DataPoint();

  DataPoint nodeBar = new DataPoint();

  DataPoint geometryBar = new DataPoint();

  DataString memoryLabel = new DataString();

  DataString behaviourLabel = new DataString();

  DataString actionLabel = new DataString();

  DataString translationLabel = new DataString();

  DataString nodeLabel = new DataString();

  DataString geometryLabel = new DataString();

  public SystemMonitor(GrfxMLEngine engine)
  {
    super(engine);
  }

  public void initialize() {}

  public void process() {
    // A LockException from any setter ends the update for this call, so the fields after it keep
    // their old values until the next call.
    try {
      // When off, nothing is written and every bar and label keeps its last value.
      if (!on.getValue()) {
        return;
      }
      // Starting at 1 rather than 0 keeps the divisor at 1 when every counter is 1 or less, so
      // small loads are drawn at their raw size.
      long max = 1L;
      if (getEngine().getAPI().getProfile().getNODE_LOAD().getValue() > max) {
        max = getEngine().getAPI().getProfile().getNODE_LOAD().getValue();
      }
      if (getEngine().getAPI().getProfile().getTRANSLATION_LOAD().getValue() > max) {
        max = getEngine().getAPI().getProfile().getTRANSLATION_LOAD().getValue();
      }
      if (getEngine().getAPI().getProfile().getBEHAVIOUR_LOAD().getValue() > max) {
        max = getEngine().getAPI().getProfile().getBEHAVIOUR_LOAD().getValue();
      }
      if (getEngine().getAPI().getProfile().getACTION_LOAD().getValue() > max) {
        max = getEngine().getAPI().getProfile().getACTION_LOAD().getValue();
      }
      if (getEngine().getAPI().getProfile().getGEOMETRY_LOAD().getValue() > max) {
        max = getEngine().getAPI().getProfile().getGEOMETRY_LOAD().getValue();
      }
      // scale the bars so the largest load stays within 100
      int divisor = 1;
      // Doubles until the largest load fits. For a largest load of 350, 350/1 and 350/2 both
      // exceed 100 but 350/4 gives 87, so the divisor is 4 and the unit reads x4.
      while (max / divisor > 100L) {
        divisor *= 2;
      }
      String unit = "x" + divisor;
      loadUnit.setValue(unit, this);
      // All five bars share the one divisor, so their lengths stay comparable with one another
      // even though each is scaled down.
      nodeBar.setValueX(getEngine().getAPI().getProfile().getNODE_LOAD().getValue() / divisor, this);
      translationBar.setValueX(getEngine().getAPI().getProfile().getTRANSLATION_LOAD().getValue() / divisor, this);
      behaviourBar.setValueX(getEngine().getAPI().getProfile().getBEHAVIOUR_LOAD().getValue() / divisor, this);
      actionBar.setValueX(getEngine().getAPI().getProfile().getACTION_LOAD().getValue() / divisor, this);
      geometryBar.setValueX(getEngine().getAPI().getProfile().getGEOMETRY_LOAD().getValue() / divisor, this);

      // Labels carry the unscaled counts, so the true figure is shown even where the bar only
      // approximates it.
      nodeLabel.setValue("Nodes processed: " + getEngine().getAPI().getProfile().getNODE_LOAD().getValue(), this);
      translationLabel.setValue("Translations Performed " + getEngine().getAPI().getProfile().getTRANSLATION_LOAD().getValue(), this);
      behaviourLabel.setValue("Behaviours processed: " + getEngine().getAPI().getProfile().getBEHAVIOUR_LOAD().getValue(), this);
      actionLabel.setValue("Actions processed: " + getEngine().getAPI().getProfile().getACTION_LOAD().getValue(), this);
      geometryLabel.setValue("Geometrys rendered: " + getEngine().getAPI().getProfile().getGEOMETRY_LOAD().getValue(), this);

      memoryUnit.setValue("%", this);
      // Multiplies by 100 before dividing so the integer division keeps whole percent: 30 MB free
      // of 120 MB total gives 25. The label reads the value back from the bar, so both show the
      // same number.
      memoryBar.setValueX((int)(100L * Runtime.getRuntime().freeMemory() / Runtime.getRuntime().totalMemory()), this);
      memoryLabel.setValue("Memory left: " + memoryBar.getValueX() + " %", this);
    }
    catch (LockException e) {}
  }

  /**
   * Each field is replaced by the cast of the argument at a fixed position, from 0 for on to 14
   * for the geometry label. This order differs from the declaration order, so arguments must be
   * supplied in this index order.
   */
  public void register(DataLinker linker) {
    on = grfxMLCaster.cast(on, getArg(on, 0, linker));
    memoryUnit = grfxMLCaster.cast(memoryUnit, getArg(memoryUnit, 1, linker));
    loadUnit = grfxMLCaster.cast(loadUnit, getArg(loadUnit, 2, linker));
    memoryBar = grfxMLCaster.cast(memoryBar, getArg(memoryBar, 3, linker));
    nodeBar = grfxMLCaster.cast(nodeBar, getArg(nodeBar, 4, linker));
    translationBar = grfxMLCaster.cast(translationBar, getArg(translationBar, 5, linker));
    behaviourBar = grfxMLCaster.cast(behaviourBar, getArg(behaviourBar, 6, linker));
    actionBar = grfxMLCaster.cast(actionBar, getArg(actionBar, 7, linker));
    geometryBar = grfxMLCaster.cast(geometryBar, getArg(geometryBar, 8, linker));
    memoryLabel = grfxMLCaster.cast(memoryLabel, getArg(memoryLabel, 9, linker));
    nodeLabel = grfxMLCaster.cast(nodeLabel, getArg(nodeLabel, 10, linker));
    translationLabel = grfxMLCaster.cast(translationLabel, getArg(translationLabel, 11, linker));
    behaviourLabel = grfxMLCaster.cast(behaviourLabel, getArg(behaviourLabel, 12, linker));
    actionLabel = grfxMLCaster.cast(actionLabel, getArg(actionLabel, 13, linker));
    geometryLabel = grfxMLCaster.cast(geometryLabel, getArg(geometryLabel, 14, linker));
  }

  /**
   * Passes every field through grfxMLCaster.replace with the same source and target; it lists the
   * same fifteen fields as register, so all bound fields take part.
   */
  public void replace(Field source, Field target) {
    on = grfxMLCaster.replace(on, source, target);
    memoryUnit = grfxMLCaster.replace(memoryUnit, source, target);
    loadUnit = grfxMLCaster.replace(loadUnit, source, target);
    memoryBar = grfxMLCaster.replace(memoryBar, source, target);
    nodeBar = grfxMLCaster.replace(nodeBar, source, target);
    translationBar = grfxMLCaster.replace(translationBar, source, target);
    behaviourBar = grfxMLCaster.replace(behaviourBar, source, target);
    actionBar = grfxMLCaster.replace(actionBar, source, target);
    geometryBar = grfxMLCaster.replace(geometryBar, source, target);
    memoryLabel = grfxMLCaster.replace(memoryLabel, source, target);
    nodeLabel = grfxMLCaster.replace(nodeLabel, source, target);
    translationLabel = grfxMLCaster.replace(translationLabel, source, target);
    behaviourLabel = grfxMLCaster.replace(behaviourLabel, source, target);
    actionLabel = grfxMLCaster.replace(actionLabel, source, target);
    geometryLabel = grfxMLCaster.replace(geometryLabel, source, target);
  }

  public void stop() {}
}
