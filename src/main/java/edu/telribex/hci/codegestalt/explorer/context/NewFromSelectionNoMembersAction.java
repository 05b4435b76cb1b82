/*
 * Gives the inherited NewFromSelectionAction a member preference of 0 from its constructor.
 */
package edu.telribex.hci.codegestalt.explorer.context;

public class NewFromSelectionNoMembersAction extends NewFromSelectionAction {

	public NewFromSelectionNoMembersAction() {
		super();
		setUserPreferenceMembers(0);
	}
}
