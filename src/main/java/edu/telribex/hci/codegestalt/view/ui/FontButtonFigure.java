/*
 * A font button that, when pressed, opens a font dialog. If a font is chosen, it runs a clone of
 * the held FontChangeCommand carrying only the chosen font's name. The held command is a template
 * and is never executed itself. The fontName field is stored and exposed through its accessors but
 * is not read when the dialog opens.
 */
package edu.telribex.hci.codegestalt.view.ui;

import edu.telribex.hci.codegestalt.Activator;
import edu.telribex.hci.codegestalt.controller.command.FontChangeCommand;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Shell;

public class FontButtonFigure extends AbstractContextButtonFigure {

	private static final Image defaultIcon = Activator.getImageDescriptor(
			"icons/FontDefault16.png").createImage();
	private static final Image hoverIcon = Activator.getImageDescriptor(
			"icons/FontHover16.png").createImage();
	ImageFigure iconFigure = null;
	/**
	 * Kept only for getFontName and setFontName; mousePressed neither reads nor updates it.
	 */
	String fontName = null;

	public FontButtonFigure(CommandStack commandStack,
			FontChangeCommand fontCommand, String fontName) {
		// The command must be a FontChangeCommand, because mousePressed casts it back to that type
		// before cloning.
		super(commandStack, fontCommand);
		this.fontName = fontName;
		setSize(16, 16);
		setOutline(false);
		setFill(false);
		setLayoutManager(new ToolbarLayout());

		// Font Icon
		iconFigure = new ImageFigure(defaultIcon);
		add(iconFigure);
		iconFigure.setToolTip(new Label("Change Tag Font"));
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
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
				FontDialog fontPalette = new FontDialog(shell, SWT.NONE);
				// The dialog starts from the display's system font, not from fontName.
				fontPalette.setFontList(Display.getDefault()
						.getSystemFont().getFontData());
				fontPalette.setText("Choose a Font");
				// open returns null on cancel, and then no command runs; otherwise only the chosen
				// font's name is used, so any size or style picked in the dialog is dropped.
				FontData dialogFontData = fontPalette.open();
				shell.dispose();
				if (dialogFontData != null) {
					// Cloning keeps the template's font name unchanged, so each choice becomes its
					// own command on the stack.
					FontChangeCommand command = (FontChangeCommand) ((FontChangeCommand) getCommand())
							.clone();
					command.setFontName(dialogFontData.getName());
					getCommandStack().execute(command);
				}
			}
		});
	}
}
