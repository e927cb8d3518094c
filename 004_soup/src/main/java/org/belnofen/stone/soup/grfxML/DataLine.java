/*
 * Models a line shape in grfxML. buildFromgrfxML parses start, end, middle and thickness children
 * into new fields, copyFromgrfxML overwrites the existing ones, and togrfxML writes them back as
 * markup. register hands the fields to a DataLinker, and replace swaps a field by identity.
 * translate then fills startView, endView and thicknessView from the model fields. getGeometry
 * lazily builds a GeometryLine from those view fields once a translation and a color are present.
 */
package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.xml.XmlElement;

public class DataLine extends DataGeometry  implements ITag {
	static public String DEFAULT_ID = "_Line";

	DataPoint start = new DataPoint();
	/**
	 * The view fields are written only by translate and passed to GeometryLine in getGeometry;
	 * they are not cloned, copied from XML or serialized.
	 */
	DataPoint startView= new DataPoint();

	DataPoint end = new DataPoint();
	DataPoint endView = new DataPoint();
	
	DataPoint middle=new DataPoint();
	
	DataSize  thickness= new DataSize(1);
	DataSize  thicknessView= new DataSize(1);

	/**
	 * Cached geometry: null until getGeometry builds it, and reset to null by replace.
	 */
	GeometryLine _line=null;
	
	/**
	 * Only the first translation passed to translate is kept; getGeometry reads its window,
	 * visibleView and positionView.
	 */
	DataTranslation _translation;
	
	public DataLine(){
		
		try {
			// A LockException is swallowed, leaving the id unchanged.
			setId(DEFAULT_ID,this);
		} catch (LockException e) {
		}
	}

	public void buildFromgrfxML(XmlElement el) {
		String s= el.getAttributeValueByName("id");
		
		if (s != null) {
			try {
				setId(s, this);
			} catch (LockException e) {
			}
		}		
		
		// Each known child replaces the default field with a freshly built object. Other children
		// go to the superclass first, and a warning is issued only when neither the superclass nor
		// the system-name check accepts the child.
		for(int i=0;i < el.getElementCount(); i++){
			XmlElement element = el.getElementByIndex(i);
			if (element != null){
				s = element.getName();
				
				if (s.equals("start")){
					start = new DataPoint(TagModifier.POINT_TYPE_POINT);
					start.buildFromgrfxML(element, TagModifier.POINT_TYPE_POINT);
				} else if (s.equals("end")){
					end = new DataPoint(TagModifier.POINT_TYPE_POINT);
					end.buildFromgrfxML(element, TagModifier.POINT_TYPE_POINT);

				} else if (s.equals("middle")){
					middle = new DataPoint(TagModifier.POINT_TYPE_POINT);
					middle.buildFromgrfxML(element, TagModifier.POINT_TYPE_POINT);
				
				} else if (s.equals("thickness")){
					thickness = new DataSize(TagModifier.SIZE_TYPE_THICKNESS);
					thickness.buildFromgrfxML(element, TagModifier.SIZE_TYPE_THICKNESS);
				
				} else if (!(super.buildFromElement(element)
						|| NameHelper.isSystemName(element.getName()))) {
					GrfxMLException.warning(1, new Object[] { s, "line",
							element.getStartLineNo() + "" });
				}
			}
		}
	}
	
	/**
	 * Unlike buildFromgrfxML, this writes into the existing field objects, ignores the id
	 * attribute and does not exempt system names from the warning.
	 */
	public void copyFromgrfxML(XmlElement el) {
		
		for(int i=0;i < el.getElementCount(); i++){
			XmlElement element = el.getElementByIndex(i);
			if (element != null){
				String s = element.getName();
				
				if (s.equals("start")){
					start.copyFromgrfxML(element, TagModifier.POINT_TYPE_POINT);
				} else if (s.equals("end")){
					end.copyFromgrfxML(element, TagModifier.POINT_TYPE_POINT);

				} else if (s.equals("middle")){
					middle.copyFromgrfxML(element, TagModifier.POINT_TYPE_POINT);
				
				} else if (s.equals("thickness")){
					thickness.copyFromgrfxML(element, TagModifier.SIZE_TYPE_THICKNESS);
				
				} else if (!super.copyFromElement(element)){
					GrfxMLException.warning(1, new Object[] { s, "line",
							element.getStartLineNo() + "" });
				}
			}
		}
	}
	
	public DataGeometry getClone() {
		DataLine clone = new DataLine();
		
		// The view fields, _line and _translation are not carried over, so the clone has no
		// geometry until it is translated.
		super.getClonedElements(clone);
		
		clone.start = start.getClone();
		clone.end = end.getClone();
		clone.middle = middle.getClone();
		clone.thickness = thickness.getClone();
		
		return clone;
	}

