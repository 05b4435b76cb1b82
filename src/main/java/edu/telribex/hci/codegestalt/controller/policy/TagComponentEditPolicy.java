package edu.telribex.hci.codegestalt.controller.policy;

import edu.telribex.hci.codegestalt.controller.command.DiagramChildDeleteCommand;
import edu.telribex.hci.codegestalt.controller.command.TagUnpinCommand;
import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.Tag;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Deletes a tag from the diagram (Edit > Delete).
 */
public class TagComponentEditPolicy extends ComponentEditPolicy {

	/**
	 * A pinned tag is unpinned first, in the same command: the diagram's removal alone leaves the
	 * tag pinned, and undo then brings back its region with the pin.
	 */
	@Override
	protected Command createDeleteCommand(GroupRequest deleteRequest) {
		CgtDiagram diagram = (CgtDiagram) getHost().getParent().getModel();
		Tag tag = (Tag) getHost().getModel();
		Command delete = new DiagramChildDeleteCommand(diagram, tag);
		if (tag.isPinned())
			return new TagUnpinCommand(diagram, tag).chain(delete);
		return delete;
	}
}
