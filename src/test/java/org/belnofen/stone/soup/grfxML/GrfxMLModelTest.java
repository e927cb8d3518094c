package org.belnofen.stone.soup.grfxML;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;

/**
 * The grfxML model through GrfxMLEngine: page.grfxml (nodes, every geometry, an action, an
 * anchor, a prototype copy and a plugin) is loaded, linked and written back.
 */
public class GrfxMLModelTest
{
	private static String path(String name) throws Exception
	{
		return new File(GrfxMLModelTest.class.getResource(name).toURI()).getPath();
	}

	private static GrfxMLEngine load(String name) throws Exception
	{
		GrfxMLEngine engine = new GrfxMLEngine(null, "test", null, null);
		engine.loadPage(path(name));
		assertNotNull("page loaded", engine.BASE);
		return engine;
	}

	private static DataNode child(GrfxMLEngine engine, int index)
	{
		return engine.BASE.getROOT().getChildren().get(index);
	}

	@Test
	public void writtenPageLoadsAgainToTheSameModel() throws Exception
	{
		GrfxMLEngine engine = load("page.grfxml");
		String written = engine.togrfxML();

		String[] tags = { "<line id=\"diagonal\">", "<circle>", "<polygon>", "<arc>", "<star>", "<rPolygon>", "<textArea>",
				"<image>", "<null>", "<actionRotate>", "<anchorToFile>", "<org.belnofen.stone.soup.grfxML.plugin.geometry.Oval id=\"oval\">" };
		for (int i = 0; i < tags.length; i++)
		{
			assertTrue(tags[i], written.indexOf(tags[i]) > -1);
		}

		// b1 is a copy of the prototype "button", changed by its own tags.
		DataNode b1 = child(engine, 1);
		assertEquals("b1", b1.getId());
		assertTrue(b1.getShape().get(0) instanceof DataRectangle);
		assertEquals(200, b1.getTranslation().getPosition().getValueY());
		assertSame(b1.getBehaviour().getSelected(), engine.getAPI().getField("b1.pressed"));
		assertEquals(1, b1.getProcess().size());
		assertTrue(b1.getProcess().get(0) instanceof DataActionToggle);

		GrfxMLEngine again = new GrfxMLEngine(null, "again", null, null);
		again.loadPage(new ByteArrayInputStream(written.getBytes("UTF-8")), "written");
		assertEquals(written, again.togrfxML());
	}

	@Test
	public void referencesResolveThroughTheDataLinker() throws Exception
	{
		GrfxMLEngine engine = load("page.grfxml");
		DataNode box = child(engine, 0);

		// <position id="origin"/> in the node is the point "origin" of DATA.
		DataPoint origin = (DataPoint) engine.getAPI().getField("origin");
		assertSame(origin, engine.BASE.getDATA().get(0));
		assertSame(origin, box.getTranslation().getPosition());
		assertEquals(5, box.getTranslation().getPosition().getValueX());

		// The plugin's argument <points id="ring"/> is the polygon's point list, which the
		// plugin filled when the page started.
		DataPolygon polygon = (DataPolygon) box.getShape().get(2);
		assertEquals(12, polygon.getPoints().size());
		assertSame(polygon.getPoints(), engine.getAPI().getField("ring"));
	}

	@Test
	public void prototypesBuiltThroughTheApi() throws Exception
	{
		GrfxMLEngine engine = load("page.grfxml");
		APInterface api = engine.getAPI();
		DataChildren target = engine.BASE.getROOT().getChildren();

		DataNode copy = api.buildPrototype("button", "b2", target);
		assertSame(copy, target.get(2));
		assertSame(copy.getBehaviour().getSelected(), api.getField("b2.pressed"));
		assertNull(api.buildPrototype("nothing", "b3", target));

		// From source: the child's visible state refers to the behaviour's "over".
		String source = "<node><translation><position x=\"1\" y=\"1\"/></translation><behaviour><over id=\"over\"/></behaviour>"
				+ "<children><node><translation><visible id=\"over\"/></translation></node></children></node>";
		DataNode dragger = api.buildPrototype(source, "d1", 30, 40, target, true);
		assertEquals(30, dragger.getTranslation().getPosition().getValueX());
		assertSame(dragger.getBehaviour().getOver(), dragger.getChildren().get(0).getTranslation().getVisible());
		assertSame(dragger.getBehaviour().getOver(), api.getField("d1.over"));
	}

	@Test
	public void actionFieldReferenceIsLinked() throws Exception
	{
		// <running id="go"/> in the action refers to the behaviour's selected state "go".
		String page = "<grfxML><ROOT><children><node id=\"spinner\"><behaviour><selected id=\"go\" state=\"false\"/></behaviour>"
				+ "<process><actionRotate><running id=\"go\"/></actionRotate></process></node></children></ROOT></grfxML>";
		GrfxMLEngine engine = new GrfxMLEngine(null, "linked", null, null);
		engine.loadPage(new ByteArrayInputStream(page.getBytes("UTF-8")), "linked");
		DataNode spinner = child(engine, 0);
		assertSame(spinner.getBehaviour().getSelected(), spinner.getProcess().get(0).running);
	}

