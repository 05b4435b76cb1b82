package edu.telribex.hci.codegestalt.controller.command;

import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.Tag;
import edu.telribex.hci.codegestalt.model.TagRegion;

import org.eclipse.gef.commands.Command;

/**
 * Unpins a tag and removes its region; undo brings the same region back.
 */
public class TagUnpinCommand extends Command {
	private CgtDiagram diagram = null;
	private Tag tag = null;
	private TagRegion region = null;

	public TagUnpinCommand(CgtDiagram diagram, Tag tag) {
		this.diagram = diagram;
		this.tag = tag;
		setLabel("Unpin Tag");
	}

	@Override
	public void execute() {
		region = diagram.findTagRegionForTag(tag);
		redo();
	}

	@Override
	public void redo() {
		tag.setPinned(false);
		diagram.pinTag(tag, false);
		diagram.removeChild(region);
	}

	/**
	 * The region is in the diagram before the tag shows as pinned again.
	 */
	@Override
	public void undo() {
		region.updateBounds();
		diagram.addChild(region);
		diagram.pinTag(tag, true);
		tag.setPinned(true);
	}
}
