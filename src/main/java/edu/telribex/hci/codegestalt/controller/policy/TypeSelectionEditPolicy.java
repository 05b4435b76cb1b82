/*
 * Draws the selection feedback for one type node in the diagram. When the node is selected, the
 * policy asks the JDT type hierarchy for the direct subtypes and supertypes. It keeps only those
 * that also appear in the diagram and builds preview inheritance relations for the pairs not
 * already linked, then attaches them. It puts anchor buttons that carry commands over those
 * relations on the feedback layer. If the tag overlay is on, it tints each of the type's tags by
 * weight. Deselection reverses all of this. While the type is deselected, property events from the
 * other types remove preview entries that a real relation has since replaced.
 */
package edu.telribex.hci.codegestalt.controller.policy;

import edu.telribex.hci.codegestalt.controller.CgtDiagramEditPart;
import edu.telribex.hci.codegestalt.controller.TagEditPart;
import edu.telribex.hci.codegestalt.controller.TypeEditPart;
import edu.telribex.hci.codegestalt.controller.command.InheritanceRelationPermanentCommand;
import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.InheritanceRelation;
import edu.telribex.hci.codegestalt.model.Tag;
import edu.telribex.hci.codegestalt.model.Type;
import edu.telribex.hci.codegestalt.tools.TypeComparator;
import edu.telribex.hci.codegestalt.view.TagFigure;
import edu.telribex.hci.codegestalt.view.ui.CollapseAllButtonFigure;
import edu.telribex.hci.codegestalt.view.ui.ExpandAllButtonFigure;
import edu.telribex.hci.codegestalt.view.ui.InheritanceRelationAnchorButtonFigure;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.LayerConstants;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class TypeSelectionEditPolicy extends ContextDeleteSelectionEditPolicy
		implements PropertyChangeListener {
	/**
	 * Preview relations from subtypes to this type, keyed by the subtype. Keys that TypeComparator
	 * treats as equal share one entry.
	 */
	private TreeMap<Type, InheritanceRelation> incomingInheritances = new TreeMap<Type, InheritanceRelation>(
			new TypeComparator());

	/**
	 * Preview relations from this type to its supertypes, keyed by the supertype and ordered the
	 * same way as the incoming map.
	 */
	private TreeMap<Type, InheritanceRelation> outgoingInheritances = new TreeMap<Type, InheritanceRelation>(
			new TypeComparator());

	private TypeEditPart getCastedHost() {
		return (TypeEditPart) getHost();
	}

	private Type getCastedModel() {
		return getCastedHost().getCastedModel();
	}

	private CgtDiagram getDiagram() {
		// Casts the host's parent model to CgtDiagram, so the host must sit directly under the
		// diagram edit part.
		return (CgtDiagram) getHost().getParent().getModel();
	}

	protected InheritanceRelationAnchorButtonFigure getIncomingInheritanceRelationAnchorButton() {
		return getCastedHost().getIncomingInheritancesAnchorButton();
	}

	protected InheritanceRelationAnchorButtonFigure getOutgoingInheritanceRelationAnchorButton() {
		return getCastedHost().getOutgoingInheritancesAnchorButton();
	}

	private TagFigure getFigureForTag(Tag tag) {
		final TagEditPart controller = getEditPartForTag(tag);
		if (controller != null)
			return (TagFigure) controller.getFigure();
		else
			return null;
	}

	private TagEditPart getEditPartForTag(Tag tag) {
		// Looks the tag up in the viewer's model-to-edit-part registry, so a tag with no edit part
		// yields null.
		return (TagEditPart) getHost().getRoot().getViewer()
				.getEditPartRegistry().get(tag);
	}

	private Color getHighlightColorForNormalizedWeight(double normalizedWeight) {
		// The cast applies to the rounded value, so the division by 4 is on integers. Weight 1
		// gives 255-47, 255-31 and 255, which is (208,224,255). Weight 0.5 gives 255-24 and
		// 255-16, which is (231,239,255). Weight 0 gives white.
		return new Color(Display.getDefault(), 255 - (int) Math.round(191
				* normalizedWeight) / 4, 255 - (int) Math.round(127
				* normalizedWeight) / 4, 255 - (int) Math.round(0
				* normalizedWeight) / 4);
	}

	private double getNormalizedWeightForTerm(String term) {
		// Divides the term's weight by the maximum weight in this type's tag set.
		return getCastedModel().getTags().getTagsSortedByTerms().get(term)
				/ getCastedModel().getTags().getMaximumWeight();
	}

	private ExpandAllButtonFigure getExpandButton() {
		return getCastedHost().getExpandButton();
	}

	private CollapseAllButtonFigure getCollapseButton() {
		return getCastedHost().getCollapseButton();
	}

	@Override
	protected void showSelection() {
		super.showSelection();
		// The preview runs before the buttons because the buttons check whether the maps are empty
		// and build their commands from the map values.
		showInheritanceRelationPreview();
		showInheritanceRelationButtons();
		if (((CgtDiagramEditPart) getHost().getParent()).isTagOverlay())
			highlightTags();
	}

	@Override
	protected void hideSelection() {
		super.hideSelection();
		hideInheritanceRelationButtons();
		hideInheritanceRelationPreview();
		resetTags();
	}

	private void showInheritanceRelationButtons() {
		IFigure layer = getLayer(LayerConstants.SCALED_FEEDBACK_LAYER);
		// Positions are recomputed only when at least one button is missing from the layer, which
		// happens just before it is added.
		if (!layer.getChildren()
				.contains(getIncomingInheritanceRelationAnchorButton())
				|| !layer
						.getChildren()
						.contains(getOutgoingInheritanceRelationAnchorButton())) {
			getCastedHost().updateAnchorButtonPositions();
			// A button is added only if it has relations to act on. An empty direction gets no
			// button.
			if (!layer
					.getChildren()
					.contains(getIncomingInheritanceRelationAnchorButton())
					&& incomingInheritances.values().size() > 0)
				layer.add(getIncomingInheritanceRelationAnchorButton());
			if (!layer
					.getChildren()
					.contains(getOutgoingInheritanceRelationAnchorButton())
					&& outgoingInheritances.values().size() > 0)
				layer.add(getOutgoingInheritanceRelationAnchorButton());
		}
		// The commands are replaced on every call so that they cover the relations the preview has
		// just rebuilt.
		getIncomingInheritanceRelationAnchorButton()
				.setCommand(
						new InheritanceRelationPermanentCommand(
								incomingInheritances.values()));
		getOutgoingInheritanceRelationAnchorButton()
				.setCommand(
						new InheritanceRelationPermanentCommand(
								outgoingInheritances.values()));
	}

	private void hideInheritanceRelationButtons() {
		IFigure layer = getLayer(LayerConstants.SCALED_FEEDBACK_LAYER);
		if (layer.getChildren().contains(
				getIncomingInheritanceRelationAnchorButton())) {
			layer.remove(getIncomingInheritanceRelationAnchorButton());
			// Restores the button's default look, so the next selection does not show the state it
			// had when it was removed.
			getIncomingInheritanceRelationAnchorButton()
					.showDefaultGraphics();
		}
		if (layer.getChildren().contains(
				getOutgoingInheritanceRelationAnchorButton())) {
			layer.remove(getOutgoingInheritanceRelationAnchorButton());
			getOutgoingInheritanceRelationAnchorButton()
					.showDefaultGraphics();
		}
	}

	private void showInheritanceRelationPreview() {
		// The two directions use separate try blocks, so a failed subtype search still lets the
		// supertype preview run. After a failure, that direction's map keeps its old entries and
		// they stay detached.
		try {
			List<IType> jdtChildTypes = searchForChildTypes(getCastedModel()
					.getJdtData());
			List<Type> cgtChildTypes = toCgtTypes(jdtChildTypes);
			createChildTypeEdges(cgtChildTypes);
			attachRelations(incomingInheritances.values());
		} catch (CoreException e) {
			e.printStackTrace();
		}
		try {
			List<IType> jdtSuperTypes = searchForSuperTypes(getCastedModel()
					.getJdtData());
			List<Type> cgtSuperTypes = toCgtTypes(jdtSuperTypes);
			createSuperTypeEdges(cgtSuperTypes);
			attachRelations(outgoingInheritances.values());
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	private void hideInheritanceRelationPreview() {
		detachRelations(incomingInheritances.values());
		detachRelations(outgoingInheritances.values());
	}

	private List<IType> searchForChildTypes(IType type) throws CoreException {
		LinkedList<IType> result = new LinkedList<IType>();
		// Builds a full hierarchy with no progress monitor every time the type is selected.
		// getSubtypes returns only the direct subtypes.
		ITypeHierarchy hierarchy = type.newTypeHierarchy(null);
		IType[] children = hierarchy.getSubtypes(type);
		for (int i = 0; i < children.length; i++)
			result.add(children[i]);
		return result;
	}

	private List<Type> toCgtTypes(List<IType> types) {
		// The sorted set removes types that map to the same diagram type. JDT types that the
		// diagram does not contain are dropped because findType returns null for them.
		Set<Type> result = new TreeSet<Type>(new TypeComparator());
		for (IType jdtType : types) {
			Type cgtType = getDiagram().findType(jdtType);
			if (cgtType != null)
				result.add(cgtType);
		}
		return new LinkedList<Type>(result);
	}

	private void createChildTypeEdges(List<Type> childTypes) {
		// Stops listening to the old keys and detaches their relations before clearing the map.
		// Without this, this policy would stay registered on those types and the old previews
		// would stay attached.
		stopListeningToTypes(incomingInheritances.keySet());
		detachRelations(incomingInheritances.values());
		incomingInheritances.clear();
		// Skips a child that already has an outgoing inheritance keyed by this type's handle
		// identifier, so an existing relation is not shown twice.
		for (Type childType : childTypes)
			if (!childType
					.getOutgoingInheritances()
					.containsKey(getCastedModel().getHandleIdentifier()))
				incomingInheritances.put(childType, new InheritanceRelation(
						childType, getCastedModel()));
		startListeningToTypes(incomingInheritances.keySet());
	}

	private void attachRelations(Collection<InheritanceRelation> inheritances) {
		for (InheritanceRelation inheritance : inheritances)
			inheritance.attach();
	}

	private void detachRelations(Collection<InheritanceRelation> inheritances) {
		// Permanent relations stay attached. The callers still clear them from the maps
		// afterwards.
		for (InheritanceRelation inheritance : inheritances)
			if (!inheritance.isPermanent())
				inheritance.detach();
	}

	private List<IType> searchForSuperTypes(IType type) throws CoreException {
		LinkedList<IType> result = new LinkedList<IType>();
		ITypeHierarchy hierarchy = type.newTypeHierarchy(null);
		// Returns the direct superclass and superinterfaces found in the hierarchy.
		IType[] superTypes = hierarchy.getSupertypes(type);
		for (int i = 0; i < superTypes.length; i++)
			result.add(superTypes[i]);
		return result;
	}

	private void createSuperTypeEdges(List<Type> superTypes) {
		stopListeningToTypes(outgoingInheritances.keySet());
		detachRelations(outgoingInheritances.values());
		outgoingInheritances.clear();
		// Mirror of the child case. A supertype that already records an incoming inheritance from
		// this type is skipped.
		for (Type superType : superTypes)
			if (!superType.getIncomingInheritances().containsKey(
					getCastedModel().getHandleIdentifier()))
				outgoingInheritances.put(superType, new InheritanceRelation(
						getCastedModel(), superType));
		startListeningToTypes(outgoingInheritances.keySet());
	}

	private void highlightTags() {
		for (String term : getCastedModel().getTags().getTagsSortedByTerms()
				.keySet()) {
			// Finds the diagram-wide tag for each of this type's terms. If the tag or its edit
			// part is missing, the figure is null and the term is skipped.
			Tag tag = getDiagram().getTagChildren().get(term);
			double normalizedWeight = getNormalizedWeightForTerm(term);
			Color highlightColor = getHighlightColorForNormalizedWeight(normalizedWeight);
			TagFigure figure = getFigureForTag(tag);
			if (figure != null) {
				figure.setBackgroundColor(highlightColor);
				figure.setOpaque(true);
				// Refreshes the tag's edit part after the figure's colors change.
				getEditPartForTag(tag).refresh();
			}
		}
	}

	private void resetTags() {
		for (String term : getCastedModel().getTags().getTagsSortedByTerms()
				.keySet()) {
			Tag tag = getDiagram().getTagChildren().get(term);
			TagFigure figure = getFigureForTag(tag);
			if (figure != null) {
				// Opaque false keeps the figure background from being painted, so the black color
				// is not shown as a fill.
				figure.setBackgroundColor(ColorConstants.black);
				figure.setOpaque(false);
				getEditPartForTag(tag).refresh();
			}
		}
	}

	@Override
	protected void showContextualControls() {
		super.showContextualControls();
		IFigure layer = getLayer(LayerConstants.SCALED_FEEDBACK_LAYER);
		if (!layer.getChildren().contains(getExpandButton())) {
			// The position is updated only when the button is about to be added, which avoids
			// moving a button that is already showing.
			getCastedHost().updateExpandButtonPosition();
			layer.add(getExpandButton());
		}
		if (!layer.getChildren().contains(getCollapseButton())) {
			getCastedHost().updateCollapseButtonPosition();
			layer.add(getCollapseButton());
		}
	}

	@Override
	protected void hideContextualControls() {
		super.hideContextualControls();
		IFigure layer = getLayer(LayerConstants.SCALED_FEEDBACK_LAYER);
		if (layer.getChildren().contains(getExpandButton())) {
			layer.remove(getExpandButton());
			// Resets the button's look after removal, the same as for the anchor buttons.
			getExpandButton().showDefaultGraphics();
		}
		if (layer.getChildren().contains(getCollapseButton())) {
			layer.remove(getCollapseButton());
			getCollapseButton().showDefaultGraphics();
		}
	}

	private void startListeningToTypes(Collection<Type> types) {
		for (Type type : types)
			type.addPropertyChangeListener(this);
	}

	private void stopListeningToTypes(Collection<Type> types) {
		for (Type type : types)
			type.removePropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Only acts while this type is deselected. When a watched type gains a relation to this
		// type, its preview entry is dropped from the matching map and the type is no longer
		// watched.
		if (!selected) {
			String propertyName = evt.getPropertyName();
			// The event names must match the strings that Type fires. If they differ, these
			// branches never run and the stale previews remain.
			if (propertyName.equals("Type.incomingInheritanceAdded")) {
				InheritanceRelation relation = (InheritanceRelation) evt
						.getNewValue();
				// The watched supertype gained an incoming relation whose child is this type, so
				// the preview edge from this type to it is now redundant.
				if (relation.getChild().getHandleIdentifier()
						.equals(getCastedModel().getHandleIdentifier())) {
					if (outgoingInheritances.containsKey(evt.getSource())) {
						((Type) evt.getSource())
								.removePropertyChangeListener(this);
						outgoingInheritances.remove(evt.getSource());
					}
				}
			}
			if (propertyName.equals("Type.outgoingInheritanceAdded")) {
				InheritanceRelation relation = (InheritanceRelation) evt
						.getNewValue();
				// The watched subtype gained an outgoing relation whose super is this type, which
				// replaces the preview edge from it.
				if (relation.getSuper().getHandleIdentifier()
						.equals(getCastedModel().getHandleIdentifier())) {
					if (incomingInheritances.containsKey(evt.getSource())) {
						((Type) evt.getSource())
								.removePropertyChangeListener(this);
						incomingInheritances.remove(evt.getSource());
					}
				}
			}
		}
	}

	public void tagOverlayChanged(boolean tagOverlay) {
		// Overlay changes matter only while selected. Deselection has already reset the tags, and
		// the next selection checks the overlay again.
		if (selected)
			if (tagOverlay)
				highlightTags();
			else
				resetTags();
	}
}
