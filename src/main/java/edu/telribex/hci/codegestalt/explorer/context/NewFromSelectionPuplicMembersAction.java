package edu.telribex.hci.codegestalt.explorer.context;

/**
 * Differs from the sibling NewFromSelection actions only in the value 1 passed below.
 */
public class NewFromSelectionPuplicMembersAction extends NewFromSelectionAction {

	public NewFromSelectionPuplicMembersAction() {
		super();
		setUserPreferenceMembers(1);
	}
}
