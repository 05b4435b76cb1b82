/*
 * Tests the diagram's term tags using two types that carry the same cloud. Each test gets a fresh
 * project and diagram holding A and B, set up before it and disposed after it. The tests cover
 * font size by weight, placement at the weighted centre of the types, highlighting when a type is
 * selected, pinning and unpinning through the pin button with a tag region behind the tag, color
 * and font commands cloned from the tag's buttons, and deleting a tag with undo. Most tests turn
 * the tag overlay on first; with it off, only pinned tags keep edit parts.
 */
package edu.telribex.hci.codegestalt.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.telribex.hci.codegestalt.JavaProjectFixture;
import edu.telribex.hci.codegestalt.controller.command.ColorChangeCommand;
import edu.telribex.hci.codegestalt.controller.command.FontChangeCommand;
import edu.telribex.hci.codegestalt.controller.command.TagPinCommand;
import edu.telribex.hci.codegestalt.controller.command.TypeCreateCommand;
import edu.telribex.hci.codegestalt.editor.CgtEditor;
import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.Positionable;
import edu.telribex.hci.codegestalt.model.Tag;
import edu.telribex.hci.codegestalt.model.TagRegion;
import edu.telribex.hci.codegestalt.model.TagRegionWedge;
import edu.telribex.hci.codegestalt.model.Type;
import edu.telribex.hci.codegestalt.model.TypeTagCloud;
import edu.telribex.hci.codegestalt.view.TagFigure;

import java.util.List;
import java.util.TreeMap;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Two types share the terms "small" (weight 1) and "big" (weight 4), so both become shown tags.
 */
public class TagTest {
	private JavaProjectFixture fixture;
	private GraphicalViewer viewer;
	private CommandStack stack;
	private CgtDiagram diagram;
	private CgtDiagramEditPart contents;
	/**
	 * The first type; tests move it or give it a new cloud to see the tags react.
	 */
	private Type a;

	@BeforeEach
	public void openDiagramWithTwoTypes() throws Exception {
		fixture = new JavaProjectFixture("TagTest");
		fixture.addSource("p", "A", "package p; public class A {}");
		fixture.addSource("p", "B", "package p; public class B {}");
		CgtEditor editor = fixture.openDiagram("tags.cgt");
		viewer = editor.getGraphicalViewer();
		stack = viewer.getEditDomain().getCommandStack();
		diagram = editor.getModel();
		contents = (CgtDiagramEditPart) viewer.getContents();
		a = addType("p.A");
		addType("p.B");
	}

	@AfterEach
	public void close() throws Exception {
		fixture.dispose();
	}

	/**
	 * Each type gets cloud(1, 4), so both carry "small" at weight 1 and "big" at weight 4.
	 */
	private Type addType(String name) throws Exception {
		Type type = TypeCreateCommand.createType(fixture.findType(name), 0);
		diagram.addChild(type);
		type.setTags(cloud(1, 4));
		return type;
	}

	private static TypeTagCloud cloud(double small, double big) {
		// The TreeMap keeps the terms sorted by name, "big" before "small".
		TreeMap<String, Double> terms = new TreeMap<String, Double>();
		terms.put("small", small);
		terms.put("big", big);
		TypeTagCloud cloud = new TypeTagCloud();
		cloud.setTags(terms);
		return cloud;
	}

	private Tag tag(String term) {
		return diagram.getTagChildren().get(term);
	}

	private TagEditPart part(Object model) {
		return (TagEditPart) viewer.getEditPartRegistry().get(model);
	}

	/**
	 * Reads the height of the figure font's first FontData entry.
	 */
	private static int fontHeight(TagFigure figure) {
		return figure.getFont().getFontData()[0].getHeight();
	}

	@Test
	public void fontGrowsWithWeightAndASelectedTypeHighlightsItsTags() {
		contents.setTagOverlay(true);
		Tag small = tag("small");
		TagFigure smallFigure = part(small).getCastedView();
		TagFigure bigFigure = part(tag("big")).getCastedView();
		int height = fontHeight(smallFigure);
		int preferredHeight = smallFigure.getPreferredSize().height;
		// "big" weighs 4 against 1 for "small", so both its font and its preferred height are
		// larger.
		assertTrue(height < fontHeight(bigFigure));
		assertTrue(preferredHeight < bigFigure.getPreferredSize().height);

		// a tag stands at the weighted centre of its types and follows them
		Tag big = tag("big");
		assertTrue(big.getPreferredLocation().getDistance(big.getBounds().getCenter()) < 2);
		int x = big.getBounds().getCenter().x;
		// Both types give "big" weight 4, so its centre lies midway between them. Moving A 100 to
		// the right shifts the centre by 100 * 4 / (4 + 4) = 50.
		a.setLocation(a.getLocation().getTranslated(100, 0));
		assertTrue(big.getPreferredLocation().getDistance(big.getBounds().getCenter()) < 2);
		assertEquals(x + 50, big.getBounds().getCenter().x, 1);

		// Raising A's weight for "small" from 1 to 3 enlarges that tag's font, and the model size
		// follows the figure's new preferred size.
		a.setTags(cloud(3, 4));
		assertTrue(fontHeight(smallFigure) > height);
		assertTrue(smallFigure.getPreferredSize().height > preferredHeight);
		assertEquals(smallFigure.getPreferredSize(), small.getSize());

		// Selecting A makes its tags opaque, and deselecting clears that again.
		viewer.select((EditPart) viewer.getEditPartRegistry().get(a));
		assertTrue(smallFigure.isOpaque());
		viewer.deselectAll();
		assertFalse(smallFigure.isOpaque());
	}

