/*
 * Wraps a print-stream console so it can hand back a picture of itself. getSnapshot raises
 * waitingForSnapshot and paints into a scratch image. With the flag raised, paint sends drawing
 * through prePaint into renderedImage, then postPaint copies that image onto the held graphics and
 * lowers the flag. The three snapshot fields are shared by these methods, so prePaint must run
 * before postPaint within one paint pass.
 */
package org.belnofen.stone.soup.xapp.swing.components;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import org.belnofen.stone.soup.grfx.ScreenCapture;
import org.belnofen.stone.soup.swing.JPrintStreamConsole;
import org.belnofen.stone.soup.xapp.components.XappConsole;

public class XappSwingConsole extends JPrintStreamConsole implements XappConsole, ScreenCapture {

  private String alias;

  public String getAlias() {
    return alias;
  }

  public void setAlias(String aliasName) {
    alias = aliasName;
  }

  public void setTip(String toolTip) {
    setToolTipText(toolTip);
  }

  public void addActionListener(ActionListener actionListener) {
  }

  /**
   * When no snapshot is pending this is a plain paint; otherwise super.paint draws into the
   * off-screen image that prePaint returns.
   */
  public void paint(Graphics grfx) {
    if (!waitingForSnapshot) {
      super.paint(grfx);
    }
    else {
      Graphics original = grfx;
      grfx = prePaint(grfx, getWidth(), getHeight());
      super.paint(grfx);
      postPaint(this);
      // Only the graphics that prePaint made is disposed; the caller's graphics stays open for the
      // caller.
      if (grfx != original) {
        grfx.dispose();
      }
    }
  }

  // ScreenCapture
  private boolean waitingForSnapshot = false;
  /**
   * Graphics that paint was given, kept by prePaint so postPaint can copy the finished image onto
   * it.
   */
  private Graphics heldGraphics;
  private BufferedImage renderedImage;

  public Graphics prePaint(Graphics grfx, int width, int height) {
    if (waitingForSnapshot) {
      heldGraphics = grfx;
      // The image is created for each snapshot, at the size being painted.
      if (renderedImage == null) {
        renderedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      }
      grfx = renderedImage.getGraphics();
    }
    return grfx;
  }

  public void postPaint(ImageObserver observer) {
    // Lowering the flag here is what ends the polling loop in getSnapshot.
    if (waitingForSnapshot && renderedImage != null) {
      heldGraphics.drawImage(renderedImage, 0, 0, observer);
      waitingForSnapshot = false;
    }
  }

  /**
   * Returns null when the component has zero width or height.
   */
  public Image getSnapshot() {
    waitingForSnapshot = true;
    int count = 0;
    int w = getWidth();
    int h = getHeight();
    if (w > 0 && h > 0) {
      BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB_PRE);
      // Clearing the old image makes prePaint build a new one at the current width and height.
      renderedImage = null;
      Graphics imageGraphics = image.getGraphics();
      // This call usually finishes the snapshot at once, because paint runs prePaint and postPaint
      // on this thread.
      paint(imageGraphics);
      imageGraphics.dispose();

      // Polls up to 100 times at 100 ms, about 10 seconds at most, in case the flag is still
      // raised after the paint call.
      while (waitingForSnapshot && count < 100) {
        try {
          // wait for repaint
          Thread.sleep(100);
        }
        catch (Exception ex) {
          // do not care
        }
        count++;
      }
      return renderedImage;
    }
    return null;
  }

}
