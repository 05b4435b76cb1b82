/*
 * Builds the row for one member and keeps its call-relation connections in step with the model.
 * The label is made once from the member's JDT data and signature. propertyChange refreshes only
 * the source or target side that the event names. Outgoing calls are anchored on the row's right
 * edge and incoming calls on its left, both for existing connections and for requests still in
 * progress.
 */
package edu.telribex.hci.codegestalt.controller;

import edu.telribex.hci.codegestalt.Activator;
import edu.telribex.hci.codegestalt.controller.factory.MemberIconFactory;
import edu.telribex.hci.codegestalt.controller.policy.MemberSelectionEditPolicy;
import edu.telribex.hci.codegestalt.model.Member;
import edu.telribex.hci.codegestalt.view.ui.LeftConnectionAnchor;
import edu.telribex.hci.codegestalt.view.ui.RightConnectionAnchor;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.swt.graphics.Image;

/**
 * Controller part for one member row of a type: the JDT icon and the name with signature. Its
 * connections are the call relations, calls leaving on the right and arriving on the left.
 */
public class MemberEditPart extends AbstractCgtGraphicalEditPart implements NodeEditPart {
	/**
	 * Type.predictSize counts this height per member.
	 */
	private static final int ROW_HEIGHT = 21;

	/**
	 * Owned by this part: it is made in createFigure and disposed in deactivate, so no other
	 * figure may keep using it.
	 */
	private Image icon = null;

	public Member getCastedModel() {
		return (Member) getModel();
	}

	public void activate() {
		if (!isActive()) {
			super.activate();
			getCastedModel().addPropertyChangeListener(this);
		}
	}

	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			getCastedModel().removePropertyChangeListener(this);
			icon.dispose();
		}
	}

	protected IFigure createFigure() {
		icon = MemberIconFactory.getImageForMember(getCastedModel().getJdtData(), Activator.diagramIconSize);
		Label label = new Label(getCastedModel().getNameWithSignature(), icon) {
			// Width follows the text and icon, but the height ignores the hints and the font, so
			// every member row is exactly ROW_HEIGHT tall.
			public Dimension getPreferredSize(int wHint, int hHint) {
				return new Dimension(super.getPreferredSize(wHint, hHint).width, ROW_HEIGHT);
			}
		};
		label.setLabelAlignment(PositionConstants.LEFT);
		return label;
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new MemberSelectionEditPolicy());
	}

	protected List getModelSourceConnections() {
		// The map's values are copied into a new list because GEF wants a List of connection
		// models; the keys play no part here.
		return new ArrayList(getCastedModel().getOutgoingCalls().values());
	}

	protected List getModelTargetConnections() {
		return new ArrayList(getCastedModel().getIncomingCalls().values());
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		// Added and removed events both trigger a full refresh of that side, which creates parts
		// for new relations and drops parts for relations that have gone.
		if (propertyName.equals("Member.outgoingCallAdded") || propertyName.equals("Member.outgoingCallRemoved"))
			refreshSourceConnections();
		else if (propertyName.equals("Member.incomingCallAdded") || propertyName.equals("Member.incomingCallRemoved"))
			refreshTargetConnections();
	}

	// -------- Implementation of NodeEditPart methods -------- //
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		// A new anchor is made on every call; the request variants below return the same kinds, so
		// drag feedback ends where the finished connection will.
		return new RightConnectionAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return new LeftConnectionAnchor(getFigure());
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return new RightConnectionAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return new LeftConnectionAnchor(getFigure());
	}
}
