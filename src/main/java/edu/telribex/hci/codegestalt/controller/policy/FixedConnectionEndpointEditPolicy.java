package edu.telribex.hci.codegestalt.controller.policy;

import org.eclipse.gef.Request;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;

/**
 * Shows the endpoints of a selected relation as handles, but never moves them: dragging a handle
 * shows no feedback, and this policy gives no command.
 */
public class FixedConnectionEndpointEditPolicy extends ConnectionEndpointEditPolicy {

	@Override
	public void showSourceFeedback(Request request) {
	}

	@Override
	public void eraseSourceFeedback(Request request) {
	}
}
