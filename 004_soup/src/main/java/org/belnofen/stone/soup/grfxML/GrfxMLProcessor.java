/*
 * Static helpers that run a GrfxML scene: integer point and scalar arithmetic on mjdb fields,
 * forward and reverse coordinate transforms, mouse event decoding, per-node hit testing with
 * hover, select, drag and rotate state, step counting for actions, anchor dispatch, and reflective
 * construction of elements from XML. All state is static and shared: the statistics counters and
 * z, the highest z order hit so far in the current pass. z only grows between calls to
 * resetCounters, which sets it back to -1. The per-node process runs the node's actions, then
 * either the behaviour pass or a plain hit test, then its anchors. The translate methods recompute
 * a result only when the source or a relevant translation view value reports a change.
 */
package org.belnofen.stone.soup.grfxML;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.belnofen.stone.soup.math.IntMath;
import org.belnofen.stone.soup.mjdb.data.field.FloatField;
import org.belnofen.stone.soup.mjdb.data.field.IntField;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.Point2DField;
import org.belnofen.stone.soup.mjdb.data.field.Point3DField;
import org.belnofen.stone.soup.xml.XmlElement;

public class GrfxMLProcessor {
	/**
	 * Statistics counters: recomputed translations, behaviour passes, running actions and
	 * processed nodes. Each is incremented by the matching process or translate method and zeroed
	 * by resetCounters.
	 */
	static int translationCount = 0;
	static int behaviourCount = 0;
	static int actionCount = 0;
	static int nodeCount = 0;
	/**
	 * Highest z order of a node hit by the mouse in the current pass. Starting at -1 lets a node
	 * with z order 0 still win a hit.
	 */
	static int z = -1;
	
	public static void add(IntField a, IntField b, IntField r) throws LockException{
		r.setValue(a.getValue()+b.getValue(),r);
	}
	
	/**
	 * Works per component, reading both inputs before writing each one, so r may be the same field
	 * as a or b, as the translate methods rely on.
	 */
	public static void add(Point2DField a, Point2DField b, Point2DField r) throws LockException{
		r.setValueX(a.getValueX()+b.getValueX(),r);
		r.setValueY(a.getValueY()+b.getValueY(),r);
	}
		
	public static void angle(Point2DField a, IntField r) throws LockException{
		r.setValue(IntMath.angle(a.getValueX(),a.getValueY()),a);
	}

	/**
	 * The destination is the second argument here, unlike the arithmetic helpers, which take it
	 * last.
	 */
	public static void copy(Point2DField a, Point2DField b) throws LockException {
		b.setValueX(a.getValueX(),b);
		b.setValueY(a.getValueY(),b);		
	}
	
	public static void copy(Point3DField a, Point3DField b) throws LockException {
		b.setValueX(a.getValueX(),b);
		b.setValueY(a.getValueY(),b);		
		b.setValueZ(a.getValueZ(),b);		
	}
	
	/**
	 * A scratch DataPoint holds b minus a, so neither argument is modified.
	 */
	public static int distance(Point2DField a, Point2DField b) throws LockException{
		DataPoint r = new DataPoint();
		sub(b,a,r);
		
		return IntMath.distance(r.getValueX(),r.getValueY());
	}
	
	/**
	 * Maps the x, y and z components to red, green and blue, with the alpha field as the fourth
	 * argument of java.awt.Color.
	 */
	public static Color getColorFor(DataColor c){
		return new Color(c.getValueX(),c.getValueY(),c.getValueZ(),c.alpha);
	}
	
	/**
	 * Computes b + (a - b) / 2 with integer division, which truncates toward zero, so an odd gap
	 * leans toward b. For example a.x=5, b.x=0 gives 2, while a.x=0, b.x=5 gives -2 + 5 = 3.
	 */
	public static void middle(Point2DField a, Point2DField b, Point2DField r) throws LockException{
		r.setValueX(((a.getValueX()-b.getValueX())/2)+b.getValueX(),r);
		r.setValueY(((a.getValueY()-b.getValueY())/2)+b.getValueY(),r);
	}
	
