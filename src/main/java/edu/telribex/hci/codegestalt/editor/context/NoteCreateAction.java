package edu.telribex.hci.codegestalt.editor.context;

import edu.telribex.hci.codegestalt.Activator;
import edu.telribex.hci.codegestalt.controller.command.NoteCreateCommand;
import edu.telribex.hci.codegestalt.editor.CgtEditor;
import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.Note;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class NoteCreateAction extends SelectionAction {

	public static final String ID = "edu.telribex.hci.codegestalt.editor.NoteCreateAction";
	public static final String TEXT = "Create Note";
	public static final String TOOLTIP = "Create a Note to Annotate the Diagram";
	public static final ImageDescriptor ICON = Activator
			.getImageDescriptor("icons/CreateNote16.png");

	public NoteCreateAction(CgtEditor part) {
		super(part);

		setId(ID);
		setText(TEXT);
		setToolTipText(TOOLTIP);
		setImageDescriptor(ICON);
	}

	public CgtEditor getCastedWorkbenchPart() {
		// The cast holds because the only constructor takes a CgtEditor.
		return (CgtEditor) getWorkbenchPart();
	}

	/**
	 * This action is always enabled.
	 */
	@Override
	protected boolean calculateEnabled() {
		// The action stays enabled regardless of selection, so the menu offers it even when
		// nothing is selected.
		return true;
	}

	/**
	 * Create a note at the cursor location.
	 */
	@Override
	public void run() {
		// Get the current mouse location
		Point mousePos = Display.getCurrent().getCursorLocation();

		// Convert to coordinates relative to the viewer's control
		mousePos = getCastedWorkbenchPart().getGraphicalViewer().getControl()
				.toControl(mousePos);

		//Create a new Note with an initial text and bounds
		Note note = new Note();
		note.setText("Double click to edit");
		// The cursor position is now in viewer-control coordinates. For example, the cursor at
		// (800, 600) over a control at (200, 100) gives a 150x50 note at (600, 500). run must be
		// called on the UI thread, where Display.getCurrent() is non-null.
		note.setBounds(new Rectangle(mousePos.x, mousePos.y, 150, 50));

		// Get the diagram from the editor
		CgtDiagram diagram = getCastedWorkbenchPart().getModel();

		// Execute the corresponding command
		getCommandStack().execute(new NoteCreateCommand(diagram, note));

	}
}
