/*
 * Renders a block of multi-line text for the grfxML engine, taking colour, font, position,
 * rotation, visibility and the lines themselves from shared data fields. Construction and each
 * draw call process, which copies those fields into cached colours, a Font, an absolute position
 * and a String array, rebuilding only what changed unless a full refresh is asked for. draw then
 * paints the text either directly with rotation when antialiasing is on, or through a cached
 * offscreen image otherwise, and measures width and height as it paints. Because the size is known
 * only after painting, recalc runs afterwards and writes corner, end-of-text and bounds values
 * back to fields. When the text is editable and focused, process also consumes the engine's key
 * buffer.
 */
package org.belnofen.stone.soup.grfxML;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import org.belnofen.stone.soup.grfx.ImageFactory;
import org.belnofen.stone.soup.mjdb.data.field.BoolField;
import org.belnofen.stone.soup.mjdb.data.field.FloatField;
import org.belnofen.stone.soup.mjdb.data.field.IntField;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.Point2DField;
import org.belnofen.stone.soup.xml.XmlElement;

public class GeometryText extends Geometry
{
   /**
    * Clip area for drawing: its minimum X and Y give the corner, and its X and Y values are passed
    * to setClip as width and height and written to the Clip element in toXML.
    */
   DataPoint
             windowField;

   /**
    * Receives the absolute box of the drawn text from recalc.
    */
   DataPoint
             boundsField;

   DataColor
             colorField;

   /**
    * Text colour resolved from colorField by process; drawFast also compares it with black to
    * choose the background colour of its image.
    */
   Color
      color;

   BoolField
             visibleField;

   FloatField
             transparencyField;

   boolean
             transparent;

   BoolField
             borderField;

   DataColor
             borderColorField;
   Color
      borderColor;

   BoolField
             filledField;

   DataColor
             fillColorField;
   Color
      fillColor;

   Point2DField
             positionField;

   Point2DField
             offsetField;

   /**
    * positionField plus offsetField, recomputed by process; painting, hit testing and the cursor
    * are all placed relative to this point.
    */
   int
             positionX;

   int
             positionY;

   IntField
             rotationField;

   DataText
             textField;

   /**
    * Snapshot of the text lines, rebuilt by process when the text, position or offset field
    * reports a change; it stays null until then, and each drawing routine returns early while it
    * is null.
    */
   String
             text[];

   DataSize
             lineHeightField;

   /**
    * Font height taken from the current Graphics on every draw and copied into lineHeightField.
    */
   int
             lineHeight;

   DataFont
             fontField;

   Font
             font;

   /**
    * Assigned only in draw, so getFontMetrics returns null before the first draw.
    */
   FontMetrics
             fontMetrics;

   /**
    * Last Graphics passed to draw, handed out by getGraphicsContext.
    */
   Graphics
	         graphics;
   
   int
             fontSize;

   BoolField
             editableField;

   BoolField
             focusField;

   /**
    * Measured during the last paint as the widest line plus twice textMargin; height is the line
    * count times lineHeight. contains, recalc and toXML read these.
    */
   int
             width;

   int
             height;

   /**
    * Width of the last line plus twice textMargin; it places the cursor and the end-of-text point.
    */
   int
             lastWidth;

   /**
    * Font descent, reused as horizontal padding on each side of the text.
    */
   int
             textMargin;

   /**
    * Font ascent, added to each line's top so drawString receives the baseline.
    */
   int
             textHeight;

   /**
    * Offscreen copy of the text for the fast path; process nulls it when the lines, position or
    * offset change, so drawFast rebuilds it.
    */
   Image
             renderedImg;

   /**
    * Counts draw calls while editable, to blink the cursor.
    */
   int
             flashCount = 0;

   Point2DField
             endOfTextField;

   Point2DField
             topRightField;

   Point2DField
             bottomLeftField;

   Point2DField
             bottomRightField;

   /**
    * Set by process when sizes may have changed; draw then calls recalc after painting, once the
    * new width and height are known.
    */
   boolean
             recalc = false;

