/*
 * Shows a type as a vertical stack of child parts inside a bordered figure. propertyChange sends
 * bounds, child, inheritance and tag-cloud events each to the matching refresh. Four buttons are
 * kept outside the type's figure. Their locations are computed in scaled-feedback-layer
 * coordinates, and figureMoved recomputes them whenever the figure moves or changes size.
 * Inheritance arrows leave on a chopbox anchor and arrive on a bottom anchor.
 */
package edu.telribex.hci.codegestalt.controller;

import edu.telribex.hci.codegestalt.controller.command.TypeAddMembersCommand;
import edu.telribex.hci.codegestalt.controller.command.TypeRemoveMembersCommand;
import edu.telribex.hci.codegestalt.controller.policy.TypeSelectionEditPolicy;
import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.Type;
import edu.telribex.hci.codegestalt.model.TypeTagCloud;
import edu.telribex.hci.codegestalt.view.ui.BottomConnectionAnchor;
import edu.telribex.hci.codegestalt.view.ui.CollapseAllButtonFigure;
import edu.telribex.hci.codegestalt.view.ui.ExpandAllButtonFigure;
import edu.telribex.hci.codegestalt.view.ui.InheritanceRelationAnchorButtonFigure;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.CommandStack;

/**
 * Controller part for types. Its children are the header, the members and the tag cloud, laid
 * out top to bottom; its connections are the inheritance relations. It also holds the buttons
 * that TypeSelectionEditPolicy shows on the feedback layer and keeps them around the figure.
 */
public class TypeEditPart extends AbstractCgtGraphicalEditPart implements NodeEditPart, FigureListener {
	/**
	 * All four buttons are null until the first activate creates them.
	 */
	private ExpandAllButtonFigure expandButton = null;
	private CollapseAllButtonFigure collapseButton = null;
	private InheritanceRelationAnchorButtonFigure incomingInheritancesAnchorButton = null;
	private InheritanceRelationAnchorButtonFigure outgoingInheritancesAnchorButton = null;

	public Type getCastedModel() {
		return (Type) getModel();
	}

	private CgtDiagram getDiagram() {
		return (CgtDiagram) getParent().getModel();
	}

	public ExpandAllButtonFigure getExpandButton() {
		return expandButton;
	}

	public CollapseAllButtonFigure getCollapseButton() {
		return collapseButton;
	}

	public InheritanceRelationAnchorButtonFigure getIncomingInheritancesAnchorButton() {
		return incomingInheritancesAnchorButton;
	}

	public InheritanceRelationAnchorButtonFigure getOutgoingInheritancesAnchorButton() {
		return outgoingInheritancesAnchorButton;
	}

