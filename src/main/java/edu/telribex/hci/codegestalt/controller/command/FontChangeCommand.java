package edu.telribex.hci.codegestalt.controller.command;

import org.eclipse.gef.commands.Command;

/**
 * A command that gives something a font. A font button holds one and executes a clone of it with
 * the chosen font name.
 */
public abstract class FontChangeCommand extends Command {
	protected String fontName = null;

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	@Override
	public abstract Object clone();
}
