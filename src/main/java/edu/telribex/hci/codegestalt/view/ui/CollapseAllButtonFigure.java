/*
 * A 16x16 minus button that, when pressed, executes a clone of its held TypeRemoveMembersCommand
 * rather than the held instance. Each click therefore puts a fresh command object on the stack.
 * The default and hover images swap through the base class's enter and exit callbacks.
 */
package edu.telribex.hci.codegestalt.view.ui;

import edu.telribex.hci.codegestalt.Activator;
import edu.telribex.hci.codegestalt.controller.command.TypeRemoveMembersCommand;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class CollapseAllButtonFigure extends AbstractContextButtonFigure {

	private static final Image defaultMinus = Activator.getImageDescriptor(
			"icons/CollapseAllDefault16.png").createImage();
	private static final Image hoverMinus = Activator.getImageDescriptor(
			"icons/CollapseAllHover16.png").createImage();

	ImageFigure theMinus = null;

	public CollapseAllButtonFigure(CommandStack commandStack,
			Command collapseCommand) {
		// The command must be a TypeRemoveMembersCommand, because mousePressed casts it to that
		// type before cloning and a different type would throw ClassCastException there.
		super(commandStack, collapseCommand);
		setSize(16, 16);
		setOutline(false);
		setFill(false);
		setLayoutManager(new ToolbarLayout());

		theMinus = new ImageFigure(defaultMinus);
		add(theMinus);
		theMinus.setToolTip(new Label(
				"Remove all members from type"));
	}

	@Override
	public void showDefaultGraphics() {
		theMinus.setImage(defaultMinus);
	}

	@Override
	public void showHoverGraphics() {
		theMinus.setImage(hoverMinus);
	}

	@Override
	public void mousePressed(MouseEvent me) {
		// Executing asynchronously on the SWT event thread
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				// The held command acts only as a template and is never executed itself, so
				// repeated presses never push the same object onto the stack twice.
				getCommandStack().execute(
						(Command) ((TypeRemoveMembersCommand) getCommand())
								.clone());
			}
		});
	}
}
