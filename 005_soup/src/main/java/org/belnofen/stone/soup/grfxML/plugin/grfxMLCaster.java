/*
 * Keeps typed grfxML references in step with values held as plain Object, using two families of
 * static overloads with one pair per grfxML data type. The cast family takes a field's current
 * value and a candidate, and returns the candidate only when it is an instance of the field's
 * type; otherwise it returns the current value unchanged. The replace family changes a reference
 * only when it is the very object given as the second argument, and then returns the new value if
 * its type fits or null if not. No state is held, so every result depends only on the arguments
 * and calls need no particular order.
 */
package org.belnofen.stone.soup.grfxML.plugin;

import org.belnofen.stone.soup.grfxML.DataActionColor;
import org.belnofen.stone.soup.grfxML.DataActionMove;
import org.belnofen.stone.soup.grfxML.DataActionPlugin;
import org.belnofen.stone.soup.grfxML.DataActionRotate;
import org.belnofen.stone.soup.grfxML.DataActionScale;
import org.belnofen.stone.soup.grfxML.DataActionToggle;
import org.belnofen.stone.soup.grfxML.DataAnchorBack;
import org.belnofen.stone.soup.grfxML.DataAnchorReload;
import org.belnofen.stone.soup.grfxML.DataAnchorToFile;
import org.belnofen.stone.soup.grfxML.DataAnchors;
import org.belnofen.stone.soup.grfxML.DataArc;
import org.belnofen.stone.soup.grfxML.DataBase;
import org.belnofen.stone.soup.grfxML.DataBehaviour;
import org.belnofen.stone.soup.grfxML.DataChildren;
import org.belnofen.stone.soup.grfxML.DataCircle;
import org.belnofen.stone.soup.grfxML.DataColor;
import org.belnofen.stone.soup.grfxML.DataFont;
import org.belnofen.stone.soup.grfxML.DataImage;
import org.belnofen.stone.soup.grfxML.DataKey;
import org.belnofen.stone.soup.grfxML.DataLine;
import org.belnofen.stone.soup.grfxML.DataMouse;
import org.belnofen.stone.soup.grfxML.DataNode;
import org.belnofen.stone.soup.grfxML.DataNull;
import org.belnofen.stone.soup.grfxML.DataPoint;
import org.belnofen.stone.soup.grfxML.DataPoints;
import org.belnofen.stone.soup.grfxML.DataPolygon;
import org.belnofen.stone.soup.grfxML.DataProcess;
import org.belnofen.stone.soup.grfxML.DataRPolygon;
import org.belnofen.stone.soup.grfxML.DataScale;
import org.belnofen.stone.soup.grfxML.DataSettings;
import org.belnofen.stone.soup.grfxML.DataShape;
import org.belnofen.stone.soup.grfxML.DataSize;
import org.belnofen.stone.soup.grfxML.DataState;
import org.belnofen.stone.soup.grfxML.DataStates;
import org.belnofen.stone.soup.grfxML.DataStore;
import org.belnofen.stone.soup.grfxML.DataString;
import org.belnofen.stone.soup.grfxML.DataText;
import org.belnofen.stone.soup.grfxML.DataTextArea;
import org.belnofen.stone.soup.grfxML.DataTitle;
import org.belnofen.stone.soup.grfxML.DataTranslation;

/**
 * The compiler picks an overload from the declared type of the first argument, not its runtime
 * type. A variable declared as DataShape always goes through the DataShape versions, even when it
 * holds an instance of a subclass.
 */
public class grfxMLCaster {
	/**
	 * The usual call shape is field = cast(field, value). The field keeps its old reference unless
	 * value is a DataActionColor or an instance of any subclass of it.
	 */
	public static DataActionColor cast(DataActionColor smg, Object child) {
		// instanceof is false for null, so a null child never overwrites smg; cast(current, null)
		// returns current. A value of an unrelated type, such as a String, falls through in the
		// same way.
		if (child instanceof DataActionColor)
			return (DataActionColor) child;
		// A mismatched child is ignored silently, with no exception. A caller that needs to know
		// whether the value was taken can compare the result with child by identity.
		return smg;
	}

	public static DataActionMove cast(DataActionMove smg, Object child) {
		if (child instanceof DataActionMove)
			return (DataActionMove) child;
		return smg;
	}

	public static DataActionPlugin cast(DataActionPlugin smg, Object child) {
		if (child instanceof DataActionPlugin)
			return (DataActionPlugin) child;
		return smg;
	}

	public static DataActionRotate cast(DataActionRotate smg, Object child) {
		if (child instanceof DataActionRotate)
			return (DataActionRotate) child;
		return smg;
	}

	public static DataActionScale cast(DataActionScale smg, Object child) {
		if (child instanceof DataActionScale)
			return (DataActionScale) child;
		return smg;
	}

