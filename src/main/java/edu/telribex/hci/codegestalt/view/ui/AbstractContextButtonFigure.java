/*
 * Base class for small clickable figures that each run one GEF command. The figure registers
 * itself as its own mouse and motion listener. It switches to hover graphics when the pointer
 * enters and back to default graphics when it leaves. A press queues the held command for
 * execution on the held command stack. Subclasses supply both graphics methods, and some override
 * mousePressed to run a copy of the command instead.
 */
package edu.telribex.hci.codegestalt.view.ui;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractContextButtonFigure extends RectangleFigure
		implements MouseListener, MouseMotionListener {

	private CommandStack commandStack = null;
	private Command command = null;

	public AbstractContextButtonFigure(CommandStack commandStack,
			Command command) {
		this.commandStack = commandStack;
		// The constructor goes through setCommand rather than the field, so a non-null command's
		// label becomes the button's tooltip from the start.
		setCommand(command);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public abstract void showDefaultGraphics();

	public abstract void showHoverGraphics();

	public CommandStack getCommandStack() {
		return commandStack;
	}

	public void setCommandStack(CommandStack commandStack) {
		this.commandStack = commandStack;
	}

	public Command getCommand() {
		return command;
	}

	public void setCommand(Command command) {
		this.command = command;
		// A null command stores null but leaves any earlier tooltip in place.
		if (command != null) {
			setToolTip(new Label(command.getLabel()));
		}
	}

	@Override
	public void mouseDoubleClicked(MouseEvent me) { // do nothing
	}

	@Override
	public void mousePressed(MouseEvent me) {
		// Executing asynchronously on the SWT event thread
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				commandStack.execute(command);
			}
		});
	}

	@Override
	public void mouseReleased(MouseEvent me) { // do nothing
	}

	@Override
	public void mouseDragged(MouseEvent me) { // do nothing
	}

	@Override
	public void mouseEntered(MouseEvent me) {
		showHoverGraphics();
	}

	@Override
	public void mouseExited(MouseEvent me) {
		showDefaultGraphics();
	}

	@Override
	public void mouseHover(MouseEvent me) { // do nothing
	}

	@Override
	public void mouseMoved(MouseEvent me) { // do nothing
	}
}
