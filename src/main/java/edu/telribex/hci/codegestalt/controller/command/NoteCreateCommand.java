package edu.telribex.hci.codegestalt.controller.command;

import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.Note;

import org.eclipse.gef.commands.Command;

/**
 * Adds a note to a diagram with its background laid over the note's bounds; undo removes it.
 */
public class NoteCreateCommand extends Command {
	private final CgtDiagram diagram;
	private final Note note;

	public NoteCreateCommand(CgtDiagram diagram, Note note) {
		super("Create Note");
		this.diagram = diagram;
		this.note = note;
	}

	public void execute() {
		note.getBackground().setBounds(note.getBounds());
		diagram.addChild(note);
	}

	public void undo() {
		diagram.removeChild(note);
	}
}