	public static DataActionToggle cast(DataActionToggle smg, Object child) {
		if (child instanceof DataActionToggle)
			return (DataActionToggle) child;
		return smg;
	}

	public static DataAnchorBack cast(DataAnchorBack smg, Object child) {
		if (child instanceof DataAnchorBack)
			return (DataAnchorBack) child;
		return smg;
	}

	public static DataAnchorReload cast(DataAnchorReload smg, Object child) {
		if (child instanceof DataAnchorReload)
			return (DataAnchorReload) child;
		return smg;
	}

	public static DataAnchors cast(DataAnchors smg, Object child) {
		if (child instanceof DataAnchors)
			return (DataAnchors) child;
		return smg;
	}

	public static DataAnchorToFile cast(DataAnchorToFile smg, Object child) {
		if (child instanceof DataAnchorToFile)
			return (DataAnchorToFile) child;
		return smg;
	}

	public static DataArc cast(DataArc smg, Object child) {
		if (child instanceof DataArc)
			return (DataArc) child;
		return smg;
	}

	/**
	 * Because instanceof also matches subclasses, whether this check accepts instances of the
	 * other grfxML types depends on their declared supertypes, not on anything in this method.
	 */
	public static DataBase cast(DataBase smg, Object child) {
		if (child instanceof DataBase)
			return (DataBase) child;
		return smg;
	}

	public static DataBehaviour cast(DataBehaviour smg, Object child) {
		if (child instanceof DataBehaviour)
			return (DataBehaviour) child;
		return smg;
	}

	public static DataChildren cast(DataChildren smg, Object child) {
		if (child instanceof DataChildren)
			return (DataChildren) child;
		return smg;
	}

	public static DataCircle cast(DataCircle smg, Object child) {
		if (child instanceof DataCircle)
			return (DataCircle) child;
		return smg;
	}

	public static DataColor cast(DataColor smg, Object child) {
		if (child instanceof DataColor)
			return (DataColor) child;
		return smg;
	}

	public static DataFont cast(DataFont smg, Object child) {
		if (child instanceof DataFont)
			return (DataFont) child;
		return smg;
	}

	public static DataImage cast(DataImage smg, Object child) {
		if (child instanceof DataImage)
			return (DataImage) child;
		return smg;
	}

	public static DataKey cast(DataKey smg, Object child) {
		if (child instanceof DataKey)
			return (DataKey) child;
		return smg;
	}

	public static DataLine cast(DataLine smg, Object child) {
		if (child instanceof DataLine)
			return (DataLine) child;
		return smg;
	}

	public static DataMouse cast(DataMouse smg, Object child) {
		if (child instanceof DataMouse)
			return (DataMouse) child;
		return smg;
	}

	public static DataNode cast(DataNode smg, Object child) {
		if (child instanceof DataNode)
			return (DataNode) child;
		return smg;
	}

	/**
	 * A child that is a DataNull instance is returned like any other match. cast in any overload
	 * returns null only when smg is null and child does not fit, because a matching child is never
	 * null.
	 */
	public static DataNull cast(DataNull smg, Object child) {
		if (child instanceof DataNull)
			return (DataNull) child;
		return smg;
	}

	public static DataPoint cast(DataPoint smg, Object child) {
		if (child instanceof DataPoint)
			return (DataPoint) child;
		return smg;
	}

	public static DataPoints cast(DataPoints smg, Object child) {
		if (child instanceof DataPoints)
			return (DataPoints) child;
		return smg;
	}

	public static DataPolygon cast(DataPolygon smg, Object child) {
		if (child instanceof DataPolygon)
			return (DataPolygon) child;
		return smg;
	}

	public static DataProcess cast(DataProcess smg, Object child) {
		if (child instanceof DataProcess)
			return (DataProcess) child;
		return smg;
	}

	public static DataRPolygon cast(DataRPolygon smg, Object child) {
		if (child instanceof DataRPolygon)
			return (DataRPolygon) child;
		return smg;
	}

	public static DataScale cast(DataScale smg, Object child) {
		if (child instanceof DataScale)
			return (DataScale) child;
		return smg;
	}

	public static DataSettings cast(DataSettings smg, Object child) {
		if (child instanceof DataSettings)
			return (DataSettings) child;
		return smg;
	}

	public static DataShape cast(DataShape smg, Object child) {
		if (child instanceof DataShape)
			return (DataShape) child;
		return smg;
	}

	public static DataSize cast(DataSize smg, Object child) {
		if (child instanceof DataSize)
			return (DataSize) child;
		return smg;
	}

	public static DataState cast(DataState smg, Object child) {
		if (child instanceof DataState)
			return (DataState) child;
		return smg;
	}