	/**
	 * The old view position is saved into lastPositionView before the new one is written, so
	 * velocityView becomes the movement since the previous event. The engine's mouseOffset shifts
	 * raw event coordinates into view space.
	 */
	public static void mouseMoved(GrfxMLEngine engine, DataMouse mouse, MouseEvent ev){
		try {
			copy(mouse.positionView, mouse.lastPositionView);
			mouse.positionView.setValueX(ev.getX()+engine.mouseOffset.x, mouse);
			mouse.positionView.setValueY(ev.getY()+engine.mouseOffset.y, mouse);
			sub(mouse.positionView,mouse.lastPositionView,mouse.velocityView);
		} catch (LockException e) {
		}
		
		// Only the engine's base mouse pans the scene. While a button is down and sticky is set,
		// the ROOT translation moves by this event's velocity.
		if (mouse == engine.BASE.MOUSE) {
			if (mouse.getButtonDown().getValue()&&mouse.sticky.getValue()){
				try {
					sub(mouse.positionView,mouse.lastPositionView,mouse.velocityView);
					add(engine.BASE.ROOT.translation.position,mouse.velocityView,engine.BASE.ROOT.translation.position);
				} catch (LockException e) {
				}
			}
		}
		

	}
	
	/**
	 * Pressed flags are set only while buttonReleased is false. The BUTTON3 modifier bit routes
	 * the event to the button-2 fields, and any other button goes to button 1. A click count above
	 * 1 also sets the matching double-click flags.
	 */
	public static void mousePressed(DataMouse mouse, MouseEvent ev){
		try {
			if (!mouse.buttonReleased.getValue()) {
				mouse.getButtonDown().setValue(true,mouse);
				mouse.buttonPressed.setValue(true,mouse);
				if (ev.getClickCount()>1) {
					mouse.buttonDoubleClicked.setValue(true,mouse);
				}
				if ((ev.getModifiers() & MouseEvent.BUTTON3_MASK)>0) {
					mouse.getButton2Down().setValue(true,mouse);
					mouse.button2Pressed.setValue(true,mouse);
					if (ev.getClickCount()>1) {
						mouse.button2DoubleClicked.setValue(true,mouse);
					}
				} else {
					mouse.getButton1Down().setValue(true,mouse);
					mouse.button1Pressed.setValue(true,mouse);
					if (ev.getClickCount()>1) {
						mouse.button1DoubleClicked.setValue(true,mouse);
					}
				}
			}
		} catch (LockException e) {
		}
	}	
	
	/**
	 * Always clears the general down flag and raises buttonReleased. It then does the same for
	 * button 2 when the BUTTON3 modifier bit is set, and for button 1 otherwise.
	 */
	public static void mouseReleased(DataMouse mouse, MouseEvent ev){
		try {
			mouse.getButtonDown().setValue(false,mouse);
			mouse.buttonReleased.setValue(true,mouse);

			if ((ev.getModifiers() & MouseEvent.BUTTON3_MASK)>0) {
				mouse.getButton2Down().setValue(false,mouse);
				mouse.button2Released.setValue(true,mouse);
			} else {
				mouse.getButton1Down().setValue(false,mouse);
				mouse.button1Released.setValue(true,mouse);
			}
		} catch (LockException e) {
		}
	}	
	
	/**
	 * The int cast truncates toward zero: 7 * 0.5f = 3.5 stores 3.
	 */
	public static void mult(IntField a, FloatField b, IntField r) throws LockException{
		r.setValue((int)(a.getValue()*b.getValue()),r);
	}

	public static void mult(IntField a, IntField b, IntField r) throws LockException{
		r.setValue(a.getValue()*b.getValue(),r);
	}
	
