package edu.telribex.hci.codegestalt.controller.policy;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;

/**
 * Keeps the host from being selected and gives no feedback. GEF selects any part that is the
 * target of a selection request, and a part without an answer from its policies is its own
 * target; so this policy answers with the target of the host's parent, by click and by marquee.
 */
public class NoSelectionEditPolicy extends GraphicalEditPolicy {

	@Override
	public EditPart getTargetEditPart(Request request) {
		if (REQ_SELECTION.equals(request.getType()))
			return getHost().getParent().getTargetEditPart(request);
		return null;
	}
}
