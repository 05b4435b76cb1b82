package edu.telribex.hci.codegestalt.controller.command;

import edu.telribex.hci.codegestalt.model.CallRelation;
import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.InheritanceRelation;
import edu.telribex.hci.codegestalt.model.Positionable;
import edu.telribex.hci.codegestalt.model.Type;
import edu.telribex.hci.codegestalt.model.TypeTagCloud;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * Removes a child from the diagram. Removing a type empties its tag cloud and detaches its
 * relations, so execute keeps a copy of the cloud and the permanent relations, and undo sets them
 * again, which brings the type's terms back into the tags and its kept edges back into the view.
 */
public class DiagramChildDeleteCommand extends Command {
	private CgtDiagram diagram = null;
	private Positionable child = null;
	private TypeTagCloud tags = null;
	private List<InheritanceRelation> inheritances = new LinkedList<InheritanceRelation>();
	private List<CallRelation> calls = new LinkedList<CallRelation>();

	public DiagramChildDeleteCommand(CgtDiagram diagram, Positionable child) {
		this.diagram = diagram;
		this.child = child;
		setLabel("Delete");
	}

	@Override
	public void execute() {
		if (child instanceof Type) {
			tags = new TypeTagCloud();
			tags.setTags(((Type) child).getTags().getTagsSortedByTerms());
			for (InheritanceRelation relation : ((Type) child).getInheritances())
				if (relation.isPermanent())
					inheritances.add(relation);
			for (CallRelation call : ((Type) child).getCalls())
				if (call.isPermanent())
					calls.add(call);
		}
		redo();
	}

	@Override
	public void redo() {
		diagram.removeChild(child);
	}

	@Override
	public void undo() {
		diagram.addChild(child);
		if (child instanceof Type)
			((Type) child).setTags(tags);
		for (InheritanceRelation relation : inheritances)
			relation.attach();
		for (CallRelation call : calls)
			call.attach();
	}
}
