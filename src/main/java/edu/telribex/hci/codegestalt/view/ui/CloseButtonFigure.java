/*
 * A 16x16 close button whose X icon swaps to a hover image while the pointer is over it; a click
 * runs the command passed in, through the base class.
 */
package edu.telribex.hci.codegestalt.view.ui;

import edu.telribex.hci.codegestalt.Activator;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.graphics.Image;

public class CloseButtonFigure extends AbstractContextButtonFigure {

	private static final Image defaultX = Activator.getImageDescriptor(
			"icons/CloseDefault16.png").createImage();
	private static final Image hoverX = Activator.getImageDescriptor(
			"icons/CloseHover16.png").createImage();

	ImageFigure theX = null;

	public CloseButtonFigure(CommandStack commandStack, Command deleteCommand) {
		// The command passed in is run as-is on each click, because this class keeps the base
		// mousePressed.
		super(commandStack, deleteCommand);
		setSize(16, 16);
		setOutline(false);
		setFill(false);
		setLayoutManager(new ToolbarLayout());

		theX = new ImageFigure(defaultX);
		add(theX);
		// This tooltip belongs to the icon child and is separate from the command-label tooltip
		// that the base constructor puts on the button itself.
		theX.setToolTip(new Label("Close"));
	}

	@Override
	public void showDefaultGraphics() {
		theX.setImage(defaultX);
	}

	@Override
	public void showHoverGraphics() {
		theX.setImage(hoverX);
	}
}
