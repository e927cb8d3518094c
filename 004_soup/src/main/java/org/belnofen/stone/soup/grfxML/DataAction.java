package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.mjdb.data.field.NullField;
import org.belnofen.stone.soup.xml.XmlElement;

/**
 * Base of the actions a node runs (see GrfxMLProcessor.process(DataAction)). While running, an
 * action steps currentStep through 0 to steps, in direction FORWARD or BACKWARD, and calls
 * process on each step. startTrigger starts it and stopTrigger stops it; looped restarts it at the
 * end and pingpong turns it round. start and end are true for the one step on which it starts or
 * ends. Subclasses handle their own child tags and pass the rest to buildFromElement and
 * copyFromElement.
 */
public abstract class DataAction extends NullField implements ITag
{
	public static String	DEFAULT_ID		= "_Action";

	DataNode				parent;

	DataSize				steps			= new DataSize(TagModifier.SIZE_TYPE_COUNT, 10);
	DataSize				currentStep		= new DataSize(TagModifier.SIZE_TYPE_COUNT, 0);
	DataString				direction		= new DataString("FORWARD");
	DataState				running			= new DataState(false);
	DataState				looped			= new DataState(false);
	DataState				pingpong		= new DataState(false);
	DataState				start			= new DataState(false);
	DataState				end			= new DataState(false);
	DataState				startTrigger		= new DataState(false);
	DataState				stopTrigger		= new DataState(false);

	public DataAction(DataNode parent)
	{
		this.parent = parent;
		try
		{
			setId(DEFAULT_ID, this);
		}
		catch (LockException e)
		{
		}
	}

	/**
	 * Reads one of the common child tags into a fresh field.
	 *
	 * @return false when the tag is not a common one
	 */
	public boolean buildFromElement(XmlElement element)
	{
		if (element == null)
		{
			return false;
		}
		String name = element.getName();

		if (name.equals("steps"))
		{
			steps = new DataSize(TagModifier.SIZE_TYPE_COUNT, 10);
			steps.buildFromgrfxML(element, TagModifier.SIZE_TYPE_COUNT);
		}
		else if (name.equals("currentStep"))
		{
			currentStep = new DataSize(TagModifier.SIZE_TYPE_COUNT, 0);
			currentStep.buildFromgrfxML(element, TagModifier.SIZE_TYPE_COUNT);
		}
		else if (name.equals("direction"))
		{
			direction = new DataString("FORWARD");
			direction.buildFromgrfxML(element);
		}
		else if (name.equals("running"))
		{
			running = new DataState(false);
			running.buildFromgrfxML(element);
		}
		else if (name.equals("looped"))
		{
			looped = new DataState(false);
			looped.buildFromgrfxML(element);
		}
		else if (name.equals("pingpong"))
		{
			pingpong = new DataState(false);
			pingpong.buildFromgrfxML(element);
		}
		else if (name.equals("start"))
		{
			start = new DataState(false);
			start.buildFromgrfxML(element);
		}
		else if (name.equals("end"))
		{
			end = new DataState(false);
			end.buildFromgrfxML(element);
		}
		else if (name.equals("startTrigger"))
		{
			startTrigger = new DataState(false);
			startTrigger.buildFromgrfxML(element);
		}
		else if (name.equals("stopTrigger"))
		{
			stopTrigger = new DataState(false);
			stopTrigger.buildFromgrfxML(element);
		}
		else
		{
			return false;
		}
		return true;
	}

	/**
	 * Writes one of the common child tags into the field held.
	 *
	 * @return false when the tag is not a common one
	 */
	public boolean copyFromElement(XmlElement element)
	{
		if (element == null)
		{
			return false;
		}
		String name = element.getName();

		if (name.equals("steps"))
		{
			steps.copyFromgrfxML(element, TagModifier.SIZE_TYPE_COUNT);
		}
		else if (name.equals("currentStep"))
		{
			currentStep.copyFromgrfxML(element, TagModifier.SIZE_TYPE_COUNT);
		}
		else if (name.equals("direction"))
		{
			direction.copyFromgrfxML(element);
		}
		else if (name.equals("running"))
		{
			running.copyFromgrfxML(element);
		}
		else if (name.equals("looped"))
		{
			looped.copyFromgrfxML(element);
		}
		else if (name.equals("pingpong"))
		{
			pingpong.copyFromgrfxML(element);
		}
		else if (name.equals("start"))
		{
			start.copyFromgrfxML(element);
		}
		else if (name.equals("end"))
		{
			end.copyFromgrfxML(element);
		}
		else if (name.equals("startTrigger"))
		{
			startTrigger.copyFromgrfxML(element);
		}
		else if (name.equals("stopTrigger"))
		{
			stopTrigger.copyFromgrfxML(element);
		}
		else
		{
			return false;
		}
		return true;
	}

	public abstract DataAction getClone();