	/**
	 * Hit-tests the node against every queued mouse event, updates its behaviour flags, and
	 * returns the z the caller should keep as the topmost hit. An invisible node, a node below the
	 * incoming z, or an empty event queue returns z unchanged. Events are replayed on a clone of
	 * the base mouse, so the base mouse's position is not moved here, though its held node, cursor
	 * mode and buttonPressed flag can change.
	 */
	public static int  process(GrfxMLEngine engine, int z, DataBehaviour behaviour, DataNode node, DataTranslation translation){
		try {
			if (node.translation.visibleView.getValue()==false) {
				return z;
			}
			int zdepth = node.getZOrder();
			if (zdepth<z) {
				return z;
			}
			boolean inside = false;
			
			if (engine.BASE.MOUSE.getCutEventsSize()==0) {
				return z;
			}
			// One clone serves all queued events, so position and button flags build up across
			// them in queue order.
			DataMouse clonedMouse = engine.BASE.MOUSE.getClone();
			behaviourCount++;
			for (int i=0; i<engine.BASE.MOUSE.getCutEventsSize(); i++) {
				processMouseEvent(engine,engine.BASE.MOUSE.getCutEvent(i), clonedMouse);
				// Maps the clone into the node's own coordinates before testing it against the
				// shape geometries.
				clonedMouse.translate(node.translation);
				DataShape shape = node.shape;
				boolean hit = false;
				for (int j=0; j<shape.size(); j++) {
					Geometry g = shape.get(j).getGeometry(engine);
					// A hit needs a geometry that contains the point and a view position inside
					// the node translation's window. The first matching geometry ends the search.
					if ((g!=null)&&(g.contains(clonedMouse.position, clonedMouse.positionView)&&node.getTranslation().inWindow(clonedMouse.positionView))){
						hit = true;
						break;
					}
				}
				// On a hit at or above the current z, this node becomes the over node and a
				// previous over node with a lower z order loses its over flag. The local z is
				// raised, so later events in the loop compare against it.
				if (hit&&(zdepth>=z)) {
					z = zdepth;
					DataNode over = clonedMouse.getOver();
					if ((over != null)&&(over.getZOrder()<zdepth)) {
						over.getBehaviour().getOver().setValue(false, node);
					}
					behaviour.over.setValue(true, node);
					clonedMouse.setOver(node);
					clonedMouse.translate(translation);
				} else {
					behaviour.over.setValue(false, node);
				}
				// A release outside toggle mode, with ctrl up, deselects the node. If the node was
				// held, it also reports dropped and the base mouse lets go of it.
				if (behaviour.selectable.getValue()){
					if (clonedMouse.buttonReleased.getValue()&&
							!behaviour.toggled.getValue()&&
							!DataKey.ctrlDown()) {
						behaviour.selected.setValue(false, behaviour);
						if (engine.BASE.MOUSE.getHeld()==node) {
							behaviour.dropped.setValue(true, behaviour);
							engine.BASE.MOUSE.setHeld(null);
						}
					}
					if (hit&&(zdepth>=z)) {
						engine.BASE.MOUSE._cursorMode = Cursor.HAND_CURSOR;
						// Unless shift is down, a press that hits this node is consumed on both
						// the clone and the base mouse. With shift down the flag stays set for
						// nodes processed later in the pass.
						if (engine.BASE.MOUSE.buttonPressed.getValue()) {
							if (!DataKey.shiftDown()) {
								clonedMouse.buttonPressed.setValue(false, behaviour);
								engine.BASE.MOUSE.buttonPressed.setValue(false, behaviour);
							}
							// In toggle mode each press flips selection, taking or releasing the
							// held slot and the keyboard focus. Otherwise a press always selects
							// and holds the node.
							if (behaviour.toggled.getValue()) {
								if (behaviour.selected.getValue()) {
									behaviour.selected.setValue(false, behaviour);
									engine.BASE.MOUSE.setHeld(null);
									setFocus(engine, node.shape,false);
								} else {
									behaviour.selected.setValue(true, behaviour);
									engine.BASE.MOUSE.setHeld(node);
									setFocus(engine, node.shape,true);
								}
							} else {
								behaviour.selected.setValue(true, behaviour);
								engine.BASE.MOUSE.setHeld(node);
							}
						}
					}
				}
				// Rotating and dragging happen only while the node is selected, the button is
				// down, ctrl is up and the mouse is not sticky. In every other case both flags are
				// cleared.
				if (behaviour.selected.getValue()&&
						!DataKey.ctrlDown()&&
						clonedMouse.getButtonDown().getValue()&&
						!clonedMouse.getSticky().getValue()) {
					// Process Rotatable
					if (behaviour.rotatable.getValue()){
						clonedMouse.translate(translation);
						// The node's rotation is set to the angle of the mouse position after the
						// mouse is mapped through the given translation.
						angle(clonedMouse.position,node.translation.rotation);
						behaviour.rotating.setValue(true, node);
					} else {
						behaviour.rotating.setValue(false, node);
					}

					// Process Draggable
					if (behaviour.draggable.getValue()){
						clonedMouse.translate(translation);
						// Dragging adds the mouse's per-event velocity to the node position, so a
						// velocity of (3,-1) moves the node by (3,-1).
						copy(clonedMouse.velocity,behaviour.velocity);
						engine.BASE.MOUSE._cursorMode = Cursor.MOVE_CURSOR;
						add(node.translation.position,behaviour.velocity,node.translation.position);
						behaviour.dragging.setValue(true, node);
					} else {
						behaviour.dragging.setValue(false, node);
					}				
				} else {
					behaviour.rotating.setValue(false, node);
					behaviour.dragging.setValue(false, node);
				}
				
				if (hit) {
					inside = true;
				}
			}
			// The result is never below the incoming z, because a hit has already raised the local
			// z to zdepth.
			if ((inside)&&(zdepth>z)){
				return zdepth;
			} else {
				return z;
			}
		} catch (LockException le) {
			// A LockException anywhere abandons the rest of this node's pass and keeps the
			// incoming z.
			return z;
		}
	}

	
	/**
	 * Advances an action by one step per call. A stopped action only watches startTrigger, which
	 * starts it at step 0 and raises start. A running action honours stopTrigger first and
	 * otherwise steps in its direction. start and end are cleared on entry, so each stays true for
	 * a single call. The action's own process runs afterwards while it is still running.
	 */
	public static void process(DataAction action) throws LockException{
	
		if (action.running.getValue()==true) {
			actionCount++;
			action.start.setValue(false, action);
			action.end.setValue(false, action);
			if (action.stopTrigger.getValue()) {
				action.stopTrigger.setValue(false, action);
				action.running.setValue(false, action);
				return;
			}
			// When a forward step passes steps, a looped action wraps to 0 and raises start and
			// end. A pingpong action turns BACKWARD at steps and raises end. Any other action
			// stops and raises end. With steps=3, a looped action yields 1, 2, 3, 0, 1, and so on.
			if (action.direction.getValue().equals("FORWARD")) {
				action.currentStep.inc(action);
				if (action.currentStep.getValue()>action.steps.getValue()) {
					if (action.looped.getValue()==true) {
						action.currentStep.setValue(0, action);
						action.start.setValue(true, action);
						action.end.setValue(true, action);
					} else {
						if (action.pingpong.getValue()==true) {
							action.currentStep.setValue(action.steps.getValue(), action);
							action.direction.setValue( "BACKWARD", action);
							action.end.setValue(true, action);
						} else {
							action.running.setValue(false, action) ;
							action.end.setValue(true, action);
						}
					}
				}
			} else {
				// Backward mirrors this with a bound of 0 or below: looped jumps to steps,
				// pingpong turns FORWARD at 0 and raises start. With steps=3, pingpong yields 1,
				// 2, 3, 3, 2, 1, 0, 1. A direction other than FORWARD or BACKWARD leaves the step
				// unchanged.
				if (action.direction.getValue().equals("BACKWARD")) {
					action.currentStep.dec(action);
					if (action.currentStep.getValue()<=0) {
						if (action.looped.getValue()==true) {
							action.currentStep.setValue(action.steps.getValue(), action);
							action.start.setValue(true, action);
							action.end.setValue(true, action);
						} else {
							if (action.pingpong.getValue()==true) {
								action.currentStep.setValue(0, action);
								action.direction.setValue("FORWARD", action);
								action.start.setValue(true, action);
							} else {
								action.running.setValue(false, action) ;
								action.end.setValue(true, action);
							}
						}
					}
				}	
			}
		} else {
			action.start.setValue(false, action);
			action.end.setValue(false, action);
			if (action.startTrigger.getValue()) {
				action.startTrigger.setValue(false, action);
				action.start.setValue(true, action);
				action.running.setValue(true, action);
				action.currentStep.setValue(0, action );
			}
		}
		if (action.running.getValue() == true) {
			action.process();
		}
	}
	
