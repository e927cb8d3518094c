/*
 * Describes a star as grfxML data: a count of sides and two radii, each a DataSize, added to the
 * shared fields of DataGeometry. buildFromgrfxML creates these fields from XML, copyFromgrfxML
 * updates them in place, and togrfxML writes them back. translate must run before getGeometry can
 * build a shape, because it stores the first translation and maps _points into _pointsView, the
 * list the GeometryPolygon is given. getGeometry passes the star to GeometryProcessor.process
 * whenever sides or a radius differs from its previous call, and replace drops the cached polygon
 * so the next call rebuilds it.
 */
package org.belnofen.stone.soup.grfxML;

import java.awt.Polygon;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

public class DataStar extends DataGeometry implements ITag
{
   public static String DEFAULT_ID = "_Star";

   /**
    * _points is the outline before translation; _pointsView receives its translated copy and is
    * the list passed to the GeometryPolygon.
    */
   DataPoints _points;
   DataPoints _pointsView;
   DataTranslation _translation;
   DataSize sides;
   DataSize radiusA;
   DataSize radiusB;
   DataSize radiusViewA;
   DataSize radiusViewB;

   /**
    * Built lazily by getGeometry and cleared by replace; it stays null until a translation and a
    * color exist.
    */
   GeometryPolygon _polygon = null;
   /**
    * Values seen at the last process call; they start at 0, so the first getGeometry with the
    * defaults 5, 20 and 10 triggers processing.
    */
   int lastSides;
   int lastRadiusA;
   int lastRadiusB;

   public DataStar()
   {
      radiusA = new DataSize(20);
      radiusViewA = new DataSize(20);
      radiusB = new DataSize(10);
      radiusViewB = new DataSize(10);
      // sides alone gets the count size type; its default of 5, like the radii's 20 and 10, is
      // also the reference value togrfxML passes.
      sides = new DataSize(TagModifier.SIZE_TYPE_COUNT, 5);
      _points = new DataPoints();
      _pointsView = new DataPoints();
      try
      {
         setId(DEFAULT_ID, this);
      }
      catch (LockException le)
      {
      }
   }

   public void buildFromgrfxML(XmlElement xmlElement)
   {
      XmlElement element;
      String value;
      String name;

      value = xmlElement.getAttributeValueByName("id");
      if (value != null)
      {
         try
         {
            setId(value, this);
         }
         catch (LockException le)
         {
         }
      }

      for (int index = 0; index < xmlElement.getElementCount(); index++)
      {
         element = xmlElement.getElementByIndex(index);
         if (element != null)
         {
            name = element.getName();
            if (name.equals("radiusA"))
            {
               // A fresh DataSize is made before parsing, so parsing starts from the default 20
               // rather than from the earlier radiusA.
               radiusA = new DataSize(TagModifier.SIZE_TYPE_SIZE, 20);
               radiusA.buildFromgrfxML(element, TagModifier.SIZE_TYPE_SIZE);
            }
            else if (name.equals("radiusB"))
            {
               radiusB = new DataSize(TagModifier.SIZE_TYPE_SIZE, 10);
               radiusB.buildFromgrfxML(element, TagModifier.SIZE_TYPE_SIZE);
            }
            else if (name.equals("sides"))
            {
               sides = new DataSize(TagModifier.SIZE_TYPE_COUNT, 5);
               sides.buildFromgrfxML(element, TagModifier.SIZE_TYPE_COUNT);
            }
            else if (super.buildFromElement(element) == false)
            {
               if (NameHelper.isSystemName(element.getName()) == false)
               {
                  GrfxMLException.warning(1, new Object[]
                  {
                     name, "rPolygon", element.getStartLineNo() + ""
                  });
               }
            }
         }
      }
   }

   public void copyFromgrfxML(XmlElement xmlElement)
   {
      XmlElement element;
      String name;

      for (int index = 0; index < xmlElement.getElementCount(); index++)
      {
         element = xmlElement.getElementByIndex(index);
         if (element != null)
         {
            name = element.getName();
            // Unlike buildFromgrfxML, the existing DataSize objects are updated in place, so the
            // objects added to the linker in register stay the ones in use.
            if (name.equals("radiusA"))
            {
               radiusA.copyFromgrfxML(element, TagModifier.SIZE_TYPE_SIZE);
            }
            else if (name.equals("radiusB"))
            {
               radiusB.copyFromgrfxML(element, TagModifier.SIZE_TYPE_SIZE);
            }
            else if (name.equals("sides"))
            {
               sides.copyFromgrfxML(element, TagModifier.SIZE_TYPE_COUNT);
            }
            else if (super.copyFromElement(element) == false)
            {
               GrfxMLException.warning(1, new Object[]
               {
                  name, "rPolygon", element.getStartLineNo() + ""
               });
            }
         }
      }
   }

