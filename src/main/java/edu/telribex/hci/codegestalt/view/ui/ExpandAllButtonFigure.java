/*
 * A 16x16 plus button that, when pressed, executes a clone of its held TypeAddMembersCommand
 * rather than the held instance. Each click therefore adds a fresh command object to the stack.
 * The default and hover images swap through the base class's enter and exit callbacks.
 */
package edu.telribex.hci.codegestalt.view.ui;

import edu.telribex.hci.codegestalt.Activator;
import edu.telribex.hci.codegestalt.controller.command.TypeAddMembersCommand;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ExpandAllButtonFigure extends AbstractContextButtonFigure {

	private static final Image defaultPlus = Activator.getImageDescriptor(
			"icons/ExpandAllDefault16.png").createImage();
	private static final Image hoverPlus = Activator.getImageDescriptor(
			"icons/ExpandAllHover16.png").createImage();

	ImageFigure thePlus = null;

	public ExpandAllButtonFigure(CommandStack commandStack,
			Command expandCommand) {
		// The command must be a TypeAddMembersCommand, because mousePressed casts it to that type
		// before cloning and a different type would throw ClassCastException there.
		super(commandStack, expandCommand);
		setSize(16, 16);
		setOutline(false);
		setFill(false);
		setLayoutManager(new ToolbarLayout());

		thePlus = new ImageFigure(defaultPlus);
		add(thePlus);
		thePlus
				.setToolTip(new Label("Add all members to type"));
	}

	@Override
	public void showDefaultGraphics() {
		thePlus.setImage(defaultPlus);
	}

	@Override
	public void showHoverGraphics() {
		thePlus.setImage(hoverPlus);
	}

	@Override
	public void mousePressed(MouseEvent me) {
		// Executing asynchronously on the SWT event thread
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				// The held command acts only as a template and is never executed itself, so each
				// press executes a separate object and the held one stays unchanged.
				getCommandStack().execute(
						(Command) ((TypeAddMembersCommand) getCommand())
								.clone());
			}
		});
	}

}
