/*
 * Ties one inheritance relation to its connection figure. The figure is built once from the
 * relation's permanence and alpha, and propertyChange then updates the colour and alpha when the
 * model reports a change. The model listener follows the part's active state. The isActive guards
 * make sure repeated activate or deactivate calls add or remove it only once.
 */
package edu.telribex.hci.codegestalt.controller;

import edu.telribex.hci.codegestalt.controller.policy.FixedConnectionEndpointEditPolicy;
import edu.telribex.hci.codegestalt.model.InheritanceRelation;
import edu.telribex.hci.codegestalt.view.CallRelationFigure;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.swt.SWT;

/**
 * Inheritance arrow from a child type to its super type: light gray while a preview, black when
 * permanent. It is drawn by a CallRelationFigure without a command, for its alpha and antialias.
 */
public class InheritanceRelationEditPart extends AbstractConnectionEditPart implements PropertyChangeListener {

	public InheritanceRelation getCastedModel() {
		return (InheritanceRelation) getModel();
	}

	public CallRelationFigure getCastedView() {
		return (CallRelationFigure) getFigure();
	}

	@Override
	public void activate() {
		if (!isActive()) {
			super.activate();
			getCastedModel().addPropertyChangeListener(this);
		}
	}

	@Override
	public void deactivate() {
		if (isActive()) {
			getCastedModel().removePropertyChangeListener(this);
			super.deactivate();
		}
	}

	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new FixedConnectionEndpointEditPolicy());
	}

	@Override
	protected IFigure createFigure() {
		// The first argument is the viewer's command stack, and the command is null.
		CallRelationFigure connection = new CallRelationFigure(getRoot().getViewer().getEditDomain().getCommandStack(), null);
		connection.setAntialias(SWT.ON);
		// The starting colour must match the model, because propertyChange only reacts to later
		// switches between permanent and preview.
		connection.setForegroundColor(getCastedModel().isPermanent() ? ColorConstants.black : ColorConstants.lightGray);
		connection.setAlpha(getCastedModel().getAlpha());

		PolygonDecoration arrow = new PolygonDecoration();
		// The default template spans one unit back and one unit to each side, so a scale of 12 by
		// 6 gives a head 12 pixels long and 12 pixels wide.
		arrow.setScale(12, 6);
		// The white fill leaves the triangle hollow against the black or gray outline.
		arrow.setBackgroundColor(ColorConstants.white);
		connection.setTargetDecoration(arrow);
		return connection;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if ("InheritanceRelation.setToPermanent".equals(prop)) {
			getCastedView().setForegroundColor(ColorConstants.black);
		} else if ("InheritanceRelation.setToPreview".equals(prop)) {
			getCastedView().setForegroundColor(ColorConstants.lightGray);
		} else if ("IFadeable.alpha".equals(prop)) {
			// The alpha is read again from the model, not from the event's new value.
			getCastedView().setAlpha(getCastedModel().getAlpha());
		}
	}
}
