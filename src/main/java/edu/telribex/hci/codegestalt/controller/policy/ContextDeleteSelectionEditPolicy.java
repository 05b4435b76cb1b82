/*
 * While the host is selected, a close button sits in the scaled feedback layer holding a fresh
 * delete command, and the policy listens to the host figure so the button keeps pace with it;
 * deselection removes both the button and the listener.
 */
package edu.telribex.hci.codegestalt.controller.policy;

import edu.telribex.hci.codegestalt.controller.command.DiagramChildDeleteCommand;
import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.Positionable;
import edu.telribex.hci.codegestalt.view.ui.CloseButtonFigure;

import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.SelectionEditPolicy;

/**
 * Selection feedback for a diagram child: a close button at the host figure's top-right that
 * deletes the child, and the same delete command for Edit > Delete.
 */
public class ContextDeleteSelectionEditPolicy extends SelectionEditPolicy implements FigureListener {
	protected boolean selected = false;

	private CloseButtonFigure closeButton = null;

	private CloseButtonFigure getCloseButton() {
		// Made on first use with the command stack of the host's edit domain.
		if (closeButton == null)
			closeButton = new CloseButtonFigure(getHost().getViewer().getEditDomain().getCommandStack(), null);
		return closeButton;
	}

	private Command createDeleteCommand() {
		return new DiagramChildDeleteCommand((CgtDiagram) getHost().getParent().getModel(),
				(Positionable) getHost().getModel());
	}

	@Override
	protected void showSelection() {
		selected = true;
		showContextualControls();
	}

	@Override
	protected void hideSelection() {
		selected = false;
		hideContextualControls();
	}

	protected void showContextualControls() {
		IFigure layer = getLayer(LayerConstants.SCALED_FEEDBACK_LAYER);
		// The membership check stops a second showSelection, as when primary selection turns
		// secondary, from adding the button and listener twice.
		if (!layer.getChildren().contains(getCloseButton())) {
			// A new command per showing, so one already executed and undone is not reused.
			getCloseButton().setCommand(createDeleteCommand());
			updateCloseButtonPosition();
			layer.add(getCloseButton());
			getHostFigure().addFigureListener(this);
		}
	}

	protected void hideContextualControls() {
		IFigure layer = getLayer(LayerConstants.SCALED_FEEDBACK_LAYER);
		if (layer.getChildren().contains(getCloseButton())) {
			getHostFigure().removeFigureListener(this);
			layer.remove(getCloseButton());
			// Resets the button so the next showing does not keep the look it had when hidden.
			getCloseButton().showDefaultGraphics();
		}
	}

	/**
	 * The button sits just above the host's top-right corner, in the feedback layer's
	 * coordinates.
	 */
	private void updateCloseButtonPosition() {
		// Copied, because the translations below would otherwise change the host figure's own
		// bounds.
		Rectangle bounds = getHostFigure().getBounds().getCopy();
		getHostFigure().translateToAbsolute(bounds);
		getLayer(LayerConstants.SCALED_FEEDBACK_LAYER).translateToRelative(bounds);
		// Host top-right at (200, 50) in layer coordinates puts the button at (184, 34).
		getCloseButton().setLocation(bounds.getTopRight().translate(-16, -16));
	}

	/**
	 * The button follows the host while it is moved or resized.
	 */
	public void figureMoved(IFigure source) {
		updateCloseButtonPosition();
	}

	@Override
	public Command getCommand(Request request) {
		// Only delete requests get a command from this policy.
		if (RequestConstants.REQ_DELETE.equals(request.getType()))
			return createDeleteCommand();
		return null;
	}
}