	@Test
	public void pinButtonPinsWithARegionAndUnpinAndUndoReverseIt() {
		contents.setTagOverlay(true);
		Tag big = tag("big");
		TagEditPart part = part(big);
		viewer.select(part);
		// The same child list is checked after each step, so it is read as the feedback layer's
		// live list of buttons.
		List<?> buttons = LayerManager.Helper.find(part).getLayer(LayerConstants.SCALED_FEEDBACK_LAYER).getChildren();
		assertTrue(buttons.contains(part.getPinButton()));

		// Pinning puts a region with two wedges first in the diagram's children and the pinned tag
		// last, and adds color and font buttons next to the pin button.
		stack.execute(part.getPinButton().getCommand());
		TagRegion region = diagram.findTagRegionForTag(big);
		assertEquals(2, region.getChildren().size());
		List<Positionable> children = diagram.getChildren();
		assertSame(region, children.get(0));
		assertSame(big, children.get(children.size() - 1));
		assertTrue(buttons.contains(part.getColorButton()) && buttons.contains(part.getFontButton()));

		// Running the pin button's command again unpins: the region is removed, and the color
		// button goes while the pin button stays.
		stack.execute(part.getPinButton().getCommand());
		assertFalse(big.isPinned());
		assertNull(diagram.findTagRegionForTag(big));
		assertFalse(buttons.contains(part.getColorButton()));
		assertTrue(buttons.contains(part.getPinButton()));

		// Undoing the unpin restores the same region object, not a copy.
		stack.undo();
		assertTrue(big.isPinned());
		assertSame(region, diagram.findTagRegionForTag(big));
		assertTrue(buttons.contains(part.getColorButton()) && buttons.contains(part.getFontButton()));

		// With the overlay off, the pinned tag keeps the same edit part, and the region's part has
		// one child per wedge.
		contents.setTagOverlay(false);
		assertSame(part, part(big));
		assertEquals(2, ((EditPart) viewer.getEditPartRegistry().get(region)).getChildren().size());
		// the region's figure lays out in one pass, each wedge where its model says
		contents.getFigure().getUpdateManager().performUpdate();
		for (TagRegionWedge wedge : region.getChildren())
			assertEquals(wedge.getBounds(), ((GraphicalEditPart) viewer.getEditPartRegistry().get(wedge)).getFigure().getBounds());
		// Redo unpins again, so with the overlay off neither the tag nor the region has a part;
		// undo brings both back.
		stack.redo();
		assertNull(part(big));
		assertNull(viewer.getEditPartRegistry().get(region));
		stack.undo();
		assertNotNull(part(big));
		assertNotNull(viewer.getEditPartRegistry().get(region));
	}

	@Test
	public void colorAndFontCommandsClonedFromTheButtonsChangeRegionAndTag() {
		contents.setTagOverlay(true);
		Tag big = tag("big");
		TagEditPart part = part(big);
		// pin, unpin and pin again: the second pin makes a new region
		for (int i = 0; i < 3; i++)
			stack.execute(part.getPinButton().getCommand());
		contents.setTagOverlay(false);
		TagRegion region = diagram.findTagRegionForTag(big);
		RGB oldColor = region.getFillColor();
		String oldFont = big.getFontName();

		// The button's command is cloned, so the command the button holds stays as it is while the
		// clone gets a new color.
		ColorChangeCommand recolor = (ColorChangeCommand) ((ColorChangeCommand) part.getColorButton().getCommand()).clone();
		recolor.setColor(new RGB(10, 200, 30));
		stack.execute(recolor);
		// The wedge's figure takes its background color from the region's fill color, so both must
		// change together.
		IFigure wedge = ((GraphicalEditPart) viewer.getEditPartRegistry().get(region.getChildren().get(0))).getFigure();
		assertEquals(new RGB(10, 200, 30), region.getFillColor());
		assertEquals(new RGB(10, 200, 30), wedge.getBackgroundColor().getRGB());

		FontChangeCommand refont = (FontChangeCommand) ((FontChangeCommand) part.getFontButton().getCommand()).clone();
		refont.setFontName("Serif");
		stack.execute(refont);
		assertEquals("Serif", big.getFontName());
		assertEquals("Serif", part.getCastedView().getFont().getFontData()[0].getName());

		// Two undos revert the font first and then the color, the reverse of the order they were
		// executed.
		stack.undo();
		stack.undo();
		assertEquals(oldFont, big.getFontName());
		assertEquals(oldColor, region.getFillColor());
		assertEquals(oldColor, wedge.getBackgroundColor().getRGB());
	}

	@Test
	public void deleteRemovesATagAlsoAPinnedOneAndUndoRestoresIt() {
		contents.setTagOverlay(true);
		Tag small = tag("small");
		// Deleting an unpinned tag removes it from the diagram's tag map and the registry; undo
		// restores the same Tag object.
		stack.execute(part(small).getCommand(new GroupRequest(RequestConstants.REQ_DELETE)));
		assertNull(tag("small"));
		assertNull(part(small));
		stack.undo();
		assertSame(small, tag("small"));
		assertNotNull(part(small));

		contents.setTagOverlay(false);
		Tag big = tag("big");
		// The tag is pinned directly through TagPinCommand while the overlay is off, so it keeps a
		// part for the delete request. Deleting it also removes its region, and undo pins it again
		// with a region.
		stack.execute(new TagPinCommand(diagram, big));
		stack.execute(part(big).getCommand(new GroupRequest(RequestConstants.REQ_DELETE)));
		assertNull(tag("big"));
		assertFalse(diagram.getChildren().contains(big));
		assertNull(diagram.findTagRegionForTag(big));
		assertNull(part(big));
		stack.undo();
		assertTrue(big.isPinned());
		assertNotNull(diagram.findTagRegionForTag(big));
		assertNotNull(part(big));
	}
}
