/*
 * Checks inheritance relations on a diagram holding A, B (which extends A) and an unrelated D,
 * while C (which extends B) exists only in source. Selecting B previews exactly one relation, to
 * A, drawn light gray. The outgoing anchor command makes it permanent and black. Undo detaches it
 * and removes its edit part, and redo brings back the same object. Saving, closing and reopening
 * the file keeps it permanent and black with nothing selected.
 */
package edu.telribex.hci.codegestalt.controller;

import static org.junit.jupiter.api.Assertions.*;

import edu.telribex.hci.codegestalt.JavaProjectFixture;
import edu.telribex.hci.codegestalt.controller.command.TypeCreateCommand;
import edu.telribex.hci.codegestalt.editor.CgtEditor;
import edu.telribex.hci.codegestalt.model.InheritanceRelation;
import edu.telribex.hci.codegestalt.model.Type;

import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class InheritanceRelationTest {

	private JavaProjectFixture fixture;

	@AfterEach
	void tearDown() throws Exception {
		fixture.dispose();
	}

	/**
	 * Builds the diagram type for a fully qualified JDT type name, with 0 as given, and adds it to
	 * the diagram model before re-setting its own tags.
	 */
	private Type add(CgtEditor editor, String name) throws Exception {
		Type type = TypeCreateCommand.createType(fixture.findType(name), 0);
		editor.getModel().addChild(type);
		type.setTags(type.getTags());
		return type;
	}

	@Test
	void selectedTypePreviewsItsSuperTypeAndTheAnchorCommandKeepsIt() throws Exception {
		fixture = new JavaProjectFixture("InheritanceRelationTest");
		fixture.addSource("p", "A", "package p; public class A {}");
		fixture.addSource("p", "B", "package p; public class B extends A {}");
		fixture.addSource("p", "C", "package p; public class C extends B {}");
		fixture.addSource("p", "D", "package p; public class D {}");
		CgtEditor editor = fixture.openDiagram("test.cgt");
		// C is left off the diagram, and the test expects B's incoming map to stay empty and its
		// incoming anchor command not to be executable.
		Type a = add(editor, "p.A"), b = add(editor, "p.B"), d = add(editor, "p.D");
		GraphicalViewer viewer = editor.getGraphicalViewer();
		TypeEditPart bPart = (TypeEditPart) viewer.getEditPartRegistry().get(b);

		viewer.select(bPart);
		InheritanceRelation relation = b.getOutgoingInheritances().get(a.getHandleIdentifier());
		assertEquals(1, b.getOutgoingInheritances().size());
		assertSame(relation, a.getIncomingInheritances().get(b.getHandleIdentifier()));
		// a detached relation takes other ends, and then hashes as the equal one does
		InheritanceRelation moved = new InheritanceRelation(d, d);
		moved.setChild(b);
		moved.setSuper(a);
		assertTrue(new HashSet<InheritanceRelation>(List.of(relation)).contains(moved));
		assertTrue(b.getIncomingInheritances().isEmpty());
		assertTrue(d.getIncomingInheritances().isEmpty() && d.getOutgoingInheritances().isEmpty());
		IFigure edge = ((InheritanceRelationEditPart) viewer.getEditPartRegistry().get(relation)).getFigure();
		// Light gray marks a preview; black marks a kept relation.
		assertEquals(ColorConstants.lightGray, edge.getForegroundColor());
		assertFalse(bPart.getIncomingInheritancesAnchorButton().getCommand().canExecute());

		CommandStack stack = viewer.getEditDomain().getCommandStack();
		Command keep = bPart.getOutgoingInheritancesAnchorButton().getCommand();
		stack.execute(keep);
		assertEquals(ColorConstants.black, edge.getForegroundColor());
		// Once the relation is kept, the same command can't run a second time.
		assertFalse(keep.canExecute());
		viewer.deselectAll();
		assertTrue(relation.isPermanent() && relation.isAttached());

		stack.undo();
		assertFalse(relation.isAttached());
		assertTrue(b.getOutgoingInheritances().isEmpty() && a.getIncomingInheritances().isEmpty());
		// After undo, the relation has no edit part in the registry.
		assertNull(viewer.getEditPartRegistry().get(relation));
		stack.redo();
		assertTrue(relation.isPermanent() && relation.isAttached());

		// The reopened editor has new model objects, so B is found again through its JDT type, and
		// the relation is found again by A's handle identifier.
		editor.doSave(null);
		IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
		IWorkbenchPage page = editor.getSite().getPage();
		page.closeEditor(editor, false);
		editor = (CgtEditor) IDE.openEditor(page, file, CgtEditor.ID);
		Type reopened = editor.getModel().findType(fixture.findType("p.B"));
		InheritanceRelation kept = reopened.getOutgoingInheritances().get(a.getHandleIdentifier());
		assertTrue(kept.isPermanent());
		Object keptPart = editor.getGraphicalViewer().getEditPartRegistry().get(kept);
		assertEquals(ColorConstants.black, ((InheritanceRelationEditPart) keptPart).getFigure().getForegroundColor());
	}
}
