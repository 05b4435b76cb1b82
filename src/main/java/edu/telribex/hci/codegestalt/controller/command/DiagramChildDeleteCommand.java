package edu.telribex.hci.codegestalt.controller.command;

import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.Positionable;
import edu.telribex.hci.codegestalt.model.Type;
import edu.telribex.hci.codegestalt.model.TypeTagCloud;

import org.eclipse.gef.commands.Command;

/**
 * Removes a child from the diagram. Removing a type empties its tag cloud, so execute keeps a
 * copy of the cloud and undo sets it again, which brings the type's terms back into the tags.
 */
public class DiagramChildDeleteCommand extends Command {
	private CgtDiagram diagram = null;
	private Positionable child = null;
	private TypeTagCloud tags = null;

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
	}
}
