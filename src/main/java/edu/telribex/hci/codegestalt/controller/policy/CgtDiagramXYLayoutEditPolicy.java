package edu.telribex.hci.codegestalt.controller.policy;

import edu.telribex.hci.codegestalt.controller.command.ChangeBoundsCommand;
import edu.telribex.hci.codegestalt.controller.command.TypeCreateCommand;
import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.Note;
import edu.telribex.hci.codegestalt.model.Positionable;
import edu.telribex.hci.codegestalt.model.Tag;
import edu.telribex.hci.codegestalt.model.Type;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.editpolicies.ResizableEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Layout policy of the diagram: moves and resizes types and notes, moves tags, and adds the types
 * of Java elements dropped onto the diagram.
 */
public class CgtDiagramXYLayoutEditPolicy extends XYLayoutEditPolicy {

	/**
	 * Backgrounds and tag regions get no drag policy, so they cannot be moved on their own.
	 */
	@Override
	protected EditPolicy createChildEditPolicy(EditPart child) {
		if (child.getModel() instanceof Type || child.getModel() instanceof Note)
			return new ResizableEditPolicy();
		if (child.getModel() instanceof Tag)
			return new NonResizableEditPolicy();
		return null;
	}

	@Override
	protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
		if (child.getModel() instanceof Type || child.getModel() instanceof Note || child.getModel() instanceof Tag)
			return new ChangeBoundsCommand((Positionable) child.getModel(), (Rectangle) constraint);
		return null;
	}

	@Override
	protected Command getCreateCommand(CreateRequest request) {
		if (request.getNewObject() instanceof IStructuredSelection)
			return new TypeCreateCommand((CgtDiagram) getHost().getModel(),
					(IStructuredSelection) request.getNewObject(), ((Rectangle) getConstraintFor(request)).getLocation());
		return null;
	}
}
