package edu.telribex.hci.codegestalt.controller;

import edu.telribex.hci.codegestalt.controller.policy.CgtDiagramXYLayoutEditPolicy;
import edu.telribex.hci.codegestalt.controller.policy.TypeSelectionEditPolicy;
import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.Tag;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.FreeformFigure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;

/**
 * Contents part of the editor, for the whole diagram. Its children are the diagram's normal
 * children, or its overlay children while the tag overlay is on.
 */
public class CgtDiagramEditPart extends AbstractCgtGraphicalEditPart {

	private static final List<String> CHILDREN_EVENTS = Arrays.asList("CgtDiagram.typeAdded",
			"CgtDiagram.typeRemoved", "CgtDiagram.tagAdded", "CgtDiagram.tagRemoved", "CgtDiagram.tagShown",
			"CgtDiagram.tagHidden", "CgtDiagram.tagPinned", "CgtDiagram.tagUnpinned", "CgtDiagram.tagRegionAdded",
			"CgtDiagram.tagRegionRemoved", "CgtDiagram.noteAdded", "CgtDiagram.noteRemoved");

	private boolean tagOverlay = false;

	public CgtDiagram getCastedModel() {
		return (CgtDiagram) getModel();
	}

	public boolean isTagOverlay() {
		return tagOverlay;
	}

	/**
	 * Swaps the children and then tells every tag and every type's selection policy, so the tags
	 * shown by the overlay already have their parts when a selected type highlights its terms.
	 */
	public void setTagOverlay(boolean tagOverlay) {
		this.tagOverlay = tagOverlay;
		refreshChildren();
		for (Tag tag : getCastedModel().getTagChildren().values())
			tag.fireTagOverlay(tagOverlay);
		for (Object child : getChildren())
			if (child instanceof TypeEditPart)
				((TypeSelectionEditPolicy) ((TypeEditPart) child).getEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE))
						.tagOverlayChanged(tagOverlay);
	}

	@Override
	public void activate() {
		if (!isActive()) {
			super.activate();
			getCastedModel().addPropertyChangeListener(this);
		}
	}

	@Override
	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			getCastedModel().removePropertyChangeListener(this);
		}
	}

	/**
	 * Tag regions are freeform layers themselves, which this layer stretches over the diagram's
	 * extent; the layout places only the other children at their constraints.
	 */
	@Override
	protected IFigure createFigure() {
		FreeformLayer layer = new FreeformLayer();
		layer.setLayoutManager(new FreeformLayout() {
			@Override
			public Object getConstraint(IFigure child) {
				return child instanceof FreeformFigure ? null : super.getConstraint(child);
			}
		});
		return layer;
	}

	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new CgtDiagramXYLayoutEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
	}

	@Override
	protected List getModelChildren() {
		return tagOverlay ? getCastedModel().getOverlayChildren() : getCastedModel().getChildren();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (CHILDREN_EVENTS.contains(event.getPropertyName()))
			refreshChildren();
	}
}