   /**
    * Stores every field before calling process(true), because process reads them all. The argument
    * sizeField becomes bottomRightField, renderSizeField becomes bottomLeftField,
    * rendrendOffsetField becomes topRightField and renderStart becomes endOfTextField.
    */
   public GeometryText(GrfxMLEngine engine,
                       DataPoint wField,
                       DataPoint bField,
                       BoolField vField,
                       FloatField tField,
                       DataColor cField,
                       BoolField fillField,
                       DataColor flColorField,
                       BoolField borderField,
                       DataColor borderColorField,
                       Point2DField posField,
                       IntField rField,
                       Point2DField offsetField,
                       DataText txField,
                       DataFont fontField,
                       BoolField editField,
                       BoolField fcField,
                       Point2DField sizeField,
                       Point2DField renderSizeField,
                       Point2DField rendrendOffsetField,
                       Point2DField renderStart,
                       DataSize linHeightField)
   {
      super(engine);
      
      this.windowField = wField;
      boundsField = bField;
      visibleField = vField;
      transparencyField = tField;
      colorField = cField;
      this.filledField = fillField;
      this.fillColorField = flColorField;
      this.borderField = borderField;
      this.borderColorField = borderColorField;
      rotationField = rField;
      this.positionField = posField;
      this.offsetField = offsetField;
      this.textField = txField;
      this.fontField = fontField;
      this.bottomRightField = sizeField;
      this.bottomLeftField = renderSizeField;
      this.topRightField = rendrendOffsetField;
      this.endOfTextField = renderStart;
      lineHeightField = linHeightField;
      editableField = editField;
      focusField = fcField;
      process(true);
   }

   /**
    * Tests mouseLoc against the box from the last draw, edges included; offSet is not read. For
    * example, with position (10,20) and a size of 100 by 32, the point (110,52) is inside and
    * (111,52) is not.
    */
   public boolean contains(Point2DField offSet,
                           Point2DField mouseLoc)
   {
      int mx = mouseLoc.getValueX();
      int my = mouseLoc.getValueY();

      if(mx <= (positionX + width)
         && my <= (positionY + height)
         && mx >= positionX
         && my >= positionY)
      {
         return true;
      }

      return false;
   }