	/**
	 * The trigger is cleared before dispatch, so each trigger fires once. The anchor's concrete
	 * type picks the APInterface call, and an anchor of another type only has its trigger cleared.
	 */
	public static void process(APInterface api, DataAnchor anchor) throws LockException{
		if (anchor.trigger.getValue()) {
			anchor.trigger.setValue(false,anchor);
			if (anchor instanceof DataAnchorToFile) {
				api.load(((DataAnchorToFile)anchor).file);
			} else {
			if (anchor instanceof DataAnchorToWebPage) {
				api.showWebPage(((DataAnchorToWebPage)anchor).file.getValue());
			} else {
			if (anchor instanceof DataAnchorSendCommand) {
				api.sendCommand(((DataAnchorSendCommand)anchor).command.getValue());
			} else {
			if (anchor instanceof DataAnchorBack) {
				api.back();
			} else {
			if (anchor instanceof DataAnchorReload) {
				api.reload();
			}}}}}
		}
	}
	
	public static void process(APInterface api, DataAnchors anchors) throws LockException{
		for (int i=0; i<anchors.size(); i++) {
			DataAnchor a = anchors.get(i);
			process(api, a);
		}
	}
	
	/**
	 * Per-node entry point. Actions run first, so their changes apply before hit testing. A node
	 * with a behaviour gets the behaviour pass, and its result is stored in the shared z. Any
	 * other visible node is hit-tested against the base mouse directly. Any exception silently
	 * skips the rest of the node, including its anchors and nodeCount.
	 */
	public static void process(GrfxMLEngine engine, APInterface api, DataNode node, DataTranslation translation) {
		try {
			process(node.process);			
			if (node.behaviour!=null) {
			
				z = process(engine, z, node.behaviour, node, translation);
			} else {
			
				if (node.translation.visibleView.getValue()) {
					boolean inside = false;
					for (int i=0; i<node.shape.size(); i++) {
						Geometry g = node.shape.get(i).getGeometry(engine);
						if ((g!=null)&&(g.contains(engine.BASE.MOUSE.position, engine.BASE.MOUSE.positionView))){
							inside = true;
							break;
						}				
					}
					if (inside) {
						// Without a behaviour, a hit only raises z when strictly above it and
						// clears a lower over node's flag. The node itself never becomes the over
						// node.
						if (z < node.getZOrder()) {
							z = node.getZOrder();
							DataNode over = engine.BASE.MOUSE.getOver();
							if ((over != null)&&(over.getZOrder()<z)) {
								over.getBehaviour().getOver().setValue(false, node);
							}
						}
					}						
				}
			}
			process(api, node.anchors);
			nodeCount++;
		} catch (Exception e) {}
	}
	