	public static DataStates cast(DataStates smg, Object child) {
		if (child instanceof DataStates)
			return (DataStates) child;
		return smg;
	}

	public static DataStore cast(DataStore smg, Object child) {
		if (child instanceof DataStore)
			return (DataStore) child;
		return smg;
	}

	/**
	 * Example: with smg holding string S1 and child holding string S2, the result is S2. With
	 * child holding a DataText instead, the result is S1, unless DataText is a subtype of
	 * DataString.
	 */
	public static DataString cast(DataString smg, Object child) {
		if (child instanceof DataString)
			return (DataString) child;
		return smg;
	}

	public static DataText cast(DataText smg, Object child) {
		if (child instanceof DataText)
			return (DataText) child;
		return smg;
	}

	public static DataTextArea cast(DataTextArea smg, Object child) {
		if (child instanceof DataTextArea)
			return (DataTextArea) child;
		return smg;
	}

	public static DataTitle cast(DataTitle smg, Object child) {
		if (child instanceof DataTitle)
			return (DataTitle) child;
		return smg;
	}

	/**
	 * Like every other cast overload, this makes a single instanceof test and never copies, so the
	 * returned reference is either child or smg itself, and later changes to that object are
	 * visible through both.
	 */
	public static DataTranslation cast(DataTranslation smg, Object child) {
		if (child instanceof DataTranslation)
			return (DataTranslation) child;
		return smg;
	}

	/**
	 * replace works by reference identity. Given several variables and the same old object, only
	 * the variable that holds that exact object is changed; every other variable comes back as it
	 * was.
	 */
	public static DataActionColor replace(DataActionColor me, Object me2comparableMe, Object children) {
		// The test uses == rather than equals, so an equal but distinct object does not match. If
		// both me and me2comparableMe are null, the test passes and the result depends on children
		// alone.
		if (me == me2comparableMe) {
			// Example: me is colour A, me2comparableMe is A and children is colour B, so the
			// result is B. If me2comparableMe is some other object C, the result is A whatever
			// children holds.
			if (children instanceof DataActionColor)
				return (DataActionColor) children;
			// When identity matches but children is null or of the wrong type, the result is null
			// rather than the old value. Callers must therefore accept null after a matching
			// replace, unlike cast, which never drops a present value for a mismatched one.
			return null;
		} else
			return me;
	}

