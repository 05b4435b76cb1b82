package edu.telribex.hci.codegestalt.controller.command;

import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.Tag;
import edu.telribex.hci.codegestalt.model.TagRegion;

import org.eclipse.gef.commands.Command;

/**
 * Pins a tag: the tag gets a region reaching every type that carries it and stays shown.
 */
public class TagPinCommand extends Command {
	private CgtDiagram diagram = null;
	private Tag tag = null;
	private TagRegion region = null;

	public TagPinCommand(CgtDiagram diagram, Tag tag) {
		this.diagram = diagram;
		this.tag = tag;
		setLabel("Pin Tag");
	}

	@Override
	public void execute() {
		region = new TagRegion(tag);
		redo();
	}

	/**
	 * The region is in the diagram before the tag shows as pinned, because the tag's part reads
	 * it as soon as the tag is pinned.
	 */
	@Override
	public void redo() {
		region.updateBounds();
		diagram.addChild(region);
		diagram.pinTag(tag, true);
		tag.setPinned(true);
	}

	@Override
	public void undo() {
		tag.setPinned(false);
		diagram.pinTag(tag, false);
		diagram.removeChild(region);
	}
}
