/*
 * Checks note creation through the context action. The action places a note at the cursor with the
 * text "Double click to edit" and a 150 by 50 size, and registers edit parts for both the note and
 * its background. An open request on the note's part starts in-place editing in a Text child of
 * the viewer control, and a DefaultSelection event commits the typed text. Two undos then revert
 * first the edit and then the creation.
 */
package edu.telribex.hci.codegestalt.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import edu.telribex.hci.codegestalt.JavaProjectFixture;
import edu.telribex.hci.codegestalt.editor.CgtEditor;
import edu.telribex.hci.codegestalt.editor.context.NoteCreateAction;
import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.Note;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.text.TextFlow;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

public class NoteTest {

	@Test
	public void createNoteAtCursorEditTextInPlaceAndUndo() throws Exception {
		JavaProjectFixture fixture = new JavaProjectFixture("NoteTest");
		try {
			CgtEditor editor = fixture.openDiagram("notes.cgt");
			GraphicalViewer viewer = editor.getGraphicalViewer();
			Control control = viewer.getControl();
			CommandStack stack = viewer.getEditDomain().getCommandStack();
			// The expected position is read back from the display instead of being assumed to be
			// (40, 30), so the check holds wherever the cursor actually landed.
			Display.getCurrent().setCursorLocation(control.toDisplay(40, 30));
			Point cursor = control.toControl(Display.getCurrent().getCursorLocation());

			new NoteCreateAction(editor).run();

			CgtDiagram diagram = editor.getModel();
			// The diagram starts empty, so index 0 is the note the action just created.
			Note note = diagram.getNoteChildren().get(0);
			assertEquals("Double click to edit", note.getText());
			Rectangle bounds = new Rectangle(cursor.x, cursor.y, 150, 50);
			assertEquals(bounds, note.getBounds());
			NoteEditPart part = (NoteEditPart) viewer.getEditPartRegistry().get(note);
			NoteBgEditPart bgPart = (NoteBgEditPart) viewer.getEditPartRegistry().get(note.getBackground());
			// Runs pending layout before the figure bounds are compared with the model.
			part.getFigure().getUpdateManager().performValidation();
			assertEquals(bounds, part.getFigure().getBounds());
			assertEquals(bounds, bgPart.getFigure().getBounds());

			part.performRequest(new Request(RequestConstants.REQ_OPEN));
			Text text = null;
			// The in-place editor is found as a Text child of the viewer control; if there are
			// several, the last one wins.
			for (Control child : ((Composite) control).getChildren())
				if (child instanceof Text)
					text = (Text) child;
			text.setText("First line\nsecond line");
			// The DefaultSelection event commits the edit, and the text, including its newline,
			// reaches both the model and the figure's first TextFlow.
			text.notifyListeners(SWT.DefaultSelection, new Event());
			assertEquals("First line\nsecond line", note.getText());
			assertEquals("First line\nsecond line", ((TextFlow) part.getFigure().getChildren().get(0)).getText());

			// Undo runs in reverse order: first it reverts the text edit, then the note's
			// creation, which also removes the note's edit part.
			stack.undo();
			assertEquals("Double click to edit", note.getText());
			stack.undo();
			assertEquals(0, diagram.getNoteChildren().size());
			assertNull(viewer.getEditPartRegistry().get(note));
		} finally {
			fixture.dispose();
		}
	}
}
