/*
 * Tests the type edit part against real sources. Alpha has a field sharedValue and a method
 * ping(int); Beta extends Alpha, declares its own sharedValue, and has pong calling ping. Types
 * are built by hand from handle identifiers, with tag clouds made from their source, and press
 * drives the context buttons the way a user would. One test covers expanding and collapsing member
 * rows, the header label and the cloud's font sizes. The other covers the close button and delete
 * removing a type, its terms and its relations, and undo restoring them all.
 */
package edu.telribex.hci.codegestalt.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.telribex.hci.codegestalt.JavaProjectFixture;
import edu.telribex.hci.codegestalt.controller.command.CallRelationPermanentCommand;
import edu.telribex.hci.codegestalt.editor.CgtEditor;
import edu.telribex.hci.codegestalt.model.CallRelation;
import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.InheritanceRelation;
import edu.telribex.hci.codegestalt.model.Member;
import edu.telribex.hci.codegestalt.model.Tag;
import edu.telribex.hci.codegestalt.model.Type;
import edu.telribex.hci.codegestalt.model.TypeTagCloud;
import edu.telribex.hci.codegestalt.view.ui.AbstractContextButtonFigure;
import edu.telribex.hci.codegestalt.view.ui.CloseButtonFigure;
import edu.telribex.hci.codegestalt.view.ui.CollapseAllButtonFigure;
import edu.telribex.hci.codegestalt.view.ui.ExpandAllButtonFigure;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.jdt.core.IType;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class TypeEditPartTest {
	private JavaProjectFixture fixture;
	private GraphicalViewer viewer;
	private CommandStack stack;
	private CgtDiagram diagram;

	@BeforeEach
	public void setUp() throws Exception {
		fixture = new JavaProjectFixture("TypeEditPartTest");
		fixture.addSource("p", "Alpha", "package p;\npublic class Alpha {\n\tint sharedValue;\n"
				+ "\tvoid ping(int count) { sharedValue = count; }\n}\n");
		fixture.addSource("p", "Beta", "package p;\npublic class Beta extends Alpha {\n\tint sharedValue;\n"
				+ "\tvoid pong() { ping(1); }\n}\n");
		CgtEditor editor = fixture.openDiagram("types.cgt");
		viewer = editor.getGraphicalViewer();
		stack = viewer.getEditDomain().getCommandStack();
		diagram = editor.getModel();
	}

	@AfterEach
	public void tearDown() throws Exception {
		fixture.dispose();
	}

	/**
	 * Places the type as a 50 by 50 box at (x, 10) and builds its cloud from the JDT type's source
	 * text.
	 */
	private Type addType(String name, int x) throws Exception {
		IType jdtType = fixture.findType(name);
		Type type = new Type();
		type.setHandleIdentifier(jdtType.getHandleIdentifier());
		type.setBounds(new Rectangle(x, 10, 50, 50));
		diagram.addChild(type);
		type.setTags(TypeTagCloud.createFromSource(jdtType.getSource()));
		return type;
	}

	private GraphicalEditPart part(Object model) {
		return (GraphicalEditPart) viewer.getEditPartRegistry().get(model);
	}

	/**
	 * Selects the type and presses the button of the given kind on the feedback layer.
	 */
	private void press(Type type, Class<?> kind) {
		// Selecting the type shows its buttons on the feedback layer. Every button of the given
		// kind is pressed, with a null event.
		viewer.select(part(type));
		for (Object figure : LayerManager.Helper.find(part(type)).getLayer(LayerConstants.SCALED_FEEDBACK_LAYER).getChildren())
			if (kind.isInstance(figure))
				((AbstractContextButtonFigure) figure).mousePressed(null);
		while (Display.getCurrent().readAndDispatch());
	}

	private boolean shown(String term) {
		// Scans the diagram's shown tags by term; returns false when none matches.
		for (Tag tag : diagram.getShownTagChildren())
			if (tag.getTerm().equals(term))
				return true;
		return false;
	}

	@Test
	public void expandAndCollapseButtonsShowMemberRowsHeaderAndCloud() throws Exception {
		Type alpha = addType("p.Alpha", 10);
		press(alpha, ExpandAllButtonFigure.class);
		// Expanding gives Alpha its two members, with ping at index 1, and resizes the type to its
		// predicted size, with the background following.
		assertEquals(2, alpha.getMembers().size());
		assertEquals(alpha.predictSize(), alpha.getSize());
		assertEquals(alpha.getBounds(), alpha.getBackground().getBounds());

		Member ping = alpha.getMembers().get(1);
		Label row = (Label) part(ping).getFigure();
		// A member row reads name, parameter types, a colon and the return type.
		assertEquals("ping(int) : void", row.getText());
		assertNotNull(row.getIcon());
		Label name = (Label) part(alpha.getHeader()).getFigure().getChildren().get(0);
		assertEquals("Alpha", name.getText());
		assertNotNull(name.getIcon());
		List<?> rows = part(alpha).getFigure().getChildren();
		// The type figure has four children, and ping's row is the third.
		assertEquals(4, rows.size());
		assertEquals(row, rows.get(2));

		IFigure cloud = part(alpha.getTags()).getFigure();
		assertEquals(alpha.getTags().getTagsSortedByTerms().size(), cloud.getChildren().size());
		// sharedValue occurs twice in Alpha's source and Alpha once; the test expects the "shared"
		// label in a larger font than the "alpha" label.
		int heavy = 0, light = 0;
		for (Object term : cloud.getChildren()) {
			Label label = (Label) term;
			if (label.getText().equals("shared"))
				heavy = label.getFont().getFontData()[0].getHeight();
			if (label.getText().equals("alpha"))
				light = label.getFont().getFontData()[0].getHeight();
		}
		assertTrue(heavy > light);

		// Collapsing removes the members and their parts through the command stack, so a single
		// undo restores both rows.
		press(alpha, CollapseAllButtonFigure.class);
		assertEquals(0, alpha.getMembers().size());
		assertNull(part(ping));
		stack.undo();
		assertEquals(2, alpha.getMembers().size());
	}

	@Test
	public void closeButtonAndDeleteRemoveTypeAndItsTerms() throws Exception {
		Type alpha = addType("p.Alpha", 10);
		Type beta = addType("p.Beta", 300);
		// "shared" is shown while both types carry it.
		assertTrue(shown("shared"));
		press(alpha, ExpandAllButtonFigure.class);
		press(beta, ExpandAllButtonFigure.class);
		// The inheritance is kept through Beta's anchor command, and a call from pong to ping is
		// made permanent, so closing Beta has two relations to remove.
		stack.execute(((TypeEditPart) part(beta)).getOutgoingInheritancesAnchorButton().getCommand());
		InheritanceRelation inheritance = beta.getOutgoingInheritances().get(alpha.getHandleIdentifier());
		CallRelation call = new CallRelation(beta.getMembers().get(1), alpha.getMembers().get(1));
		stack.execute(new CallRelationPermanentCommand(List.of(call)));
		// The header icon is kept in order to check that closing Beta disposes it.
		Image icon = ((Label) part(beta.getHeader()).getFigure().getChildren().get(0)).getIcon();

		// After closing Beta, only Alpha carries "shared", so the tag is no longer shown. Beta's
		// own term tag is gone, Alpha's incoming inheritance and call maps are empty, and no close
		// button is left on the feedback layer.
		press(beta, CloseButtonFigure.class);
		assertFalse(diagram.getTypeChildren().contains(beta));
		assertNull(part(beta));
		assertTrue(icon.isDisposed());
		assertFalse(shown("shared"));
		assertNull(diagram.getTagChildren().get("beta"));
		assertTrue(alpha.getIncomingInheritances().isEmpty() && alpha.getMembers().get(1).getIncomingCalls().isEmpty());
		assertNull(part(inheritance));
		assertNull(part(call));
		for (Object figure : LayerManager.Helper.find(part(diagram)).getLayer(LayerConstants.SCALED_FEEDBACK_LAYER).getChildren())
			assertFalse(figure instanceof CloseButtonFigure);

		// Undo restores Beta, its terms and both relations together with their parts.
		stack.undo();
		assertTrue(diagram.getTypeChildren().contains(beta));
		assertTrue(shown("shared"));
		assertNotNull(diagram.getTagChildren().get("beta"));
		assertNotNull(part(inheritance));
		assertNotNull(part(call));

		// A delete request has the same effect as the close button and also detaches both
		// relations.
		stack.execute(part(beta).getCommand(new GroupRequest(RequestConstants.REQ_DELETE)));
		assertFalse(diagram.getTypeChildren().contains(beta));
		assertFalse(shown("shared"));
		assertFalse(inheritance.isAttached() || call.isAttached());
	}
}
