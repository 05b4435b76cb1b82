package edu.telribex.hci.codegestalt.explorer.context;

import edu.telribex.hci.codegestalt.controller.command.TypeAddMembersCommand;

/**
 * Differs from the sibling NewFromSelection actions only in the option passed below.
 */
public class NewFromSelectionPuplicMembersAction extends NewFromSelectionAction {

	public NewFromSelectionPuplicMembersAction() {
		super();
		setUserPreferenceMembers(TypeAddMembersCommand.PUBLIC_MEMBERS);
	}
}
