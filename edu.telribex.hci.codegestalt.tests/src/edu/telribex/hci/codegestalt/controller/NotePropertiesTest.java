/*
 * Checks the property source of a note's edit part. Setting the "X" property to the string "70"
 * moves the note and its background to x 70 and leaves y, width and height unchanged. After layout
 * validation the figure has the same bounds. The X descriptor's cell editor validator returns an
 * error message for text that is not a number or is negative, and null for a valid value.
 */
package edu.telribex.hci.codegestalt.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import edu.telribex.hci.codegestalt.JavaProjectFixture;
import edu.telribex.hci.codegestalt.controller.command.NoteCreateCommand;
import edu.telribex.hci.codegestalt.editor.CgtEditor;
import edu.telribex.hci.codegestalt.model.Note;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.jupiter.api.Test;

public class NotePropertiesTest {

	@Test
	public void propertySourceMovesNoteAndRejectsBadInput() throws Exception {
		JavaProjectFixture fixture = new JavaProjectFixture("NotePropertiesTest");
		try {
			CgtEditor editor = fixture.openDiagram("properties.cgt");
			GraphicalViewer viewer = editor.getGraphicalViewer();
			Note note = new Note();
			note.setBounds(new Rectangle(10, 20, 150, 50));
			// The note is added through the command stack so that a NoteEditPart is registered for
			// it.
			viewer.getEditDomain().getCommandStack().execute(new NoteCreateCommand(editor.getModel(), note));
			NoteEditPart part = (NoteEditPart) viewer.getEditPartRegistry().get(note);

			IPropertySource source = (IPropertySource) part.getAdapter(IPropertySource.class);
			IPropertyDescriptor x = null;
			// The descriptor is found by its display name; if none is named "X", x stays null and
			// the test fails where x is first used.
			for (IPropertyDescriptor descriptor : source.getPropertyDescriptors())
				if (descriptor.getDisplayName().equals("X"))
					x = descriptor;
			source.setPropertyValue(x.getId(), "70");
			Rectangle moved = new Rectangle(70, 20, 150, 50);
			assertEquals(moved, note.getBounds());
			assertEquals(moved, note.getBackground().getBounds());
			// Runs pending layout, so the figure's bounds reflect the model before they are
			// compared.
			part.getFigure().getUpdateManager().performValidation();
			assertEquals(moved, part.getFigure().getBounds());

			// The cell editor needs a parent Composite; the viewer's control serves, and the
			// editor is disposed after the checks.
			CellEditor cellEditor = x.createPropertyEditor((Composite) viewer.getControl());
			ICellEditorValidator validator = cellEditor.getValidator();
			assertEquals("Not a number", validator.isValid("abc"));
			// The expected message, including its double space, must match the validator's text
			// exactly.
			assertEquals("Value must be >=  0", validator.isValid("-1"));
			assertNull(validator.isValid("5"));
			cellEditor.dispose();
		} finally {
			fixture.dispose();
		}
	}
}