	public static void process(DataProcess process) throws LockException {
		for (int i=0; i< process.size(); i++) {
			process(process.get(i));
		}
	}
	
	/**
	 * Dispatches move, press and release events; every other event id is ignored.
	 */
	public static void processMouseEvent(GrfxMLEngine engine,MouseEvent ev, DataMouse mouse ) {
		switch (ev.getID()){
		case MouseEvent.MOUSE_MOVED:
			mouseMoved(engine,mouse,ev);
			break;
		case MouseEvent.MOUSE_PRESSED:
			mousePressed(mouse,ev);
			break;
		case MouseEvent.MOUSE_RELEASED:
			mouseReleased(mouse,ev);
			break;
		default:
			break;
		
		}
	}
	
	/**
	 * Must run before each pass, since z otherwise keeps the highest z order seen in earlier
	 * passes.
	 */
	static void resetCounters() {
		behaviourCount = 0;
		actionCount = 0;
		translationCount = 0;
		nodeCount = 0;
		z = -1;
	}
	
	/**
	 * Rotates by the negated angle, undoing rotate. Unlike rotate, it has no shortcut for
	 * multiples of 360.
	 */
	public static void reverseRotate(Point2DField a, IntField rotation, Point2DField r) throws LockException {
		int xa ;
		int ya ;
	
		xa = IntMath.cos( -rotation.getValue(), a.getValueX()) - IntMath.sin( -rotation.getValue(), a.getValueY());		
		
		ya = IntMath.sin( -rotation.getValue(), a.getValueX()) + IntMath.cos( -rotation.getValue(), a.getValueY());		
		r.setValueX(xa,a);
		r.setValueY(ya,a);
		
	}

