package edu.telribex.hci.codegestalt.view;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.SWT;

/**
 * Edge of a relation, painted with its alpha and antialias setting, which also hold for its
 * decorations. While it has a command (a preview), a left mouse press on it executes the command.
 */
public class CallRelationFigure extends PolylineConnection {

	private final CommandStack commandStack;
	private Command command;
	private int alpha = 255;
	private int antialias = SWT.DEFAULT;

	public CallRelationFigure(CommandStack commandStack, Command command) {
		this.commandStack = commandStack;
		this.command = command;
		// The press reaches this listener before GEF's selection tool, so the relation is
		// permanent before the selection change detaches the previews.
		addMouseListener(new MouseListener.Stub() {
			@Override
			public void mousePressed(MouseEvent me) {
				if (me.button == 1 && CallRelationFigure.this.command != null)
					CallRelationFigure.this.commandStack.execute(CallRelationFigure.this.command);
			}
		});
	}

	public void setCommand(Command command) {
		this.command = command;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
		repaint();
	}

	public void setAntialias(int antialias) {
		this.antialias = antialias;
		repaint();
	}

	@Override
	public void paint(Graphics graphics) {
		graphics.setAlpha(alpha);
		graphics.setAntialias(antialias);
		super.paint(graphics);
	}
}
