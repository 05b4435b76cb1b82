package edu.telribex.hci.codegestalt.controller.command;

import org.eclipse.gef.commands.Command;
import org.eclipse.swt.graphics.RGB;

/**
 * A command that gives something a colour. A colour button holds one and executes a clone of it
 * with the chosen colour.
 */
public abstract class ColorChangeCommand extends Command {
	protected RGB color = null;

	public void setColor(RGB color) {
		this.color = color;
	}

	@Override
	public abstract Object clone();
}