	/**
	 * Division truncates toward zero after the float division. A scale of 0 gives an infinite or
	 * NaN quotient, which the int cast turns into an int extreme or 0.
	 */
	public static void reverseScale(Point2DField a, FloatField b, Point2DField r) throws LockException {
		r.setValueX((int)(a.getValueX()/b.getValue()),r);
		r.setValueY((int)(a.getValueY()/b.getValue()),r);
	}
				
	/**
	 * Undoes translate in reverse order. Flavour 0 subtracts the position, then both flavours
	 * divide by the scale and rotate back. Other flavours leave res untouched. Unlike translate,
	 * it always recomputes.
	 */
	public static void reverseTranslate(DataPoint plain, TagModifier modifier, DataTranslation translation, DataPoint res) throws LockException {
		switch (modifier.flavour) {
		case 0: // translate with position, rotation and scale ( uses view values )
			copy(plain, res);
			sub(res,translation.positionView,res);
			reverseScale(res,translation.scaleView, res);
			reverseRotate(res,translation.rotationView, res);
			break;
		case 3: // translate with scale and rotation
			copy(plain, res);
			reverseScale(res,translation.scaleView, res);
			reverseRotate(res,translation.rotationView, res);
			break;
		}
	}
	
	/**
	 * Any multiple of 360, including 0 and negative multiples, copies the point unchanged and
	 * skips the IntMath trigonometry. Other angles use x' = x cos - y sin and y' = x sin + y cos.
	 */
	public static void rotate(Point2DField a, IntField rotation, Point2DField r) throws LockException {
		int xa ;
		int ya ;
		if (rotation.getValue() % 360 == 0) {
			copy(a, r);
			return;
		}	
		
		xa = IntMath.cos( rotation.getValue(), a.getValueX()) - IntMath.sin( rotation.getValue(), a.getValueY());		
		
		ya = IntMath.sin( rotation.getValue(), a.getValueX()) + IntMath.cos( rotation.getValue(), a.getValueY());		
		r.setValueX(xa,a);
		r.setValueY(ya,a);
		
	}
				
	/**
	 * Rotates about center by offsetting the point, rotating, then shifting back.
	 */
	public static void rotate(Point2DField center, Point2DField a, IntField rotation, Point2DField r ) throws LockException {
		int xap , yap;
	
		xap = IntMath.cos( rotation.getValue(), a.getValueX()-center.getValueX()) -
		      IntMath.sin( rotation.getValue(), a.getValueY()-center.getValueY());		
	
		yap = IntMath.sin( rotation.getValue(), a.getValueX()-center.getValueX()) +
	    	  IntMath.cos( rotation.getValue(), a.getValueY()-center.getValueY()); 
		r.setValueX(xap+center.getValueX(),a);
		r.setValueY(yap+center.getValueY(),a);
		
	}

	public static void scale(FloatField a, FloatField b, FloatField r) throws LockException {
		if (b.getValue() == 1.0f) {
			r.setValue((float)a.getValue(),r);
			return;
		}		
		r.setValue((float)(a.getValue()*b.getValue()),r);
	}

				
	/**
	 * A scale of exactly 1.0f copies the point. Other scales truncate toward zero, so (5,-5) times
	 * 0.5 gives (2,-2).
	 */
	public static void scale(Point2DField a, FloatField b, Point2DField r) throws LockException {
		if (b.getValue() == 1.0f) {
			r.setValueX(a.getValueX(),r);
			r.setValueY(a.getValueY(),r);			
			return;
		}		
		r.setValueX((int)(a.getValueX()*b.getValue()),r);
		r.setValueY((int)(a.getValueY()*b.getValue()),r);
	}
	
