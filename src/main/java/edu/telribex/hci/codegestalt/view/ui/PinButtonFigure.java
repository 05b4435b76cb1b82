/*
 * A pin toggle button whose icons and tooltip follow a pinned state that is pushed in from outside
 * through updatePinnedState. That method also replaces the command a click runs. The default and
 * hover images live in fields, so the base class's enter and exit callbacks always show the pair
 * for the current state.
 */
package edu.telribex.hci.codegestalt.view.ui;

import edu.telribex.hci.codegestalt.Activator;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.graphics.Image;

public class PinButtonFigure extends AbstractContextButtonFigure {

	private static final Image defaultPin = Activator.getImageDescriptor(
			"icons/PinDefault16.png").createImage();
	private static final Image hoverPin = Activator.getImageDescriptor(
			"icons/PinHover16.png").createImage();

	private static final Image defaultPinned = Activator.getImageDescriptor(
			"icons/PinnedDefault16.png").createImage();
	private static final Image hoverPinned = Activator.getImageDescriptor(
			"icons/PinnedHover16.png").createImage();

	/**
	 * The button starts with the unpinned pair, which matches the constructor's initial icon and
	 * "Pin Tag" tooltip.
	 */
	private Image defaultImage = defaultPin;
	private Image hoverImage = hoverPin;

	ImageFigure thePin = null;

	public PinButtonFigure(CommandStack commandStack, Command pinCommand) {
		super(commandStack, pinCommand);
		setSize(16, 16);
		setOutline(false);
		setFill(false);
		setLayoutManager(new ToolbarLayout());

		thePin = new ImageFigure(defaultPin);
		add(thePin);
		thePin.setToolTip(new Label("Pin Tag"));
	}

	@Override
	public void showDefaultGraphics() {
		thePin.setImage(defaultImage);
	}

	@Override
	public void showHoverGraphics() {
		thePin.setImage(hoverImage);
	}

	/**
	 * The button never changes its own state on click, so the caller must pass both the new state
	 * and the command that fits it.
	 */
	public void updatePinnedState(boolean pinned, Command command) {
		if (pinned) {
			defaultImage = defaultPinned;
			hoverImage = hoverPinned;
			thePin.setToolTip(new Label("Unpin Tag"));
		}
		else {
			defaultImage = defaultPin;
			hoverImage = hoverPin;
			thePin.setToolTip(new Label("Pin Tag"));
		}
		// When the new command is not null, setCommand also replaces the button's tooltip with
		// that command's label.
		setCommand(command);
		// The icon switches to the new state's default image at once, even if the pointer is still
		// over the button.
		showDefaultGraphics();
	}
}
