package edu.telribex.hci.codegestalt.controller.policy;

import org.eclipse.draw2d.Shape;
import org.eclipse.gef.editpolicies.SelectionEditPolicy;

/**
 * Selection feedback of a relation edge: a thicker line while selected.
 */
public class CallRelationSelectionEditPolicy extends SelectionEditPolicy {

	@Override
	protected void showSelection() {
		((Shape) getHostFigure()).setLineWidth(2);
	}

	@Override
	protected void hideSelection() {
		((Shape) getHostFigure()).setLineWidth(1);
	}
}