	/**
	 * Always removes focus from the currently focused text geometry first. When selecting, every
	 * GeometryText in the shape takes focus in turn, so the last one found keeps it.
	 */
	private static void setFocus(GrfxMLEngine engine, DataShape shape, boolean selected) throws LockException {
	
		if (engine.BASE.KEY._focus!=null) engine.BASE.KEY._focus.focusField.setValue(false, engine.BASE.KEY);
		if (!selected) return;
		
		for (int i=0; i<shape.size(); i++) {
			Geometry g= shape.get(i).getGeometry(engine);
			if (g!=null) {
				if (g instanceof GeometryText){		
					if (engine.BASE.KEY._focus!=null) engine.BASE.KEY._focus.focusField.setValue(false, engine.BASE.KEY);
					engine.BASE.KEY._focus =(GeometryText)g;
					engine.BASE.KEY._focus.focusField.setValue(true, engine.BASE.KEY);		
				}
			}
			
		} 
	}

	public static void sub(IntField a, IntField b, IntField r) throws LockException{
		r.setValue(a.getValue()-b.getValue(),r);
	}
	
	public static void sub(Point2DField a, Point2DField b, Point2DField r) throws LockException{
		r.setValueX(a.getValueX()-b.getValueX(),r);
		r.setValueY(a.getValueY()-b.getValueY(),r);
	}

	/**
	 * Flavour 0 rotates about the local origin, then scales, then adds the position. Flavour 3
	 * skips the position, and flavour 2 only scales. Flavours 0 and 3 skip the work when none of
	 * their inputs changed, leaving res as last computed. Flavour 2 always recomputes. With
	 * rotation 0, point (10,0), scale 2 and position (5,5), flavour 0 gives (25,5).
	 */
	public static void translate(DataPoint plain, TagModifier modifier, DataTranslation translation, DataPoint res) throws LockException {
		switch (modifier.flavour) {
		case 0: // translate with position, rotation and scale
			if ((plain.hasChanged())
					||(translation.rotationView.hasChanged())
					||(translation.scaleView.hasChanged())
					||(translation.positionView.hasChanged())) {
			
				rotate(plain, translation.rotationView, res);
				scale(res,translation.scaleView, res);
				add(res,translation.positionView, res);
				translationCount++;
			}
			break;
		case 2: // translate with scale
			scale(plain,translation.scaleView, res);
			translationCount++;
			break;
		case 3: // translate with scale and rotation
			if ((plain.hasChanged())
					||(translation.rotationView.hasChanged())
					||(translation.scaleView.hasChanged())) {
			
				rotate(plain, translation.rotationView, res);
				scale(res,translation.scaleView, res);
				translationCount++;
			}
			break;
		}
	}

	/**
	 * Makes res as long as plain by removing from the end or appending new points, then transforms
	 * the points pairwise. Each point still checks its own change flags.
	 */
	public static void translate(DataPoints plain, TagModifier modifier, DataTranslation translation, DataPoints res) throws LockException {
		if ((plain.hasChanged())
			||(translation.rotationView.hasChanged())
			||(translation.scaleView.hasChanged())
			||(translation.positionView.hasChanged())) {

			while (res.size()>plain.size()) {
				res.remove(res.get(res.size()-1), translation);
			}
			for (int i=0; i<plain.size(); i++) {
				while (res.size()<(i+1)) {
					res.add(new DataPoint(), translation);
				}
				translate(plain.get(i), modifier, translation, res.get(i));
			}
		}
	}


	public static void translate(DataScale plain, DataTranslation translation, DataScale res) throws LockException {
			if ((plain.hasChanged())||(translation.scaleView.hasChanged())) {
				scale(plain,translation.scaleView, res);
				translationCount++;
			}
	}


	/**
	 * Flavours 0 and 3 multiply the size by the scale view, truncated. Flavour 2 adds the rotation
	 * view value. Any other flavour leaves res unchanged.
	 */
	public static void translate(DataSize plain, TagModifier modifier, DataTranslation translation, DataSize res) throws LockException {
		switch (modifier.flavour) {
		case 0: // translate with scale
		case 3: // translate with scale
			if ((plain.hasChanged())||(translation.scaleView.hasChanged())) {
				mult(plain,translation.scaleView, res);
				translationCount++;
			}
			break;
		case 2: // translate with rotation
			if ((plain.hasChanged())||(translation.rotationView.hasChanged())) {
				add(plain,translation.rotationView, res);
				translationCount++;
			}
			break;
		}
	}
	
