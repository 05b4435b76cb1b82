package edu.telribex.hci.codegestalt.controller.command;

import edu.telribex.hci.codegestalt.model.InheritanceRelation;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * Makes preview inheritance relations permanent. Undo makes them previews again and detaches them:
 * TypeSelectionEditPolicy only detaches the previews of its current selection, so a relation kept
 * during an earlier selection would otherwise stay behind as a gray edge.
 */
public class InheritanceRelationPermanentCommand extends Command {

	private final List<InheritanceRelation> relations;
	private List<InheritanceRelation> changed = new LinkedList<InheritanceRelation>();

	public InheritanceRelationPermanentCommand(Collection<InheritanceRelation> relations) {
		super("Keep Inheritance Relations");
		this.relations = new LinkedList<InheritanceRelation>(relations);
	}

	@Override
	public boolean canExecute() {
		for (InheritanceRelation relation : relations)
			if (!relation.isPermanent())
				return true;
		return false;
	}

	@Override
	public void execute() {
		changed = new LinkedList<InheritanceRelation>();
		for (InheritanceRelation relation : relations)
			if (!relation.isPermanent())
				changed.add(relation);
		redo();
	}

	/**
	 * A relation detached meanwhile (by undo or by deselecting its type) is attached again.
	 */
	@Override
	public void redo() {
		for (InheritanceRelation relation : changed) {
			relation.setPermanent(InheritanceRelation.PERMANENT);
			if (!relation.isAttached())
				relation.attach();
		}
	}

	@Override
	public void undo() {
		for (InheritanceRelation relation : changed) {
			relation.setPermanent(InheritanceRelation.PREVIEW);
			if (relation.isAttached())
				relation.detach();
		}
	}
}
