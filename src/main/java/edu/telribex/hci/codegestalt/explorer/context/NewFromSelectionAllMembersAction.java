package edu.telribex.hci.codegestalt.explorer.context;

/**
 * The value passed to setUserPreferenceMembers is all that sets this action apart from its
 * siblings.
 */
public class NewFromSelectionAllMembersAction extends NewFromSelectionAction {

	public NewFromSelectionAllMembersAction() {
		super();
		setUserPreferenceMembers(3);
	}
}
