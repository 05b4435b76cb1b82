/*
 * Undoable GEF command for a note's text; with no redo override, GEF's default redo runs execute
 * again.
 */
package edu.telribex.hci.codegestalt.controller.command;

import edu.telribex.hci.codegestalt.model.Note;

import org.eclipse.gef.commands.Command;

/**
 * Sets a note's text; undo puts the previous text back.
 */
public class NoteTextChangeCommand extends Command {
	private final Note note;
	private final String text;
	private String oldText;

	public NoteTextChangeCommand(Note note, String text) {
		super("Edit Note");
		this.note = note;
		this.text = text;
	}

	public void execute() {
		// Read at execute, so undo restores the text the note had when the command ran.
		oldText = note.getText();
		note.setText(text);
	}

	public void undo() {
		note.setText(oldText);
	}
}