	public DataGeometry getClone(String cloneId) {
		DataLine clone = new DataLine();
		
		GrfxMLStoreProcessor.setCloneName(cloneId, this, clone);
		super.getClonedElements(cloneId, clone);
		
		clone.start = start.getClone(cloneId);
		clone.end = end.getClone(cloneId);
		clone.middle = middle.getClone(cloneId);
		clone.thickness = thickness.getClone(cloneId);
		
		return clone;
	}

	public DataPoint getEnd(){
		return end;
	}
	
	public Geometry getGeometry(GrfxMLEngine grfxMLEngine) {
		// Returns null until translate has run and a color is set. Once built, the same line is
		// returned until replace clears it.
		if (_line == null && _translation != null && (this.color != null)){
			_line = new GeometryLine(grfxMLEngine, _translation.window, bounds, _translation.visibleView, transparency, color, filled,
					_translation.positionView, offsetView, startView, endView, thicknessView);
		
			if (! NameHelper.isSystemName(this.getId())){
				_line.setId(this.getId());
			}
		}
		return _line;
	}

	public GeometryLine getLine() {
		return _line;
	}

	public DataPoint getMiddle(){
		return middle;
	}

	public DataPoint getStart(){
		return start;
	}
	
	/**
	 * Each add has its own try, so a lock on one field does not stop the others from being
	 * registered.
	 */
	public void register(DataLinker registry){
		super.register(registry);
		try {
			registry.add(start,this);
		} catch (LockException e) {
		}
		try {
			registry.add(end,this);
		} catch (LockException e) {
		}
		try {
			registry.add(middle,this);
		} catch (LockException e) {
		}
		try {
			registry.add(thickness,this);
		} catch (LockException e) {
		}
	}
	
	public void replace(Field oldField, Field newField) {
		replace(oldField, newField, false);
	}
	
	public void replace(Field oldField, Field newField, boolean defaultValue) {
		// Dropping the cache makes the next getGeometry call build a new GeometryLine.
		_line = null;
		super.replace(oldField, newField);
		
		// Matching uses identity, not equals, so only the exact registered object is swapped.
		if (start == oldField){
			start = (DataPoint) newField;
		}

		if (end == oldField){
			end = (DataPoint) newField;
		}
		
		if (middle == oldField){
			middle = (DataPoint) newField;
		}

		if (thickness == oldField){
			thickness = (DataSize) newField;
		}
	}

	public void resetChanged(){
		super.resetChanged();
		start.resetChanged();
		end.resetChanged();
		middle.resetChanged();
		thickness.resetChanged();
	}
	
	protected void setEnd(DataPoint end) {
		this.end = end;
	}

	protected void setLine(GeometryLine line) {
		_line = line;
	}

	protected void setMiddle(DataPoint mid){
		middle =  mid;
	}

	protected void setStart(DataPoint start){
		this.start = start;
	}
	
	/**
	 * For tag "line" and id "a" this yields <line id="a"> followed by the superclass, start, end,
	 * middle and thickness markup and then </line>; system-named ids are left out.
	 */
	public String togrfxML(String tag){
		String s = "<" + tag;
		
		if (!NameHelper.isSystemName(getId())) {
			s = s + " id=\"" + getId() +"\"";
		}

		s = s+ ">";
		
		s = s + super.togrfxML(tag);
		s = s + start.togrfxML("start");
		s = s + end.togrfxML("end");
		s = s + middle.togrfxML("middle");
		s = s + thickness.togrfxML(new DataSize(1),"thickness", TagModifier.SIZE_TYPE_THICKNESS);
		
		s = s + "</" + tag + ">\n";
		return s;
	}
	
	public String toString(){
		// substring(1) drops the leading underscore of "_Line", giving the tag "Line".
		if (GrfxMLEngine.DEBUG) return this.togrfxML(DEFAULT_ID.substring(1));
		else return "<" + DEFAULT_ID.substring(1) + "/>";
  	}

	public void translate(DataTranslation translation) {
		if (_translation == null){
			_translation = translation;
		}
		try {
			// The middle step runs before the points are translated. Each step's LockException is
			// printed and skipped, so the remaining steps still run.
			GrfxMLProcessor.middle(end, start, middle);
		} catch (LockException e) {
			e.printStackTrace();
		}
		try {
			GrfxMLProcessor.translate(start, TagModifier.POINT_TYPE_POINT , translation, startView);
		} catch (LockException e) {
			e.printStackTrace();
		}
		try {
			GrfxMLProcessor.translate(end, TagModifier.POINT_TYPE_POINT , translation, endView);
		} catch (LockException e) {
			e.printStackTrace();
		}
		try {
			GrfxMLProcessor.translate(thickness, TagModifier.SIZE_TYPE_THICKNESS, translation, thicknessView);
		} catch (LockException e) {
			e.printStackTrace();
		}
		super.translate(translation);
		
	}
}
