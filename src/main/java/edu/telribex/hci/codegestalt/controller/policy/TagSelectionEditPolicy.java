package edu.telribex.hci.codegestalt.controller.policy;

import edu.telribex.hci.codegestalt.controller.TagEditPart;
import edu.telribex.hci.codegestalt.controller.command.TagRegionColorChangeCommand;
import edu.telribex.hci.codegestalt.model.TagRegion;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editpolicies.SelectionEditPolicy;

/**
 * Selection feedback for a tag: its pin button and, while the tag is pinned, its colour and font
 * buttons.
 */
public class TagSelectionEditPolicy extends SelectionEditPolicy implements PropertyChangeListener {
	private boolean selected = false;

	private TagEditPart getCastedHost() {
		return (TagEditPart) getHost();
	}

	/**
	 * The tag is listened to only while selected, so the host, which listens from its activation
	 * on, has already renewed its buttons when a pin change arrives here.
	 */
	@Override
	protected void showSelection() {
		if (!selected)
			getCastedHost().getCastedModel().addPropertyChangeListener(this);
		selected = true;
		refreshButtons();
	}

	@Override
	protected void hideSelection() {
		getCastedHost().getCastedModel().removePropertyChangeListener(this);
		selected = false;
		refreshButtons();
	}

	public void tagOverlayChanged(boolean tagOverlay) {
		refreshButtons();
	}

	/**
	 * The host keeps its colour button when the tag is pinned again, but pinning makes a new
	 * region, so the button is pointed at the region the tag has now.
	 */
	public void pinStateChanged() {
		TagRegion region = getCastedHost().getTagRegion();
		if (region != null) {
			getCastedHost().getColorButton().setCommand(new TagRegionColorChangeCommand(region));
			getCastedHost().getColorButton().setColor(region.getFillColor());
		}
		refreshButtons();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("Tag.pinned"))
			refreshButtons();
	}

	private void refreshButtons() {
		IFigure layer = getLayer(LayerConstants.SCALED_FEEDBACK_LAYER);
		for (Object button : layer.getChildren().toArray())
			if (button == getCastedHost().getPinButton() || button == getCastedHost().getColorButton()
					|| button == getCastedHost().getFontButton())
				layer.remove((IFigure) button);
		if (selected) {
			getCastedHost().updatePinButtonPosition();
			layer.add(getCastedHost().getPinButton());
			if (getCastedHost().getCastedModel().isPinned()) {
				getCastedHost().updateColorButtonPosition();
				layer.add(getCastedHost().getColorButton());
				getCastedHost().updateFontButtonPosition();
				layer.add(getCastedHost().getFontButton());
			}
		}
	}
}
