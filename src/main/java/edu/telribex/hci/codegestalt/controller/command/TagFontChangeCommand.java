/*
 * Tag font command: execute saves the tag's font name once and applies fontName through redo, and
 * undo writes the saved name back.
 */
package edu.telribex.hci.codegestalt.controller.command;

import edu.telribex.hci.codegestalt.model.Tag;

/**
 * Sets the font of a tag's term.
 */
public class TagFontChangeCommand extends FontChangeCommand {
	private Tag tag = null;
	private String oldFontName = null;

	public TagFontChangeCommand(Tag tag) {
		this.tag = tag;
		setLabel("Change Tag Font");
	}

	@Override
	public void execute() {
		// Saved only here, so redo after undo keeps the first-run font as undo's target.
		oldFontName = tag.getFontName();
		redo();
	}

	@Override
	public void redo() {
		tag.setFontName(fontName);
	}

	@Override
	public void undo() {
		tag.setFontName(oldFontName);
	}

	@Override
	public Object clone() {
		TagFontChangeCommand result = new TagFontChangeCommand(tag);
		result.setFontName(fontName);
		return result;
	}
}
