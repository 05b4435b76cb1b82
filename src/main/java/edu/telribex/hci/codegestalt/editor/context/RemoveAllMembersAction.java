/*
 * Sets up the Collapse submenu entry that applies ALL_MEMBERS removal to each selected type. The
 * context menu provider retrieves the action by this ID and shows it only when at least one
 * selected type is found.
 */
package edu.telribex.hci.codegestalt.editor.context;

import edu.telribex.hci.codegestalt.Activator;
import edu.telribex.hci.codegestalt.controller.command.TypeRemoveMembersCommand;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPart;

public class RemoveAllMembersAction extends AbstractContextRemoveMembersAction {

	public static final String ID = "edu.telribex.hci.codegestalt.editor.RemoveAllMembersAction";
	public static final String TEXT = "Remove All Members";
	public static final String TOOLTIP = "Remove all members from the selected types";
	public static final ImageDescriptor ICON = Activator
			.getImageDescriptor("icons/CollapseAllDefault16.png");

	public RemoveAllMembersAction(IWorkbenchPart part) {
		super(part);
	}

	@Override
	protected void initFields() {
		setId(ID);
		setText(TEXT);
		setToolTipText(TOOLTIP);
		setImageDescriptor(ICON);
		// The base class gives this option to every TypeRemoveMembersCommand it executes.
		setOption(TypeRemoveMembersCommand.ALL_MEMBERS);
	}

}
