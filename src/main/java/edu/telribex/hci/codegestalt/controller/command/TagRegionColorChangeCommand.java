/*
 * Tag region colour command: execute saves the fill colour and applies the inherited color via
 * redo; undo restores it; clone copies region and colour.
 */
package edu.telribex.hci.codegestalt.controller.command;

import edu.telribex.hci.codegestalt.model.TagRegion;

import org.eclipse.swt.graphics.RGB;

/**
 * Sets the fill colour of a pinned tag's region.
 */
public class TagRegionColorChangeCommand extends ColorChangeCommand {
	private TagRegion region = null;
	private RGB oldColor = null;

	public TagRegionColorChangeCommand(TagRegion region) {
		this.region = region;
		setLabel("Change Tag Region Color");
	}

	@Override
	public void execute() {
		// Kept out of redo, so repeated undo and redo keep returning to this first colour.
		oldColor = region.getFillColor();
		redo();
	}

	@Override
	public void redo() {
		region.setFillColor(color);
	}

	@Override
	public void undo() {
		region.setFillColor(oldColor);
	}

	@Override
	public Object clone() {
		TagRegionColorChangeCommand result = new TagRegionColorChangeCommand(region);
		result.setColor(color);
		return result;
	}
}
