/*
 * Checks the call relation between two methods of one class as shown in the diagram editor.
 * Selecting a method shows a non-permanent preview of its calls, entered in both members' maps
 * under the other member's handle identifier and given its own edit part. The preview becomes
 * permanent through the anchor button's command, which undo reverses, or through a left click on
 * the preview's connection. The test body creates the fixture and tearDown disposes it.
 */
package edu.telribex.hci.codegestalt.controller;

import static org.junit.jupiter.api.Assertions.*;

import edu.telribex.hci.codegestalt.JavaProjectFixture;
import edu.telribex.hci.codegestalt.controller.command.TypeCreateCommand;
import edu.telribex.hci.codegestalt.editor.CgtEditor;
import edu.telribex.hci.codegestalt.model.CallRelation;
import edu.telribex.hci.codegestalt.model.Member;
import edu.telribex.hci.codegestalt.model.Type;
import edu.telribex.hci.codegestalt.view.ui.CallRelationAnchorButtonFigure;

import java.util.Map;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.jdt.core.IType;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CallRelationTest {

	private JavaProjectFixture fixture;

	@AfterEach
	void tearDown() throws Exception {
		fixture.dispose();
	}

	/**
	 * Scans the part's scaled feedback layer and returns the first call-anchor button's command,
	 * or null when no such button is shown.
	 */
	private static Command anchorCommand(EditPart part) {
		for (Object figure : LayerManager.Helper.find(part).getLayer(LayerConstants.SCALED_FEEDBACK_LAYER).getChildren())
			if (figure instanceof CallRelationAnchorButtonFigure)
				return ((CallRelationAnchorButtonFigure) figure).getCommand();
		return null;
	}

	@Test
	void selectedMethodPreviewsItsCallsAndKeepsThemByAnchorOrClick() throws Exception {
		fixture = new JavaProjectFixture("CallRelationTest");
		fixture.addSource("p", "K", "package p; public class K { void caller() { callee(); } void callee() {} }");
		CgtEditor editor = fixture.openDiagram("test.cgt");
		IType k = fixture.findType("p.K");
		Type type = TypeCreateCommand.createType(k, 3);
		editor.getModel().addChild(type);
		type.setTags(type.getTags());
		// Both methods take no parameters, so the JDT method handles are looked up with an empty
		// signature array.
		Member caller = type.findMember(k.getMethod("caller", new String[0]));
		Member callee = type.findMember(k.getMethod("callee", new String[0]));
		GraphicalViewer viewer = editor.getGraphicalViewer();
		Map<?, ?> parts = viewer.getEditPartRegistry();
		CommandStack stack = viewer.getEditDomain().getCommandStack();

		// Selecting the caller creates the preview. The test expects the same relation object in
		// the caller's outgoing map and the callee's incoming map.
		viewer.select((EditPart) parts.get(caller));
		CallRelation outgoing = caller.getOutgoingCalls().get(callee.getHandleIdentifier());
		assertFalse(outgoing.isPermanent());
		assertSame(outgoing, callee.getIncomingCalls().get(caller.getHandleIdentifier()));
		assertTrue(parts.get(outgoing) instanceof CallRelationEditPart);

		// Moving the selection detaches the caller's preview, so the callee's incoming relation is
		// read again rather than reused.
		viewer.select((EditPart) parts.get(callee));
		assertFalse(outgoing.isAttached());
		CallRelation incoming = callee.getIncomingCalls().get(caller.getHandleIdentifier());
		assertFalse(incoming.isPermanent());
		// After the anchor command runs, deselecting no longer removes the relation. Its tooltip
		// is expected to name both methods.
		stack.execute(anchorCommand((EditPart) parts.get(callee)));
		viewer.deselectAll();
		assertTrue(incoming.isPermanent() && incoming.isAttached());
		String tip = ((Label) ((GraphicalEditPart) parts.get(incoming)).getFigure().getToolTip()).getText();
		assertTrue(tip.contains("caller") && tip.contains("callee"), tip);

		// Undo removes the kept relation from both members' maps.
		stack.undo();
		assertTrue(caller.getOutgoingCalls().isEmpty() && callee.getIncomingCalls().isEmpty());

		viewer.select((EditPart) parts.get(caller));
		CallRelation clicked = caller.getOutgoingCalls().get(callee.getHandleIdentifier());
		while (viewer.getControl().getDisplay().readAndDispatch());
		PolylineConnection edge = (PolylineConnection) ((GraphicalEditPart) parts.get(clicked)).getFigure();
		Point middle = edge.getPoints().getMidpoint();
		// The midpoint is in figure coordinates; translateToAbsolute converts it to the control
		// coordinates that SWT mouse events carry.
		edge.translateToAbsolute(middle);
		Event event = new Event();
		// A left-button down and up at the same point form a click on the edge.
		event.button = 1;
		event.x = middle.x;
		event.y = middle.y;
		viewer.getControl().notifyListeners(SWT.MouseDown, event);
		viewer.getControl().notifyListeners(SWT.MouseUp, event);
		assertTrue(clicked.isPermanent() && clicked.isAttached());
	}
}
