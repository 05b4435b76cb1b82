/*
 * Sets up the Collapse submenu entry that runs PRIVATE_FIELDS removal on each selected type. The
 * context menu provider fetches the action through this ID and adds it only while the base class
 * reports it enabled.
 */
package edu.telribex.hci.codegestalt.editor.context;

import edu.telribex.hci.codegestalt.Activator;
import edu.telribex.hci.codegestalt.controller.command.TypeRemoveMembersCommand;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPart;

public class RemovePrivateFieldsAction extends AbstractContextRemoveMembersAction {

	public static final String ID = "edu.telribex.hci.codegestalt.editor.RemovePrivateFieldsAction";
	public static final String TEXT = "Remove Private Fields";
	public static final String TOOLTIP = "Remove all private fields from the selected types";
	public static final ImageDescriptor ICON = Activator
			.getImageDescriptor("icons/CollapsePrivateField16.png");

	public RemovePrivateFieldsAction(IWorkbenchPart part) {
		super(part);
	}

	@Override
	protected void initFields() {
		setId(ID);
		setText(TEXT);
		setToolTipText(TOOLTIP);
		setImageDescriptor(ICON);
		// Every TypeRemoveMembersCommand that the base class creates in run receives this option.
		setOption(TypeRemoveMembersCommand.PRIVATE_FIELDS);
	}

}