	/**
	 * A hidden translation forces res to false whatever plain holds; otherwise plain's value
	 * passes through.
	 */
	public static void translate(DataState plain, DataTranslation translation, DataState res) throws LockException {
			if ((plain.hasChanged())||(translation.visibleView.hasChanged())) {
				if (!translation.visibleView.getValue()) {
					res.setValue(false, translation);
				} else {
					res.setValue(plain.getValue(), plain);
				}
				translationCount++;
			}
	}


	/**
	 * Always applies the full rotate, scale and position offset, with no flavour choice.
	 */
	public static void translate(Point2DField plain, DataTranslation translation, Point2DField res) throws LockException {
		if ((plain.hasChanged())
				||(translation.rotationView.hasChanged())
				||(translation.scaleView.hasChanged())
				||(translation.positionView.hasChanged())) {
		
			copy(plain, res);
			rotate(plain, translation.rotationView, res);
			scale(res,translation.scaleView, res);
			add(res,translation.positionView, res);
			translationCount++;
		}
	}
	
	/**
	 * The element name, via NameHelper, gives the class. A constructor taking the engine is
	 * preferred over the public no-arg one. buildFromgrfxML is then invoked with the element.
	 * Lookup, instantiation and invocation failures propagate as exceptions.
	 */
	public static Object buildInstance(XmlElement e, GrfxMLEngine engine) throws Exception{
		Class c = Class.forName(NameHelper.toClassName(e.getName()));
		Constructor con = null;
		try {
			con =  c.getConstructor(Class.forName("org.belnofen.stone.soup.grfxML.GrfxMLEngine"));
		} catch (NoSuchMethodException nsme) {
			// nothing to do, we accept default constructors
		}
		Object instance = null;
		if (con == null) {
			instance = c.newInstance();
		} else {
			instance = con.newInstance(engine);
		}
		Method m = c.getMethod("buildFromgrfxML", NameHelper.BUILD_SIG);
		m.invoke(instance, e);
		return instance;
	}
	
	/**
	 * Tries an (engine, node) constructor first, then a node-only one, then the no-arg
	 * constructor.
	 */
	public static Object buildInstance(XmlElement e, GrfxMLEngine engine, DataNode node) throws Exception{
		Class c = Class.forName(NameHelper.toClassName(e.getName()));
		Constructor con = null;
		Object instance = null;
		try {
			con =  c.getConstructor(Class.forName("org.belnofen.stone.soup.grfxML.GrfxMLEngine"),Class.forName("org.belnofen.stone.soup.grfxML.DataNode"));
			instance = con.newInstance(engine,node);
		} catch (NoSuchMethodException nsme) {
			try {
				con =  c.getConstructor(Class.forName("org.belnofen.stone.soup.grfxML.DataNode"));
			} catch (NoSuchMethodException e1) {};
			if (con != null) instance = con.newInstance(node);
		}			
		if (con == null) {
			instance = c.newInstance();
		} 
		Method m = c.getMethod("buildFromgrfxML", NameHelper.BUILD_SIG);
		m.invoke(instance, e);
		return instance;
	}

	/**
	 * Uses the same constructor preference but loads through the given class loader and does not
	 * call buildFromgrfxML. The engine parameter type is resolved by this class's loader, so only
	 * a constructor declared with that same GrfxMLEngine class is found.
	 */
	public static Object buildInstance(ClassLoader cl, String className, GrfxMLEngine engine) throws Exception{
		Class c = cl.loadClass(className);
		Constructor con = null;
		try {
			con = c.getConstructor(Class.forName("org.belnofen.stone.soup.grfxML.GrfxMLEngine"));
		} catch (NoSuchMethodException nsme) {
			// nothing to do, we accept default constructors
		}
		return (con == null?c.newInstance():con.newInstance(engine));
	}

}