	/**
	 * The buttons exist before the selection policy is activated. The anchor buttons get their
	 * commands from TypeSelectionEditPolicy.
	 */
	public void activate() {
		if (!isActive()) {
			// All four buttons receive the same command stack, the viewer's.
			CommandStack commandStack = getViewer().getEditDomain().getCommandStack();
			expandButton = new ExpandAllButtonFigure(commandStack, new TypeAddMembersCommand(getCastedModel(),
					TypeAddMembersCommand.ALL_MEMBERS));
			collapseButton = new CollapseAllButtonFigure(commandStack, new TypeRemoveMembersCommand(
					getCastedModel(), TypeRemoveMembersCommand.ALL_MEMBERS));
			// The anchor buttons start with a null command.
			incomingInheritancesAnchorButton = new InheritanceRelationAnchorButtonFigure(commandStack, null);
			outgoingInheritancesAnchorButton = new InheritanceRelationAnchorButtonFigure(commandStack, null);
			super.activate();
			// The model and figure listeners are added after super.activate, so events arrive only
			// once the children and policies are active.
			getCastedModel().addPropertyChangeListener(this);
			// This registration is what makes the figure call figureMoved.
			getFigure().addFigureListener(this);
		}
	}

	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			getCastedModel().removePropertyChangeListener(this);
			getFigure().removeFigureListener(this);
		}
	}

	protected IFigure createFigure() {
		Figure figure = new Figure();
		ToolbarLayout layout = new ToolbarLayout();
		// Stretching the minor axis gives each child row the full inner width, so header, members
		// and tag cloud share one width.
		layout.setStretchMinorAxis(true);
		figure.setLayoutManager(layout);
		// Insets are 4 at top and bottom and 12 at left and right.
		figure.setBorder(new MarginBorder(4, 12, 4, 12));
		return figure;
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new TypeSelectionEditPolicy());
	}

	protected List getModelChildren() {
		// The order of this list is the top-to-bottom order of the rows.
		return getCastedModel().getChildren();
	}

	protected List getModelSourceConnections() {
		// Outgoing inheritances lead to supertypes, so this type is the source of each of those
		// arrows.
		return new ArrayList(getCastedModel().getOutgoingInheritances().values());
	}

	protected List getModelTargetConnections() {
		return new ArrayList(getCastedModel().getIncomingInheritances().values());
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		// Bounds events only re-place the figure; children and connections are refreshed just for
		// their own events.
		if (propertyName.equals("edu.telribex.hci.codegestalt.model.Positionable.bounds"))
			refreshVisuals();
		else if (propertyName.equals("Type.childAdded") || propertyName.equals("Type.childRemoved"))
			refreshChildren();
		else if (propertyName.equals("Type.outgoingInheritanceAdded")
				|| propertyName.equals("Type.outgoingInheritanceRemoved"))
			refreshSourceConnections();
		else if (propertyName.equals("Type.incomingInheritanceAdded")
				|| propertyName.equals("Type.incomingInheritanceRemoved"))
			refreshTargetConnections();
		else if (propertyName.equals("Type.tagCloudChanged"))
			getDiagram().updateTagsForType(getCastedModel(), (TypeTagCloud) evt.getOldValue());
	}

	/**
	 * The background follows the type's bounds.
	 */
	protected void refreshVisuals() {
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), getCastedModel().getBounds());
		getCastedModel().getBackground().setBounds(getCastedModel().getBounds());
	}

	/**
	 * The buttons follow the figure when it is moved or resized while they are shown.
	 */
	public void figureMoved(IFigure source) {
		updateExpandButtonPosition();
		updateCollapseButtonPosition();
		updateAnchorButtonPositions();
	}

	/**
	 * The figure's bounds in the coordinates of the scaled feedback layer, where the buttons are.
	 */
	private Rectangle getFeedbackBounds() {
		// The copy leaves the figure's bounds untouched. Going to absolute coordinates and then
		// relative to the scaled layer undoes and redoes the zoom: at zoom 2 with no scrolling, a
		// figure at x 50 maps to 100 absolute and back to 50 on the layer.
		Rectangle bounds = getFigure().getBounds().getCopy();
		getFigure().translateToAbsolute(bounds);
		getLayer(LayerConstants.SCALED_FEEDBACK_LAYER).translateToRelative(bounds);
		return bounds;
	}

	/**
	 * Expand and collapse sit side by side just below the bottom-right corner.
	 */
	public void updateExpandButtonPosition() {
		// Offsets of 32 and 16 from the bottom-right corner leave 16 pixels for each button. For a
		// bottom-right of (200, 120), expand goes to (168, 120) and collapse to (184, 120).
		getExpandButton().setLocation(getFeedbackBounds().getBottomRight().translate(-32, 0));
	}

	public void updateCollapseButtonPosition() {
		getCollapseButton().setLocation(getFeedbackBounds().getBottomRight().translate(-16, 0));
	}

	/**
	 * The outgoing button (to supertypes) sits above the top centre, the incoming one (from
	 * subtypes) below the bottom centre.
	 */
	public void updateAnchorButtonPositions() {
		Rectangle bounds = getFeedbackBounds();
		// For a top centre of (100, 40) the outgoing button goes to (92, 24). For a bottom centre
		// of (100, 120) the incoming button goes to (92, 120).
		getOutgoingInheritancesAnchorButton().setLocation(bounds.getTop().translate(-8, -16));
		getIncomingInheritancesAnchorButton().setLocation(bounds.getBottom().translate(-8, 0));
	}

	// -------- Implementation of NodeEditPart methods -------- //
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		// A chopbox anchor lets the arrow leave where the line toward its other end crosses the
		// figure's box.
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		// Arrows from subtypes end on a BottomConnectionAnchor; the request variants return the
		// same kinds, so feedback matches the final connection.
		return new BottomConnectionAnchor(getFigure());
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return new BottomConnectionAnchor(getFigure());
	}
}