	/**
	 * The same rules hold for DataActionMove. A mismatched replacement clears the reference only
	 * when me is the object being replaced; a non-matching me is returned untouched even if
	 * children has the right type.
	 */
	public static DataActionMove replace(DataActionMove me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataActionMove)
				return (DataActionMove) children;
			return null;
		} else
			return me;
	}

	public static DataActionPlugin replace(DataActionPlugin me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataActionPlugin)
				return (DataActionPlugin) children;
			return null;
		} else
			return me;
	}

	public static DataActionRotate replace(DataActionRotate me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataActionRotate)
				return (DataActionRotate) children;
			return null;
		} else
			return me;
	}

	public static DataActionScale replace(DataActionScale me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataActionScale)
				return (DataActionScale) children;
			return null;
		} else
			return me;
	}

	public static DataActionToggle replace(DataActionToggle me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataActionToggle)
				return (DataActionToggle) children;
			return null;
		} else
			return me;
	}

	/**
	 * Order of checks matters: identity is tested before type. A replacement of the right type is
	 * never used unless me is the targeted object, so passing a wrong target leaves the value
	 * unchanged rather than raising an error.
	 */
	public static DataAnchorBack replace(DataAnchorBack me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataAnchorBack)
				return (DataAnchorBack) children;
			return null;
		} else
			return me;
	}

	public static DataAnchorReload replace(DataAnchorReload me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataAnchorReload)
				return (DataAnchorReload) children;
			return null;
		} else
			return me;
	}

	public static DataAnchors replace(DataAnchors me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataAnchors)
				return (DataAnchors) children;
			return null;
		} else
			return me;
	}

	public static DataAnchorToFile replace(DataAnchorToFile me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataAnchorToFile)
				return (DataAnchorToFile) children;
			return null;
		} else
			return me;
	}

	public static DataArc replace(DataArc me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataArc)
				return (DataArc) children;
			return null;
		} else
			return me;
	}

	public static DataBase replace(DataBase me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataBase)
				return (DataBase) children;
			return null;
		} else
			return me;
	}

	public static DataBehaviour replace(DataBehaviour me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataBehaviour)
				return (DataBehaviour) children;
			return null;
		} else
			return me;
	}

	/**
	 * Here the parameter named children is one value tested with instanceof, not a collection that
	 * is searched. The replacement must itself be a DataChildren, or the matched reference becomes
	 * null.
	 */
	public static DataChildren replace(DataChildren me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataChildren)
				return (DataChildren) children;
			return null;
		} else
			return me;
	}

	public static DataCircle replace(DataCircle me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataCircle)
				return (DataCircle) children;
			return null;
		} else
			return me;
	}

	public static DataColor replace(DataColor me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataColor)
				return (DataColor) children;
			return null;
		} else
			return me;
	}

	public static DataFont replace(DataFont me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataFont)
				return (DataFont) children;
			return null;
		} else
			return me;
	}

	public static DataImage replace(DataImage me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataImage)
				return (DataImage) children;
			return null;
		} else
			return me;
	}

	public static DataKey replace(DataKey me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataKey)
				return (DataKey) children;
			return null;
		} else
			return me;
	}

	public static DataLine replace(DataLine me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataLine)
				return (DataLine) children;
			return null;
		} else
			return me;
	}

	public static DataMouse replace(DataMouse me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataMouse)
				return (DataMouse) children;
			return null;
		} else
			return me;
	}

	/**
	 * For DataNode, a matching call with children set to another DataNode swaps the reference.
	 * Calling replace(node, node, null) returns null, which clears the reference.
	 */
	public static DataNode replace(DataNode me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataNode)
				return (DataNode) children;
			return null;
		} else
			return me;
	}

	/**
	 * A DataNull replacement is treated like any other type. Returning a DataNull instance and
	 * returning a plain null are distinct outcomes, and only the second comes from a type
	 * mismatch.
	 */
	public static DataNull replace(DataNull me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataNull)
				return (DataNull) children;
			return null;
		} else
			return me;
	}

	public static DataPoint replace(DataPoint me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataPoint)
				return (DataPoint) children;
			return null;
		} else
			return me;
	}

	public static DataPoints replace(DataPoints me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataPoints)
				return (DataPoints) children;
			return null;
		} else
			return me;
	}

	public static DataPolygon replace(DataPolygon me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataPolygon)
				return (DataPolygon) children;
			return null;
		} else
			return me;
	}

	public static DataProcess replace(DataProcess me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataProcess)
				return (DataProcess) children;
			return null;
		} else
			return me;
	}

	/**
	 * Example: me is polygon P, me2comparableMe is P and children is a DataPolygon Q, so the
	 * result is null unless DataPolygon is a subtype of DataRPolygon.
	 */
	public static DataRPolygon replace(DataRPolygon me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataRPolygon)
				return (DataRPolygon) children;
			return null;
		} else
			return me;
	}

	public static DataScale replace(DataScale me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataScale)
				return (DataScale) children;
			return null;
		} else
			return me;
	}

	public static DataSettings replace(DataSettings me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataSettings)
				return (DataSettings) children;
			return null;
		} else
			return me;
	}

	/**
	 * Example: me is shape S, me2comparableMe is a different shape T that is equal in content, and
	 * children is shape U. The result is S, because == compares references, not contents.
	 */
	public static DataShape replace(DataShape me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataShape)
				return (DataShape) children;
			return null;
		} else
			return me;
	}

	public static DataSize replace(DataSize me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataSize)
				return (DataSize) children;
			return null;
		} else
			return me;
	}

	public static DataState replace(DataState me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataState)
				return (DataState) children;
			return null;
		} else
			return me;
	}

	public static DataStates replace(DataStates me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataStates)
				return (DataStates) children;
			return null;
		} else
			return me;
	}

	public static DataStore replace(DataStore me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataStore)
				return (DataStore) children;
			return null;
		} else
			return me;
	}

	/**
	 * If me is null and me2comparableMe is an object, the identity test fails and null is returned
	 * as me. If both are null, a DataString in children is returned in their place.
	 */
	public static DataString replace(DataString me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataString)
				return (DataString) children;
			return null;
		} else
			return me;
	}

	public static DataText replace(DataText me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataText)
				return (DataText) children;
			return null;
		} else
			return me;
	}

	public static DataTextArea replace(DataTextArea me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataTextArea)
				return (DataTextArea) children;
			return null;
		} else
			return me;
	}

	public static DataTitle replace(DataTitle me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataTitle)
				return (DataTitle) children;
			return null;
		} else
			return me;
	}

	/**
	 * Like every replace overload, this casts without copying, so the result shares the object
	 * passed as children. The method has three outcomes: children when identity and type both fit,
	 * null when only identity fits, and me otherwise.
	 */
	public static DataTranslation replace(DataTranslation me, Object me2comparableMe, Object children) {
		if (me == me2comparableMe) {
			if (children instanceof DataTranslation)
				return (DataTranslation) children;
			return null;
		} else
			return me;
	}

}
