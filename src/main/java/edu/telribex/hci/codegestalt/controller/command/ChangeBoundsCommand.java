/*
 * Moves or resizes a Positionable by passing a rectangle to setBounds. The rectangle held at
 * execute is kept so that undo can restore it.
 */
package edu.telribex.hci.codegestalt.controller.command;

import edu.telribex.hci.codegestalt.model.Positionable;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * Moves or resizes a diagram element; undo restores its former bounds.
 */
public class ChangeBoundsCommand extends Command {

	private final Positionable child;
	private final Rectangle newBounds;
	private Rectangle oldBounds;

	public ChangeBoundsCommand(Positionable child, Rectangle newBounds) {
		this.child = child;
		this.newBounds = newBounds;
		setLabel("Move / Resize");
	}

	@Override
	public void execute() {
		// The old bounds are read at execute, not in the constructor, so they are the ones in
		// force just before the command runs.
		oldBounds = child.getBounds();
		redo();
	}

	@Override
	public void redo() {
		child.setBounds(newBounds);
	}

	@Override
	public void undo() {
		child.setBounds(oldBounds);
	}
}
