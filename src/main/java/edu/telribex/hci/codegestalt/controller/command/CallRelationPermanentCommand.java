package edu.telribex.hci.codegestalt.controller.command;

import edu.telribex.hci.codegestalt.model.CallRelation;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * Makes preview call relations permanent. Undo makes them previews again, and CallRelationEditPart
 * then detaches them.
 */
public class CallRelationPermanentCommand extends Command {

	private final List<CallRelation> relations;
	private List<CallRelation> changed = new LinkedList<CallRelation>();

	public CallRelationPermanentCommand(List<CallRelation> relations) {
		super("Keep Call Relations");
		this.relations = new LinkedList<CallRelation>(relations);
	}

	@Override
	public boolean canExecute() {
		for (CallRelation relation : relations)
			if (!relation.isPermanent())
				return true;
		return false;
	}

	@Override
	public void execute() {
		changed = new LinkedList<CallRelation>();
		for (CallRelation relation : relations)
			if (!relation.isPermanent())
				changed.add(relation);
		redo();
	}

	/**
	 * A relation detached meanwhile (by undo or by deselecting its member) is attached again.
	 */
	@Override
	public void redo() {
		for (CallRelation relation : changed) {
			relation.setPermanent(CallRelation.PERMANENT);
			if (!relation.isAttached())
				relation.attach();
		}
	}

	@Override
	public void undo() {
		for (CallRelation relation : changed)
			relation.setPermanent(CallRelation.PREVIEW);
	}
}
