/*
 * Gives the inherited NewFromSelectionAction the TypeAddMembersCommand.ALL_MEMBERS option; all
 * other behaviour comes from the superclass.
 */
package edu.telribex.hci.codegestalt.explorer.context;

import edu.telribex.hci.codegestalt.controller.command.TypeAddMembersCommand;

public class NewFromSelectionAllMembersAction extends NewFromSelectionAction {

	public NewFromSelectionAllMembersAction() {
		super();
		setUserPreferenceMembers(TypeAddMembersCommand.ALL_MEMBERS);
	}
}