	@Test
	public void exclusiveActionSetKeepsWorkingWhenItsGroupGrows() throws Exception
	{
		String page = "<grfxML><ROOT><children><node id=\"menu\"><process><actionSet><group><state state=\"true\"/></group>"
				+ "</actionSet></process></node></children></ROOT></grfxML>";
		GrfxMLEngine engine = new GrfxMLEngine(null, "set", null, null);
		engine.loadPage(new ByteArrayInputStream(page.getBytes("UTF-8")), "set");
		DataActionSet set = (DataActionSet) child(engine, 0).getProcess().get(0);
		set.process();

		DataState added = new DataState(false);
		set.group.add(added, this);
		set.process();
		added.setValue(true, this);
		set.process();
		assertFalse(set.group.get(0).getValue());
		assertTrue(set.group.get(1).getValue());
	}

	@Test
	public void droppedStateIsWrittenAndReadBack() throws Exception
	{
		String page = "<grfxML><ROOT><children><node id=\"target\"><behaviour><dropped state=\"true\"/></behaviour></node>"
				+ "</children></ROOT></grfxML>";
		GrfxMLEngine engine = new GrfxMLEngine(null, "dropped", null, null);
		engine.loadPage(new ByteArrayInputStream(page.getBytes("UTF-8")), "dropped");
		assertTrue(child(engine, 0).getBehaviour().getDropped().getValue());

		GrfxMLEngine again = new GrfxMLEngine(null, "again", null, null);
		again.loadPage(new ByteArrayInputStream(engine.togrfxML().getBytes("UTF-8")), "written");
		assertTrue(child(again, 0).getBehaviour().getDropped().getValue());
	}

	@Test
	public void anchorLoadsTheRelativePageAndBackReturns() throws Exception
	{
		GrfxMLEngine engine = load("page.grfxml");
		String first = engine.currentPage;
		DataAnchorToFile anchor = (DataAnchorToFile) child(engine, 0).getAnchors().get(0);

		anchor.getTrigger().setValue(true, this);
		GrfxMLProcessor.process(engine.getAPI(), anchor);
		for (int wait = 0; wait < 100 && GrfxMLLoader.isLoading(engine); wait++)
		{
			Thread.sleep(50);
		}
		assertTrue(engine.currentPage, engine.currentPage.endsWith("other.grfxml"));
		assertEquals("Other page", engine.BASE.getINFO().getTitle().getValue());

		engine.back();
		assertEquals(first, engine.currentPage);
		assertEquals("Test page", engine.BASE.getINFO().getTitle().getValue());
	}

	@Test
	public void starTagsWithoutValuesKeepTheDefaults() throws Exception
	{
		String page = "<grfxML><ROOT><children><node><shape><star><radiusA/><sides/></star></shape></node></children></ROOT></grfxML>";
		GrfxMLEngine engine = new GrfxMLEngine(null, "star", null, null);
		engine.loadPage(new ByteArrayInputStream(page.getBytes("UTF-8")), "star");
		DataStar star = (DataStar) child(engine, 0).getShape().get(0);
		assertEquals(20, star.radiusA.getValue());
		assertEquals(5, star.getSides().getValue());
	}

	@Test
	public void lineBoundsRunFromTheSmallerToTheLargerEnd() throws Exception
	{
		DataPoint bounds = new DataPoint();
		new GeometryLine(new GrfxMLEngine(null, "line", null, null), new DataPoint(), bounds, DataState.TRUE, new DataScale(), new DataColor(), DataState.TRUE,
				new DataPoint(), new DataPoint(), new DataPoint(100, 60), new DataPoint(0, 0), new DataSize(1));
		assertEquals(0, bounds.getValueXMin());
		assertEquals(100, bounds.getValueXMax());
		assertEquals(0, bounds.getValueYMin());
		assertEquals(60, bounds.getValueYMax());
	}

	@Test
	public void textHoldingAQuoteIsWrittenAndReadBack() throws Exception
	{
		String page = "<grfxML><ROOT><children><node><shape><textArea><text><string value='say \"hi\" & <go'/></text></textArea>"
				+ "</shape></node></children></ROOT></grfxML>";
		GrfxMLEngine engine = new GrfxMLEngine(null, "quote", null, null);
		engine.loadPage(new ByteArrayInputStream(page.getBytes("UTF-8")), "quote");

		GrfxMLEngine again = new GrfxMLEngine(null, "again", null, null);
		again.loadPage(new ByteArrayInputStream(engine.togrfxML().getBytes("UTF-8")), "written");
		DataTextArea text = (DataTextArea) child(again, 0).getShape().get(0);
		assertEquals("say \"hi\" & <go", text.getText().get(0).getValue());
	}
}
