package edu.telribex.hci.codegestalt.controller.policy;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Connection policy of a call relation: relations are not deleted from the diagram, so there is no
 * delete command.
 */
public class CallRelationConnectionEditPolicy extends ConnectionEditPolicy {

	@Override
	protected Command getDeleteCommand(GroupRequest request) {
		return null;
	}
}
