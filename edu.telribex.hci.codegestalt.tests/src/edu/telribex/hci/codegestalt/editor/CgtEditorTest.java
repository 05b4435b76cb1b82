/*
 * Drives an open diagram editor the way a user would, through drop requests built from a
 * DndCreationFactory, move and resize requests, a synthesized key press, menu actions and
 * workspace edits to the Java sources. Each test works through the viewer's contents edit part and
 * the edit domain's command stack. It then checks the model, the viewer's edit-part registry and
 * the dirty flag. setUp creates Alpha and Beta, where Beta extends Alpha, and opens a diagram
 * file; tearDown disposes the project.
 */
package edu.telribex.hci.codegestalt.editor;

import static org.junit.jupiter.api.Assertions.*;

import edu.telribex.hci.codegestalt.JavaProjectFixture;
import edu.telribex.hci.codegestalt.controller.CgtDiagramEditPart;
import edu.telribex.hci.codegestalt.controller.command.InheritanceRelationPermanentCommand;
import edu.telribex.hci.codegestalt.controller.command.NoteCreateCommand;
import edu.telribex.hci.codegestalt.controller.command.TagPinCommand;
import edu.telribex.hci.codegestalt.controller.command.TypeAddMembersCommand;
import edu.telribex.hci.codegestalt.controller.factory.DndCreationFactory;
import edu.telribex.hci.codegestalt.editor.context.AddAllMembersAction;
import edu.telribex.hci.codegestalt.editor.context.CgtEditorContextMenuProvider;
import edu.telribex.hci.codegestalt.editor.context.NoteCreateAction;
import edu.telribex.hci.codegestalt.editor.context.RemoveAllMembersAction;
import edu.telribex.hci.codegestalt.model.InheritanceRelation;
import edu.telribex.hci.codegestalt.model.Note;
import edu.telribex.hci.codegestalt.model.Tag;
import edu.telribex.hci.codegestalt.model.Type;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CgtEditorTest {

	private JavaProjectFixture fixture;
	private CgtEditor editor;
	private IType alpha;
	private IType beta;

	@BeforeEach
	void setUp() throws Exception {
		fixture = new JavaProjectFixture("CgtEditorTest");
		fixture.addSource("p", "Alpha",
				"package p; public class Alpha { public int widgetCount; private int secret; public void widgetReset() {} }");
		fixture.addSource("p", "Beta", "package p; public class Beta extends Alpha { int widgetSize; }");
		alpha = fixture.findType("p.Alpha");
		beta = fixture.findType("p.Beta");
		editor = fixture.openDiagram("test.cgt");
	}

	@AfterEach
	void tearDown() throws Exception {
		fixture.dispose();
	}

	private CommandStack stack() {
		return editor.getGraphicalViewer().getEditDomain().getCommandStack();
	}

	private EditPart contents() {
		return editor.getGraphicalViewer().getContents();
	}

	/**
	 * Looks the model object up in the viewer's edit-part registry; a null result means the
	 * diagram shows no edit part for it, which several tests use to check what is displayed.
	 */
	private Object part(Object model) {
		return editor.getGraphicalViewer().getEditPartRegistry().get(model);
	}

	/**
	 * Builds the creation request a drag of the element would produce, with the element as the
	 * factory's selection and a drop point of (40,30). It asks the diagram's contents part for the
	 * command without executing it.
	 */
	private Command drop(Object element) {
		DndCreationFactory factory = new DndCreationFactory();
		factory.setData(new StructuredSelection(element));
		CreateRequest request = new CreateRequest();
		request.setFactory(factory);
		request.setLocation(new Point(40, 30));
		return contents().getCommand(request);
	}

	@Test
	void savedDiagramReopensWithTypesMembersAndNotes() throws Exception {
		// A one-slot array so the listener lambda can count PROP_DIRTY notifications.
		int[] dirtyEvents = { 0 };
		editor.addPropertyListener((source, id) -> dirtyEvents[0] += id == IEditorPart.PROP_DIRTY ? 1 : 0);
		stack().execute(drop(alpha));
		// Option 3 adds all three of Alpha's members, so the reopened diagram must show three.
		stack().execute(new TypeAddMembersCommand(editor.getModel().findType(alpha), 3));
		Note note = new Note();
		note.setText("hello");
		note.setBounds(new Rectangle(400, 20, 150, 50));
		stack().execute(new NoteCreateCommand(editor.getModel(), note));
		assertTrue(editor.isDirty());
		assertTrue(dirtyEvents[0] > 0);
		// Saves with a null progress monitor; afterwards the editor must report clean.
		editor.doSave(null);
		assertFalse(editor.isDirty());

		IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
		IWorkbenchPage page = editor.getSite().getPage();
		// Closing without saving and reopening the same file with the editor's ID makes the model
		// come back from the saved file, so the member edit parts and the note text prove they
		// were written.
		page.closeEditor(editor, false);
		editor = (CgtEditor) IDE.openEditor(page, file, CgtEditor.ID);
		Type type = editor.getModel().findType(alpha);
		assertEquals(3, type.getMembers().size());
		assertNotNull(part(type.getMembers().get(2)));
		assertEquals("hello", editor.getModel().getNoteChildren().get(0).getText());
		assertNotNull(part(editor.getModel().getNoteChildren().get(0)));
		assertFalse(editor.isDirty());
	}

	@Test
	void dropAddsEachTypeOnceAndIsUndoable() {
		// Dropping the package fragment adds Alpha and Beta in one command, the first at the drop
		// point and the two without overlap; the term widget, which both types use, appears as a
		// tag.
		stack().execute(drop(alpha.getPackageFragment()));
		Type alphaType = editor.getModel().findType(alpha);
		Type betaType = editor.getModel().findType(beta);
		assertNotNull(part(alphaType));
		assertEquals(new Point(40, 30), editor.getModel().getTypeChildren().get(0).getLocation());
		assertFalse(alphaType.getBounds().intersects(betaType.getBounds()));
		assertTrue(editor.getModel().getTagChildren().containsKey("widget"));
		// Types already in the diagram are refused, whether dropped as the type itself or through
		// its compilation unit.
		assertFalse(drop(alpha).canExecute());
		assertFalse(drop(beta.getCompilationUnit()).canExecute());

		// A single undo removes both types and all tags, and redo brings both back with the widget
		// tag weighed for each type.
		stack().undo();
		assertTrue(editor.getModel().getTypeChildren().isEmpty());
		assertTrue(editor.getModel().getTagChildren().isEmpty());
		stack().redo();
		assertEquals(2, editor.getModel().getTypeChildren().size());
		assertEquals(2, editor.getModel().getTagChildren().get("widget").getTypeWeightMap().size());
	}

	@Test
	void moveAndResizeAreUndoable() {
		stack().execute(drop(alpha));
		Type type = editor.getModel().findType(alpha);
		// The type's background part has no primary drag policy, so the move below is requested on
		// the type part instead.
		assertNull(((EditPart) part(type.getBackground())).getEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE));
		GraphicalEditPart typePart = (GraphicalEditPart) part(type);
		Rectangle start = type.getBounds();

		ChangeBoundsRequest move = new ChangeBoundsRequest(RequestConstants.REQ_MOVE_CHILDREN);
		move.setEditParts(typePart);
		move.setMoveDelta(new Point(30, 20));
		// Brings the figure up to date before the request is turned into a command.
		typePart.getFigure().getUpdateManager().performUpdate();
		stack().execute(contents().getCommand(move));
		assertEquals(start.getTranslated(30, 20), type.getBounds());
		// The background's bounds follow the type's bounds after the move.
		assertEquals(type.getBounds(), type.getBackground().getBounds());

		ChangeBoundsRequest resize = new ChangeBoundsRequest(RequestConstants.REQ_RESIZE_CHILDREN);
		resize.setEditParts(typePart);
		resize.setSizeDelta(new Dimension(50, 10));
		typePart.getFigure().getUpdateManager().performUpdate();
		stack().execute(contents().getCommand(resize));
		assertEquals(start.getTranslated(30, 20).resize(50, 10), type.getBounds());

		// Two undos revert the resize and then the move, back to the starting bounds.
		stack().undo();
		stack().undo();
		assertEquals(start, type.getBounds());
	}

	/**
	 * Feeds a synthesized 't' key event straight to the viewer's key handler, with no real
	 * keyboard input.
	 */
	private void pressT() {
		Event event = new Event();
		event.widget = editor.getGraphicalViewer().getControl();
		event.character = 't';
		event.keyCode = 't';
		editor.getGraphicalViewer().getKeyHandler().keyPressed(new KeyEvent(event));
	}

	@Test
	void keyTTogglesTagOverlay() {
		stack().execute(drop(alpha.getPackageFragment()));
		Tag widget = editor.getModel().getTagChildren().get("widget");
		// The unpinned tag has no edit part while the overlay is off.
		assertNull(part(widget));
		editor.getGraphicalViewer().select((EditPart) part(editor.getModel().findType(alpha)));
		pressT();
		assertTrue(((CgtDiagramEditPart) contents()).isTagOverlay());
		// the selected type highlights its terms as soon as the overlay shows them
		assertTrue(((GraphicalEditPart) part(widget)).getFigure().isOpaque());
		// A second press hides the overlay again; pinning the tag afterwards gives it an edit part
		// without the overlay.
		pressT();
		assertNull(part(widget));
		stack().execute(new TagPinCommand(editor.getModel(), widget));
		assertNotNull(part(widget));
	}

	@Test
	void deletingCompilationUnitRemovesItsTypes() throws Exception {
		stack().execute(drop(alpha.getPackageFragment()));
		Type alphaType = editor.getModel().findType(alpha);
		Type betaType = editor.getModel().findType(beta);
		InheritanceRelation relation = new InheritanceRelation(betaType, alphaType);
		// A permanent inheritance relation gets its own edit part, which must disappear together
		// with Beta.
		stack().execute(new InheritanceRelationPermanentCommand(List.of(relation)));
		assertNotNull(part(relation));
		// After the file is deleted, waitUntilRemoved pumps the display until the model drops
		// Beta. Alpha must stay but lose its incoming inheritance and the relation's part.
		beta.getCompilationUnit().delete(true, null);
		waitUntilRemoved(beta);
		assertFalse(editor.getModel().contains(beta));
		assertNull(part(betaType));
		assertTrue(editor.getModel().contains(alpha));
		assertTrue(alphaType.getIncomingInheritances().isEmpty());
		assertNull(part(relation));

		// a type deleted from its file's text, as the Package Explorer's Delete does
		((IFile) alpha.getResource()).setContents(new ByteArrayInputStream("package p;".getBytes()), true, false, null);
		waitUntilRemoved(alpha);
		assertFalse(editor.getModel().contains(alpha));
	}

	/**
	 * Runs at most 100 rounds, each dispatching every pending UI event and then sleeping 20 ms, so
	 * it stops after about two seconds of sleep. It returns silently, and the assertions that
	 * follow then fail. It must run on the UI thread, where Display.getCurrent() is not null.
	 */
	private void waitUntilRemoved(IType type) throws InterruptedException {
		for (int i = 0; i < 100 && editor.getModel().contains(type); i++) {
			while (Display.getCurrent().readAndDispatch())
				;
			Thread.sleep(20);
		}
	}

	@Test
	void contextMenuAndEditMenuReachTheEditorsActions() {
		stack().execute(drop(alpha));
		editor.getGraphicalViewer().select((EditPart) part(editor.getModel().findType(alpha)));
		ContextMenuProvider menu = (ContextMenuProvider) editor.getGraphicalViewer().getContextMenu();
		// menuAboutToShow fills the menu as if it were opened; undo is enabled because the drop is
		// on the stack.
		menu.menuAboutToShow(menu);
		assertTrue(menu.find(ActionFactory.UNDO.getId()).isEnabled());
		assertNotNull(menu.find(ActionFactory.DELETE.getId()));
		assertNotNull(menu.find(NoteCreateAction.ID));
		// The add-all and remove-all member actions sit in the expand and collapse submenus.
		assertNotNull(((IMenuManager) menu.find(CgtEditorContextMenuProvider.EXPAND_ID)).find(AddAllMembersAction.ID));
		assertNotNull(((IMenuManager) menu.find(CgtEditorContextMenuProvider.COLLAPSE_ID)).find(RemoveAllMembersAction.ID));

		// The global undo and redo handlers on the editor's action bars act on the diagram's own
		// command stack.
		IAction undo = editor.getEditorSite().getActionBars().getGlobalActionHandler(ActionFactory.UNDO.getId());
		undo.run();
		assertTrue(editor.getModel().getTypeChildren().isEmpty());
		editor.getEditorSite().getActionBars().getGlobalActionHandler(ActionFactory.REDO.getId()).run();
		assertTrue(editor.getModel().contains(alpha));
	}
}
