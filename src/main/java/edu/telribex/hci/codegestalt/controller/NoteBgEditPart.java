/*
 * Shows a note's background as its own figure, which nothing can select or edit. The figure's
 * layout constraint is set from the model's location and size when the part activates and again on
 * each bounds event. The model's alpha chooses between the figure's two styles.
 */
package edu.telribex.hci.codegestalt.controller;

import edu.telribex.hci.codegestalt.model.NoteBg;
import edu.telribex.hci.codegestalt.view.ui.NoteBgFigure;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;

/**
 * This part shows a note's background, following its bounds and alpha.
 */
public class NoteBgEditPart extends AbstractCgtGraphicalEditPart {
	private NoteBg getCastedModel() {
		return (NoteBg) getModel();
	}

	private NoteBgFigure getCastedView() {
		return (NoteBgFigure) getFigure();
	}

	public void activate() {
		if (!isActive()) {
			super.activate();
			getCastedModel().addPropertyChangeListener(this);
			refreshVisuals();
		}
	}

	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			getCastedModel().removePropertyChangeListener(this);
		}
	}

	protected IFigure createFigure() {
		return new NoteBgFigure();
	}

	/**
	 * No edit policies are installed, so the background cannot be selected or edited.
	 */
	protected void createEditPolicies() {
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("edu.telribex.hci.codegestalt.model.Positionable.bounds")) {
			refreshVisuals();
		} else if (evt.getPropertyName().equals("IFadeable.alpha")) {
			// An alpha below 128 picks style 1 and anything else picks style 0; for example, 100
			// gives 1 and 200 gives 0. The event's new value must be an Integer.
			getCastedView().setStyle(((Integer) evt.getNewValue()).intValue() < 128 ? 1 : 0);
		}
	}

	protected void refreshVisuals() {
		// Built from location and size so the parent's freeform layout places the figure exactly
		// on the model's rectangle.
		Rectangle bounds = new Rectangle(getCastedModel().getLocation(), getCastedModel().getSize());
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), bounds);
	}
}
