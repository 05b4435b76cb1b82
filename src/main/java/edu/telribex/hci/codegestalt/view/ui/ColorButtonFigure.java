/*
 * A palette button that, when pressed, opens a colour dialog preset to the stored colour. If the
 * user picks a colour, it runs a clone of the held ColorChangeCommand set to that colour. The held
 * command is only a template and is never executed itself. The colour field only seeds the dialog
 * and is not updated from the user's choice here.
 */
package edu.telribex.hci.codegestalt.view.ui;

import edu.telribex.hci.codegestalt.Activator;
import edu.telribex.hci.codegestalt.controller.command.ColorChangeCommand;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ColorButtonFigure extends AbstractContextButtonFigure {

	private static final Image defaultIcon = Activator.getImageDescriptor(
			"icons/PaletteDefault16.png").createImage();
	private static final Image hoverIcon = Activator.getImageDescriptor(
			"icons/PaletteHover16.png").createImage();
	ImageFigure iconFigure = null;
	/**
	 * This colour is read each time the dialog opens, so setColor changes what the next dialog
	 * starts with.
	 */
	RGB color = null;

	public ColorButtonFigure(CommandStack commandStack,
			ColorChangeCommand recolorCommand, RGB color) {
		// The command must be a ColorChangeCommand, because mousePressed casts it back to that
		// type before cloning.
		super(commandStack, recolorCommand);
		this.color = color;
		setSize(16, 16);
		setOutline(false);
		setFill(false);
		setLayoutManager(new ToolbarLayout());

		// Palette Icon
		iconFigure = new ImageFigure(defaultIcon);
		add(iconFigure);
		iconFigure.setToolTip(new Label(
				"Change Tag Region Color"));
	}

	public RGB getColor() {
		return color;
	}

	public void setColor(RGB color) {
		this.color = color;
	}

	@Override
	public void showDefaultGraphics() {
		iconFigure.setImage(defaultIcon);
	}

	@Override
	public void showHoverGraphics() {
		iconFigure.setImage(hoverIcon);
	}

	@Override
	public void mousePressed(MouseEvent me) {
		// Executing asynchronously on the SWT event thread
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				// The dialog's parent shell is disposed once the dialog returns.
				Shell shell = new Shell(Display.getDefault());
				ColorDialog palette = new ColorDialog(shell);
				palette.setRGB(getColor());
				palette.setText("Choose a Color");
				// open blocks until the dialog closes and returns null on cancel, in which case no
				// command is run.
				RGB color = palette.open();
				shell.dispose();
				if (color != null) {
					// Cloning leaves the template's colour untouched, so each pick becomes its own
					// command with its own colour on the stack.
					ColorChangeCommand command = (ColorChangeCommand) ((ColorChangeCommand) getCommand())
							.clone();
					command.setColor(color);
					getCommandStack().execute(command);
				}
			}
		});
	}
}