   public DataGeometry getClone()
   {
      // The clone starts from constructor defaults, so its points and view points are fresh and
      // its translation is null; only the geometry fields and the three sizes are copied.
      DataStar star = new DataStar();
      super.getClonedElements(star);
      star.radiusA = radiusA.getClone();
      star.radiusB = radiusB.getClone();
      star.sides = sides.getClone();
      return star;
   }

   public DataGeometry getClone(String ref)
   {
      DataStar star = new DataStar();
      GrfxMLStoreProcessor.setCloneName(ref, this, star);
      super.getClonedElements(ref, star);
      star.radiusA = radiusA.getClone(ref);
      star.radiusB = radiusB.getClone(ref);
      star.sides = sides.getClone(ref);
      return star;
   }

   public Geometry getGeometry(GrfxMLEngine engine)
   {
      // Without a translation from translate, or while color is null, no polygon is built and this
      // call returns null.
      if (_polygon == null && _translation != null && color != null)
      {
         _polygon = new GeometryPolygon(engine, _translation.window, bounds, _translation.visibleView, transparency, color, filled, DataState.TRUE, _translation.positionView, offsetView, _pointsView, new DataSize(1));
         if (NameHelper.isSystemName(getId()) == false)
         {
            _polygon.setId(getId());
         }
      }
      // Processing reruns only on a change: when sides goes from 5 to 6, 6 differs from lastSides
      // 5, the last values are updated and process runs once; a later call still at 6 skips it.
      if (sides.getValue() != lastSides || radiusA.getValue() != lastRadiusA || radiusB.getValue() != lastRadiusB)
      {
         lastSides = sides.getValue();
         lastRadiusA = radiusA.getValue();
         lastRadiusB = radiusB.getValue();
         GeometryProcessor.process(this);
      }
      return _polygon;
   }

   public DataPoints getPoints()
   {
      return _points;
   }

   public Polygon getPolygon()
   {
      return _polygon.polygon;
   }

   public DataSize getSides()
   {
      return sides;
   }

   public DataTranslation getTranslation()
   {
      return _translation;
   }

   public void register(DataLinker linker)
   {
      super.register(linker);
      // Each field is added in its own try, so a LockException on one still lets the others
      // register.
      try
      {
         linker.add(radiusA, this);
      }
      catch (LockException le)
      {
      }
      try
      {
         linker.add(radiusB, this);
      }
      catch (LockException le)
      {
      }
      try
      {
         linker.add(sides, this);
      }
      catch (LockException le)
      {
      }
   }

   public void replace(Field old, Field was)
   {
      replace(old, was, false);
   }

   public void replace(Field old, Field was, boolean deep)
   {
      // The cache is dropped first so the next getGeometry builds the polygon again from the
      // current fields.
      _polygon = null;
      super.replace(old, was);
      // Matching is by identity and the replacement is cast to DataSize, so was must be a DataSize
      // when old is one of these fields.
      if (radiusA == old)
         radiusA = (DataSize) was;
      if (radiusB == old)
         radiusB = (DataSize) was;
      if (sides == old)
         sides = (DataSize) was;
   }

   public void resetChanged()
   {
      super.resetChanged();
      radiusA.resetChanged();
      radiusViewA.resetChanged();
      radiusB.resetChanged();
      radiusViewB.resetChanged();
      sides.resetChanged();
      _points.resetChanged();
      _pointsView.resetChanged();
   }

   protected void setPoints(DataPoints points)
   {
      _points = points;
   }

   protected void setSides(DataSize sides)
   {
      this.sides = sides;
   }

   protected void setTranslation(DataTranslation translation)
   {
      _translation = translation;
   }
   
   public String togrfxML(String name)
   {
      String output = "<" + name;

      if (NameHelper.isSystemName(getId()) == false)
      {
         output += " id=\"" + getId() + "\"";
      }
      output += ">";

      output += super.togrfxML(name);
      output += radiusA.togrfxML(new DataSize(20), "radiusA");
      output += radiusB.togrfxML(new DataSize(10), "radiusB");
      output += sides.togrfxML(new DataSize(5), "sides");
      output += "</" + name + ">\n";

      return output;
   }

   public String toString()
   {
      if (GrfxMLEngine.DEBUG == true)
      {
         // substring(1) drops the leading underscore, giving the tag Star.
         return togrfxML(DEFAULT_ID.substring(1));
      }
      return "<" + DEFAULT_ID.substring(1) + "/>";
   }

   public void translate(DataTranslation translation)
   {
      // Only the first translation is kept; each call still maps the points with its own argument.
      if (_translation == null)
      {
         _translation = translation;
      }
      try
      {
         // Fills _pointsView from _points; a LockException is printed and the superclass
         // translation still runs.
         GrfxMLProcessor.translate(_points, TagModifier.POINT_TYPE_POINT, translation, _pointsView);
      }
      catch (LockException le)
      {
         le.printStackTrace();
      }
      super.translate(translation);
   }
}
