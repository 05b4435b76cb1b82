/*
 * A 16x16 button with a call-relation icon that swaps between a default and a hover image. A click
 * runs the given command through the base class's press handling.
 */
package edu.telribex.hci.codegestalt.view.ui;

import edu.telribex.hci.codegestalt.Activator;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.graphics.Image;

public class CallRelationAnchorButtonFigure extends AbstractContextButtonFigure {

	/**
	 * Both images are created once when the class loads and are shared by every instance of this
	 * button.
	 */
	private static final Image DEFAULT_ICON = Activator.getImageDescriptor(
			"icons/AddCallRelationDefault16.png").createImage();
	private static final Image HOVER_ICON = Activator.getImageDescriptor(
			"icons/AddCallRelationHover16.png").createImage();

	private ImageFigure iconFigure = null;

	public CallRelationAnchorButtonFigure(CommandStack commandStack,
			Command command) {
		// No tooltip is set in this class; the base constructor sets the command's label as the
		// tooltip when the command is not null.
		super(commandStack, command);
		setSize(16, 16);
		setOutline(false);
		setFill(false);
		setLayoutManager(new ToolbarLayout());

		// Relation Icon
		iconFigure = new ImageFigure(DEFAULT_ICON);
		add(iconFigure);
	}

	@Override
	public void showDefaultGraphics() {
		iconFigure.setImage(DEFAULT_ICON);
	}

	@Override
	public void showHoverGraphics() {
		iconFigure.setImage(HOVER_ICON);
	}
}