   /**
    * Paints one frame. Any exception thrown while painting is caught and printed rather than
    * passed to the caller.
    */
   public void draw(Graphics g)
   {
      try
      {
      if(!visibleField.getValue() ||
         transparencyField.getValue() == 1)
      {
         return;
      }

      // process is not called while hidden or fully transparent, so a change in either forces a
      // full refresh.
      if(visibleField.hasChanged() || transparencyField.hasChanged())
      {
         process(true);
      }
      else
      {
         process(false);
      }

      // A node whose top-left lies beyond the frame size is not painted, but process has already
      // run, so its cached state stays current.
      if(positionX > engine.BASE.SETTINGS.frameSize.getValueX() ||
         positionY > engine.BASE.SETTINGS.frameSize.getValueY())
      {
         return;
      }

      // setClip takes x, y, width and height, so the window's X and Y values act as width and
      // height here.
      g.setClip(windowField.getValueXMin(),
                windowField.getValueYMin(),
                windowField.getValueX(),
                windowField.getValueY());

      if(filledField.getValue())
      {
         g.setColor(fillColor);
         g.fillRect(positionX,
                    positionY,
                    width,
                    height);
      }

      g.setColor(color);
      g.setFont(font);
      fontMetrics = g.getFontMetrics(font);

      graphics = g;
      lineHeight = fontMetrics.getHeight();
      
      try
      {
          // A LockException here is ignored, and lineHeightField keeps its old value.
          lineHeightField.setValue(lineHeight, this);   
      }
      catch(LockException le)
      {
          
      }

      textHeight = fontMetrics.getAscent();
      textMargin = fontMetrics.getDescent();

      // The antialiasing hint picks the path: with it on, the text is drawn directly every frame
      // and can be rotated; otherwise the cached image is copied and rotation is not applied. A
      // plain Graphics always takes the fast path.
      if(g instanceof Graphics2D)
      {
         Graphics2D g2d = (Graphics2D)g;

		 if (g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING) ==
             RenderingHints.VALUE_ANTIALIAS_ON)
		 {
            drawQuality(g2d);
         }
         else
         {
            drawFast(g2d);
         }
      }
      else
      {
         drawFast(g);
      }

      // recalc runs after painting because drawQuality and drawFast are what set width, height and
      // lastWidth.
      if(recalc)
      {
         recalc();
      }

      // The border and cursor are drawn after the text so they sit on top; the border uses the
      // same box as the fill.
      if(borderField.getValue())
      {
         g.setColor(borderColor);
         g.drawRect(positionX,
                    positionY,
                    width,
                    height);
      }

      // flashCount cycles through 20 draws: after the increment, counts 9 to 20 draw the cursor
      // and a count of 20 resets to 0, so the cursor shows in 12 of every 20 frames.
      if(editableField.getValue())
      {
         ++flashCount;

         if(flashCount > 8)
         {
            drawCursor(g);
         }

         if(flashCount >= 20)
         {
            flashCount = 0;
         }
      }
      }
      catch(Exception e)
      {
              e.printStackTrace();   
      }
      
   }

   /**
    * Draws every line straight onto the Graphics2D, rotated around the top-left point, and
    * rebuilds width, height and lastWidth from zero as it goes.
    */
   private void drawQuality(Graphics2D g2d)
   {
      if(text == null)
      {
         return;
      }

      width = 0;
      height = 0;
      this.lastWidth = 0;

      g2d.setColor(color);

      g2d.setFont(font);

      if(font.getSize() < 12)
      {

      }

      // The factor turns the rotation field's degrees into radians; the matching rotate below
      // undoes it, so the border and cursor are drawn unrotated.
      g2d.rotate(0.017453277 * rotationField.getValue(),
                 positionX,
                 positionY);

      for(int s = 0;
          s < text.length;
          ++s)
      {

         // Each line's top is the running height, so line s sits s*lineHeight below positionY.
         // With an ascent of 12 and a lineHeight of 16, the third line's baseline is at
         // positionY+44.
         g2d.drawString(text[s],
                        positionX + textMargin,
                        positionY + height + textHeight);

         height += lineHeight;
         lastWidth = fontMetrics.stringWidth(text[s]);

         if(lastWidth > width)
         {
            width = lastWidth;
         }
      }

      g2d.rotate(-(0.017453277 * rotationField.getValue()),
                 positionX,
                 positionY);

      lastWidth += textMargin * 2;
      width += textMargin * 2;
   }

   public FontMetrics getFontMetrics()
   {
      return fontMetrics;
   }
   
   public Graphics getGraphicsContext()
   {
	   return graphics;
   }

   /**
    * Builds an image of the text the first time it runs, then only copies that image to the
    * position on later frames until process clears it.
    */
   private void drawFast(Graphics g2d)
   {
      if(text == null)
      {
         return;
      }

      if(renderedImg == null)
      {
         width = 0;
         height = 0;
         this.lastWidth = 0;

         // figure out what the size is!
         for(int s = 0; s < text.length; ++s)
         {
            height += lineHeight;
            lastWidth = this.fontMetrics.stringWidth(text[s]);

            if(lastWidth > width)
            {
               width = lastWidth;
            }
         }

         lastWidth += textMargin * 2;
         width += textMargin * 2;

         // With no lines the height stays 0 and nothing is drawn; renderedImg stays null, so the
         // sizing pass runs again on the next frame.
         if(width == 0 || height == 0)
         {
            return;
         }

         renderedImg = engine.view.createImage(width,
                                               height);

         Graphics g = renderedImg.getGraphics();

         // The background is white for black text and black for any other colour, and that same
         // colour is passed to ImageFactory.makeColorTransparent as the one to make transparent.
         if(this.color.equals(Color.black))
         {
            g.setColor(Color.white);
            g.fillRect(0,
                       0,
                       width,
                       height);
            renderedImg = ImageFactory.makeColorTransparent(renderedImg,
                                                            Color.white);
         }
         else
         {
            g.setColor(Color.black);
            g.fillRect(0,
                       0,
                       width,
                       height);
            renderedImg = ImageFactory.makeColorTransparent(renderedImg,
                                                            Color.black);
         }
         // The sizes are measured a second time while drawing, this time with metrics from the
         // image's own Graphics.
         width = 0;
         height = 0;
         this.lastWidth = 0;

         g.setColor(color);
         g.setFont(font);

         for(int s = 0; s < text.length; ++s)
         {
            g.drawString(text[s],
                         textMargin,
                         height + textHeight);

            height += lineHeight;
            lastWidth = g.getFontMetrics(font).stringWidth(text[s]);

            if(lastWidth > width)
            {
               width = lastWidth;
            }
         }
         g.dispose();
         // some padding either side of the string
         lastWidth += textMargin * 2;
         width += textMargin * 2;
      }

      g2d.drawImage(renderedImg,
                    positionX,
                    positionY,
                    ImageFactory.DUMMY);

      // Frames that reuse the image do no measuring, so width and height are read back from the
      // image; lastWidth keeps the value it had when the image was built.
      width = renderedImg.getWidth(ImageFactory.DUMMY);
      height = renderedImg.getHeight(ImageFactory.DUMMY);
   }

   /**
    * Draws a two-pixel-wide bar at the end of the last line with short crossbars at top and
    * bottom, green when focusField is true and gray otherwise. With position (10,20), lastWidth
    * 50, lineHeight 16 and three lines, x is 56, the bar runs from y 53 to 66, and the crossbars
    * span x 54 to 58.
    */
   public void drawCursor(Graphics gr)
   {
      if(focusField.getValue())
      {
         gr.setColor(Color.green);
      }
      else
      {
         gr.setColor(Color.gray);
      }

      // lastWidth already includes both paddings, so subtracting 4 pulls the bar back toward the
      // end of the text.
      int cursorX = positionX + lastWidth - 4;
      int cursorY1 = positionY + (lineHeight * (text.length - 1)) + 1;
      int cursorY2 = cursorY1 + lineHeight - 3;

      gr.drawLine(cursorX,
                  cursorY1,
                  cursorX,
                  cursorY2);
      gr.drawLine(cursorX + 1,
                  cursorY1,
                  cursorX + 1,
                  cursorY2);
      gr.drawLine(cursorX - 2,
                  cursorY1,
                  cursorX + 2,
                  cursorY1);
      gr.drawLine(cursorX - 2,
                  cursorY2,
                  cursorX + 2,
                  cursorY2);
   }

   /**
    * Copies field values into cached state. With fullUpdate, colours, position and font are
    * reloaded regardless of change flags; otherwise each is refreshed only when hasChanged reports
    * a change.
    */
   private void process(boolean fullUpdate)
   {
      recalc = false;

      // Typing runs before the text checks below, so any change it marks on textField is seen in
      // this same call. A LockException from typing is ignored.
      if(editableField.getValue())
      {
         if(focusField.getValue())
         {
            try
            {
               processTyping();
            }
            catch(LockException le)
            {

            }
         }
      }

      if(fullUpdate)
      {
         this.color = GrfxMLProcessor.getColorFor(colorField);
         fillColor = GrfxMLProcessor.getColorFor(fillColorField);
         borderColor = GrfxMLProcessor.getColorFor(borderColorField);
         positionX = positionField.getValueX();
         positionY = positionField.getValueY();
         positionX += offsetField.getValueX();
         positionY += offsetField.getValueY();

         // BOLD adds 1 and ITALIC adds 2, which are the values of Font.BOLD and Font.ITALIC. So a
         // style string "BOLD ITALIC" gives 3, and a string with neither gives Font.PLAIN.
         int style = 0;
         String styleStr = fontField.style.getValue();

         if(styleStr.indexOf("BOLD") > -1)
         {
            ++style;
         }

         if(styleStr.indexOf("ITALIC") > -1)
         {
            style += 2;
         }

         fontSize = fontField.pointSizeView.getValue();
         font = new Font(fontField.face.getValue(),
                         style,
                         fontSize);

         // Even on a full update, the lines are copied only when one of these fields reports a
         // change; otherwise text keeps its previous value, which is null at construction.
         if(textField.hasChanged() ||
            positionField.hasChanged() ||
            offsetField.hasChanged())
         {
            text = new String[textField.size()];

            for(int s = 0; s < textField.size(); ++s)
            {
               text[s] = textField.get(s).getValue();
            }

            // Clearing the image makes drawFast rebuild it with the new lines on the next draw.
            renderedImg = null;
         }

         // A full update always requests recalc, while the incremental branch requests it only on
         // text, position, offset or font changes.
         recalc = true;
      }
      else
      {
         if(colorField.hasChanged())
         {
            this.color = GrfxMLProcessor.getColorFor(colorField);
         }

         if(fillColorField.hasChanged())
         {
            fillColor = GrfxMLProcessor.getColorFor(fillColorField);
         }

         if(borderColorField.hasChanged())
         {
            borderColor = GrfxMLProcessor.getColorFor(borderColorField);
         }

         if(positionField.hasChanged() ||
            offsetField.hasChanged())
         {
            positionX = positionField.getValueX();
            positionY = positionField.getValueY();
            positionX += offsetField.getValueX();
            positionY += offsetField.getValueY();
         }

         if(textField.hasChanged() ||
            positionField.hasChanged() ||
            offsetField.hasChanged())
         {
            text = new String[textField.size()];

            for(int s = 0; s < textField.size(); ++s)
            {
               text[s] = textField.get(s).getValue();
            }

            renderedImg = null;
            recalc = true;
            // Only this branch clears textField's change flag, so the same lines are not copied
            // again on the next frame; the position and offset flags are left for resetChanged.
            textField.resetChanged();
         }

         if(fontField.hasChanged())
         {
            int style = 0;
            String styleStr = fontField.style.getValue();

            if(styleStr.indexOf("BOLD") > -1)
            {
               ++style;
            }

            if(styleStr.indexOf("ITALIC") > -1)
            {
               style += 2;
            }

            fontSize = fontField.pointSizeView.getValue();
            font = new Font(fontField.face.getValue(),
                            style,
                            fontSize);
            recalc = true;
         }
      }
   }

   /**
    * Publishes the measured size. bottomRightField gets offset plus (width, height),
    * bottomLeftField gets offset plus (0, height), topRightField gets (width, 0) without the
    * offset, and endOfTextField gets (lastWidth, height - lineHeight). For example, offset (5,5),
    * width 100, height 32 and lineHeight 16 give (105,37), (5,37), (100,0) and (lastWidth,16).
    */
   private void recalc()
   {
      try
      {
         bottomRightField.setValueX(offsetField.getValueX() + width,
                                    this);
         bottomRightField.setValueY(offsetField.getValueY() + height,
                                    this);

         bottomLeftField.setValueX(offsetField.getValueX(),
                                   this);
         bottomLeftField.setValueY(offsetField.getValueY() + height,
                                   this);

         topRightField.setValueX(width,
                                 this);
         topRightField.setValueY(0,
                                 this);

         endOfTextField.setValueX(lastWidth,
                                  this);
         endOfTextField.setValueY(height - lineHeight,
                                  this);

         // Bounds are absolute and shifted right by textMargin; boundsField.update is called once
         // all four sides are set.
         boundsField.setValueXMin(positionX + textMargin);
         boundsField.setValueYMin(positionY);
         boundsField.setValueXMax(positionX + textMargin + width);
         boundsField.setValueYMax(positionY + height);

         boundsField.update();
               
      }
      catch(LockException le)
      {

      }
   }

   /**
    * Applies each byte of the engine's key buffer to the lines, then clears the buffer and its
    * change flag so the keys are used once. It does nothing when the buffer has not changed.
    */
   private void processTyping()
   throws LockException
   {
      if(!engine.BASE.KEY.keyBuffer.hasChanged())
      {
         return;
      }

      // getBytes uses the platform default charset, and Java bytes are signed, so any byte above
      // 127 is negative and is rejected by the a >= 32 test in the default case.
      byte key[] = engine.BASE.KEY.keyBuffer.getValue().getBytes();

      for(int k = 0; k < key.length; ++k)
      {
         byte a = key[k];

         if(a == -1)
         {
            continue;
         }

         switch(a)
         {
            case 8: //backspace key
            {
               if(textField.size() == 0)
               {
                  break;
               }

               DataString lastString = textField.get(textField.size() - 1);
               String last = lastString.getValue();

               // An empty last line is removed only when another line remains, so backspace never
               // removes the first line.
               if(last.length() == 0)
               {
                  if(textField.size() > 1)
                  {
                     textField.remove(lastString, this);
                  }
               }
               else
               {
                  lastString.setValue(last.substring(0,
                                                     last.length() - 1), this);
               }

               break;
            }
            case 9: //tab key
            {
                // Tab and printable keys first create a line when there are none, so they always
                // have a last line to extend.
                if(textField.size() == 0)
                {
                   textField.add(new DataString(), this);
                }
              
                DataString lastString = textField.get(textField.size() - 1);
                lastString.setValue(lastString.getValue() + "    ", this);
                
                break;
            }
            case 10: //enter key
            {
               textField.add(new DataString(), this);

               break;
            }
            default:
            {
               // Bytes below 32 other than 8, 9 and 10 are dropped.
               if(a >= 32)
               {
                  if(textField.size() == 0)
                  {
                     textField.add(new DataString(), this);
                  }

                  textField.get(textField.size() - 1).append((char)a);
               }
            }
         }
      }
      
      // A LockException while clearing is ignored, and the change flag below is reset whether or
      // not the clear succeeded.
      try
      {
          engine.BASE.KEY.keyBuffer.setValue("", this);
      }
      catch(LockException le)
      {
          
      }
      engine.BASE.KEY.keyBuffer.resetChanged();
   }

   public String toString()
   {
      // The parent's text is followed by the text field rendered through togrfxML under the tag
      // name "text".
      return super.toString() + ": " + textField.togrfxML("text");
   }

   /**
    * Position, size, line height, margin, font size and lines come from the cached state, so the
    * element reflects the last process and draw. Colours, visibility, the filled and border flags,
    * the font face and the clip are read from the fields.
    */
   public XmlElement toXML()
   {
      XmlElement gfxGeo = new XmlElement("Text");

      if(getId() != null)
      {
         gfxGeo.addAttribute("id", getId());
      }

      gfxGeo.addAttribute("visible", "" + visibleField.getValue());
      gfxGeo.addAttribute("transparency", "" + transparencyField.getValue());
      gfxGeo.addAttribute("x", "" + positionX);
      gfxGeo.addAttribute("y", "" + positionY);
      gfxGeo.addAttribute("width", "" + width);
      gfxGeo.addAttribute("height", "" + height);
      gfxGeo.addAttribute("lineHeight", "" + lineHeight);
      gfxGeo.addAttribute("margin", "" + textMargin);

      gfxGeo.addAttribute("red", "" + colorField.getValueX());
      gfxGeo.addAttribute("green", "" + colorField.getValueY());
      gfxGeo.addAttribute("blue", "" + colorField.getValueZ());

      gfxGeo.addAttribute("filled", "" + filledField.getValue());

      XmlElement fillColorEl = gfxGeo.addChild("fillColor");
      fillColorEl.addAttribute("red", "" + fillColorField.getValueX());
      fillColorEl.addAttribute("green", "" + fillColorField.getValueY());
      fillColorEl.addAttribute("blue", "" + fillColorField.getValueZ());

      gfxGeo.addAttribute("border", "" + borderField.getValue());

      XmlElement borderColorEl = gfxGeo.addChild("borderColor");
      borderColorEl.addAttribute("red", "" + borderColorField.getValueX());
      borderColorEl.addAttribute("green", "" + borderColorField.getValueY());
      borderColorEl.addAttribute("blue", "" + borderColorField.getValueZ());

      XmlElement textEl = gfxGeo.addChild("text");
      textEl.addAttribute("fontFace", fontField.getFace().getValue());
      textEl.addAttribute("fontSize", "" + fontSize);

      // Each cached line becomes a value of the text child, in order.
      for(int s = 0; s < text.length; ++s)
      {
         textEl.addValue(text[s]);
      }

      XmlElement clip = gfxGeo.addChild("Clip");

      clip.addAttribute("x", "" + windowField.getValueXMin());
      clip.addAttribute("y", "" + windowField.getValueYMin());

      clip.addAttribute("width", "" + windowField.getValueX());
      clip.addAttribute("height", "" + windowField.getValueY());

      return gfxGeo;
   }

   /**
    * Returns true when any listed field has changed; the border, fill-colour, border-colour,
    * rotation, editable, focus and line-height fields are not consulted.
    */
   public boolean hasChanged()
   {
      if(!windowField.hasChanged() &&
         !boundsField.hasChanged() &&
         !visibleField.hasChanged() &&
         !transparencyField.hasChanged() &&
         !colorField.hasChanged() &&
         !filledField.hasChanged() &&
         !positionField.hasChanged() &&
         !offsetField.hasChanged() &&
         !positionField.hasChanged() &&
         !offsetField.hasChanged() &&
         !textField.hasChanged() &&
         !fontField.hasChanged())
      {
         return false;
      }
      return true;
   }

   /**
    * Clears the change flags of the same fields that hasChanged checks, so the two stay in step.
    */
   public void resetChanged()
   {
      windowField.resetChanged();
      boundsField.resetChanged();
      visibleField.resetChanged();
      transparencyField.resetChanged();
      colorField.resetChanged();
      filledField.resetChanged();
      positionField.resetChanged();
      offsetField.resetChanged();
      positionField.resetChanged();
      offsetField.resetChanged();
      textField.resetChanged();
      fontField.resetChanged();
   }
}