	public abstract DataAction getClone(String baseName);

	/**
	 * Gives the clone copies of the common fields.
	 */
	public void getClonedElements(DataAction clone)
	{
		clone.steps = steps.getClone();
		clone.currentStep = currentStep.getClone();
		clone.direction = direction.getClone();
		clone.running = running.getClone();
		clone.looped = looped.getClone();
		clone.pingpong = pingpong.getClone();
		clone.start = start.getClone();
		clone.end = end.getClone();
		clone.startTrigger = startTrigger.getClone();
		clone.stopTrigger = stopTrigger.getClone();
	}

	public void getClonedElements(String baseName, DataAction clone)
	{
		clone.steps = steps.getClone(baseName);
		clone.currentStep = currentStep.getClone(baseName);
		clone.direction = direction.getClone(baseName);
		clone.running = running.getClone(baseName);
		clone.looped = looped.getClone(baseName);
		clone.pingpong = pingpong.getClone(baseName);
		clone.start = start.getClone(baseName);
		clone.end = end.getClone(baseName);
		clone.startTrigger = startTrigger.getClone(baseName);
		clone.stopTrigger = stopTrigger.getClone(baseName);
	}

	public DataSize getCurrentStep()
	{
		return currentStep;
	}

	public DataNode getParent()
	{
		return parent;
	}

	public DataSize getSteps()
	{
		return steps;
	}

	/**
	 * One step of the action's own work, called by GrfxMLProcessor while the action runs.
	 */
	protected abstract void process();

	public void register(DataLinker linker)
	{
		try
		{
			linker.add(steps, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(currentStep, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(direction, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(running, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(looped, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(pingpong, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(start, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(end, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(startTrigger, this);
		}
		catch (LockException e)
		{
		}
		try
		{
			linker.add(stopTrigger, this);
		}
		catch (LockException e)
		{
		}
	}

	/**
	 * Swaps oldField for newField in the common fields only. Subclasses call it from
	 * replace(Field, Field, boolean), so it must not dispatch back to that method.
	 */
	public void replace(Field oldField, Field newField)
	{
		if (parent == oldField)
		{
			parent = (DataNode) newField;
		}
		if (steps == oldField)
		{
			steps = (DataSize) newField;
		}
		if (currentStep == oldField)
		{
			currentStep = (DataSize) newField;
		}
		if (direction == oldField)
		{
			direction = (DataString) newField;
		}
		if (running == oldField)
		{
			running = (DataState) newField;
		}
		if (looped == oldField)
		{
			looped = (DataState) newField;
		}
		if (pingpong == oldField)
		{
			pingpong = (DataState) newField;
		}
		if (start == oldField)
		{
			start = (DataState) newField;
		}
		if (end == oldField)
		{
			end = (DataState) newField;
		}
		if (startTrigger == oldField)
		{
			startTrigger = (DataState) newField;
		}
		if (stopTrigger == oldField)
		{
			stopTrigger = (DataState) newField;
		}
	}

	/**
	 * Swaps oldField for newField in the action's own fields and, through replace(Field, Field),
	 * in the common ones.
	 */
	public abstract void replace(Field oldField, Field newField, boolean deep);

	public void resetChanged()
	{
		super.resetChanged();
		steps.resetChanged();
		currentStep.resetChanged();
		direction.resetChanged();
		running.resetChanged();
		looped.resetChanged();
		pingpong.resetChanged();
		start.resetChanged();
		end.resetChanged();
		startTrigger.resetChanged();
		stopTrigger.resetChanged();
	}

	/**
	 * Writes the common child tags only; subclasses wrap them in their own tag.
	 */
	public String togrfxML(String tag)
	{
		String text = "";

		text += steps.togrfxML(new DataSize(10), "steps", TagModifier.SIZE_TYPE_COUNT);
		text += currentStep.togrfxML(new DataSize(0), "currentStep", TagModifier.SIZE_TYPE_COUNT);
		text += direction.togrfxML(new DataString("FORWARD"), "direction");
		text += running.togrfxML(DataState.FALSE, "running");
		text += looped.togrfxML(DataState.FALSE, "looped");
		text += pingpong.togrfxML(DataState.FALSE, "pingpong");
		text += start.togrfxML(DataState.FALSE, "start");
		text += end.togrfxML(DataState.FALSE, "end");
		text += startTrigger.togrfxML(DataState.FALSE, "startTrigger");
		text += stopTrigger.togrfxML(DataState.FALSE, "stopTrigger");

		return text;
	}

	public String togrfxML(String tag, TagModifier modifier)
	{
		return togrfxML(tag);
	}

	public String toString()
	{
		if (GrfxMLEngine.DEBUG)
		{
			return togrfxML(DEFAULT_ID.substring(1));
		}
		return "<" + DEFAULT_ID.substring(1) + "/>";
	}
}
