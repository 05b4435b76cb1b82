/*
 * Shows the background figure of a type. It moves the figure to the model's location and size on
 * each bounds event, and sets the figure's style from the model's alpha.
 */
package edu.telribex.hci.codegestalt.controller;

import edu.telribex.hci.codegestalt.model.ModelNode;
import edu.telribex.hci.codegestalt.model.TypeBg;
import edu.telribex.hci.codegestalt.view.ui.TypeBgFigure;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;

public class TypeBgEditPart
extends AbstractCgtGraphicalEditPart {
	private TypeBg getCastedModel(){
		return (TypeBg) getModel();
	}
	private TypeBgFigure getCastedView(){
		return (TypeBgFigure) getFigure();
	}
	/**
	 * Lays the figure out right away so it has a position before any bounds event arrives.
	 */
	public void activate() {
		if (!isActive()){
			super.activate();			
			getCastedModel().addPropertyChangeListener(this);
			refreshVisuals();
		}
	}

	public void deactivate() {
		if (isActive()){
			super.deactivate();
			((ModelNode) getModel()).removePropertyChangeListener(this);
		}
	}
 	
 	protected IFigure createFigure() {
 		return new TypeBgFigure();
	}
	
	protected void createEditPolicies()	{
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("edu.telribex.hci.codegestalt.model.Positionable.bounds")) {
			refreshVisuals();
		} else if (evt.getPropertyName().equals("IFadeable.alpha")) {
			// An alpha below 128 selects style 1, otherwise style 0; for example, alpha 100 gives
			// style 1 and alpha 200 gives style 0.
			getCastedView().setStyle(((Integer) evt.getNewValue()).intValue()<128?1:0);
		}
	}
		
	protected void refreshVisuals() {
		Rectangle bounds = new Rectangle(getCastedModel().getLocation(), getCastedModel().getSize());
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), bounds);
	}
}
