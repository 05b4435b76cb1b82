/*
 * Fills the Expand submenu entry that applies ALL_MEMBERS to each selected type, with id, label,
 * tooltip and icon taken from the constants. The context menu provider looks the action up by ID
 * and shows it only when it is enabled.
 */
package edu.telribex.hci.codegestalt.editor.context;

import edu.telribex.hci.codegestalt.Activator;
import edu.telribex.hci.codegestalt.controller.command.TypeAddMembersCommand;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPart;

public class AddAllMembersAction extends AbstractContextAddMembersAction {

	public static final String ID = "edu.telribex.hci.codegestalt.editor.AddAllMembersAction";
	public static final String TEXT = "Add All Members";
	public static final String TOOLTIP = "Add all members to the selected types";
	public static final ImageDescriptor ICON = Activator.getImageDescriptor("icons/ExpandAllDefault16.png");

	public AddAllMembersAction(IWorkbenchPart part) {
		super(part);
	}

	@Override
	protected void initFields() {
		setId(ID);
		setText(TEXT);
		setToolTipText(TOOLTIP);
		setImageDescriptor(ICON);
		// The base class hands this option to every command that run creates.
		setOption(TypeAddMembersCommand.ALL_MEMBERS);
	}

}
