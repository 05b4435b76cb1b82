/*
 * Draws a call relation as an arrowed, antialiased connection and keeps the figure in step with
 * the relation's preview or permanent state and its fade alpha. The part listens to its model only
 * while active, and propertyChange reacts to three property names. A preview relation is light
 * gray and its figure holds a command that makes it permanent; a permanent relation is drawn
 * black, has no command and shows a tooltip naming caller and callee.
 */
package edu.telribex.hci.codegestalt.controller;

import edu.telribex.hci.codegestalt.controller.command.CallRelationPermanentCommand;
import edu.telribex.hci.codegestalt.controller.policy.CallRelationConnectionEditPolicy;
import edu.telribex.hci.codegestalt.controller.policy.CallRelationSelectionEditPolicy;
import edu.telribex.hci.codegestalt.controller.policy.FixedConnectionEndpointEditPolicy;
import edu.telribex.hci.codegestalt.model.CallRelation;
import edu.telribex.hci.codegestalt.view.CallRelationFigure;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.swt.SWT;

public class CallRelationEditPart extends AbstractConnectionEditPart implements PropertyChangeListener {

	public CallRelationEditPart(){
	}

	public CallRelation getCastedModel(){
		return (CallRelation)getModel();
	}
	
	public CallRelationFigure getCastedView(){
		return (CallRelationFigure)getFigure();
	}
	
	@Override
	public void activate(){
		// The guard keeps the listener from being registered twice when activate is called again.
		if(!isActive()){
			super.activate();
			getCastedModel().addPropertyChangeListener(this);
		}
	}
	
	@Override
	public void deactivate(){ 
		if(isActive()){
			// The listener is removed before the superclass deactivates, so no model events reach
			// a part that is going inactive.
			getCastedModel().removePropertyChangeListener(this);
			super.deactivate();
		}
	}
	
	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new FixedConnectionEndpointEditPolicy());
		installEditPolicy(EditPolicy.CONNECTION_ROLE, new CallRelationConnectionEditPolicy());
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new CallRelationSelectionEditPolicy());
	}
 
	@Override
	protected IFigure createFigure() {
		CommandStack commandStack = getRoot().getViewer().getEditDomain().getCommandStack();
		// The figure gets the viewer's command stack plus a make-permanent command only for a
		// preview relation; a permanent one gets null here and a tooltip below.
		final CallRelationFigure connection = new CallRelationFigure(commandStack, getCastedModel().isPermanent() ? null : createViewCommand());
		if(getCastedModel().isPermanent()){
			connection.setToolTip(createViewToolTip());
		}
		connection.setAntialias(SWT.ON);
		if(!getCastedModel().isPermanent()){
			connection.setForegroundColor(ColorConstants.lightGray);
		}
			
		PolygonDecoration arrow = new PolygonDecoration();
		connection.setTargetDecoration(arrow);
		return connection;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if("CallRelation.setToPermanent".equals(prop)){
			getCastedView().setForegroundColor(ColorConstants.black);
			// A permanent relation needs no command to make it permanent, so the figure's command
			// is cleared.
			getCastedView().setCommand(null);
			getCastedView().setToolTip(createViewToolTip());
		} else if("CallRelation.setToPreview".equals(prop)){
			getCastedView().setForegroundColor(ColorConstants.lightGray);
			// The relation is detached and given a new command only when neither endpoint has
			// focus; otherwise it just turns gray.
			if(!this.getTarget().hasFocus() && !this.getSource().hasFocus()){
				getCastedModel().detach();
				getCastedView().setCommand(createViewCommand());
			}
		} else if("IFadeable.alpha".equals(prop)){
			setViewAlpha(getCastedModel().getAlpha());
		}
		
	}
	
	private void setViewAlpha(int alpha){
		getCastedView().setAlpha(alpha);
	}
	
	private Command createViewCommand(){
		// The command takes a list, so the single relation is wrapped in one.
		LinkedList<CallRelation> relations = new LinkedList<CallRelation>();
		relations.add(getCastedModel());
		return new CallRelationPermanentCommand(relations);
	}
	
	private Figure createViewToolTip(){
		return new Label("Method \"" + getCastedModel().getCaller().toString() + "\" calls method \"" + getCastedModel().getCallee().toString() + "\".");
	}	
}
