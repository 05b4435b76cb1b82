/*
 * Controls the region drawn around a pinned tag. The region holds one wedge child per type that
 * uses the tag, and those children are shown through getModelChildren and refreshChildren. The
 * part listens to the region, to its tag and to every wedge's type. When the tag gains or loses a
 * type, it adds or removes the matching wedge and the type listener. When the tag or a type moves,
 * the region recomputes its bounds, and region bounds events move the freeform layer.
 */
package edu.telribex.hci.codegestalt.controller;

import edu.telribex.hci.codegestalt.controller.policy.NoSelectionEditPolicy;
import edu.telribex.hci.codegestalt.controller.policy.TagRegionXYLayoutEditPolicy;
import edu.telribex.hci.codegestalt.model.Tag;
import edu.telribex.hci.codegestalt.model.TagRegion;
import edu.telribex.hci.codegestalt.model.TagRegionWedge;
import edu.telribex.hci.codegestalt.model.Type;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.gef.GraphicalEditPart;

public class TagRegionEditPart 
extends AbstractCgtGraphicalEditPart
{	
	public TagRegion getCastedModel(){
		return (TagRegion) getModel();
	}
	public FreeformLayer getCastedView(){
		return (FreeformLayer) getFigure();
	}	
	/**
	 * Type listeners are taken from the current wedges; types added later are registered in
	 * propertyChange when Tag.typeAdded arrives.
	 */
	public void activate() {
		if (!isActive()){
			super.activate();
			getCastedModel().getTag().addPropertyChangeListener(this);
			getCastedModel().addPropertyChangeListener(this);
			for (TagRegionWedge wedge : getCastedModel().getChildren())
				wedge.getType().addPropertyChangeListener(this);
		}
	}
	public void deactivate() {
		if (isActive()){
			super.deactivate();
			getCastedModel().removePropertyChangeListener(this);
			getCastedModel().getTag().removePropertyChangeListener(this);
			for (TagRegionWedge wedge : getCastedModel().getChildren())
				wedge.getType().removePropertyChangeListener(this);
		}
	}
	
 	/**
 	 * A freeform layer with an XY layout lets each wedge be placed by absolute bounds inside the
 	 * region.
 	 */
 	protected IFigure createFigure() {
 		Figure f = new FreeformLayer();
 		f.setBorder(new MarginBorder(3));
 		f.setLayoutManager(new FreeformLayout());
		return f;
	}
	
	protected void createEditPolicies()	{
		installEditPolicy( "Selection Feedback", new NoSelectionEditPolicy() );
		installEditPolicy( "LayoutEditPolicy", new TagRegionXYLayoutEditPolicy() );
	}

	/**
	 * Events are routed by source class. Region events refresh layout or children, and tag and
	 * type events change the model, which is expected to report back through region events.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		//TagRegion property changes
		if (evt.getSource() instanceof TagRegion){
			if (propertyName.equals("edu.telribex.hci.codegestalt.model.Positionable.bounds"))
				refreshVisuals();
			// wedges added or removed
			if (propertyName.equals("edu.telribex.hci.codegestalt.model.ModelNode.wedgeAdded")
				|| evt.getPropertyName().equals("edu.telribex.hci.codegestalt.model.ModelNode.wedgeRemoved")
			)refreshChildren();			
		}
		//Tag property changes
		else if (evt.getSource() instanceof Tag){
			// Each new type gets its own wedge linking it to this tag; the type arrives as the
			// event's new value.
			if (propertyName.equals("Tag.typeAdded")){
				getCastedModel().addWedge(
					new TagRegionWedge((Type) evt.getNewValue(), getCastedModel().getTag())
				);
				((Type) evt.getNewValue()).addPropertyChangeListener(this);
			} else if (propertyName.equals("Tag.typeRemoved")){
				// The wedge is found by type before removal, so it must have been created for that
				// same type.
				getCastedModel().removeWedge(getCastedModel().getWedgeForType((Type) evt.getNewValue()));
				((Type) evt.getNewValue()).removePropertyChangeListener(this);
			} else if (propertyName.equals("edu.telribex.hci.codegestalt.model.Positionable.bounds"))
				getCastedModel().updateBounds();
		} else if (evt.getSource() instanceof Type)
			if (propertyName.equals("edu.telribex.hci.codegestalt.model.Positionable.bounds"))
				getCastedModel().updateBounds();
	}
	protected void refreshVisuals() {
		((GraphicalEditPart) getParent()).setLayoutConstraint( this, getCastedView(), getCastedModel().getBounds() );
	}
	/**
	 * The wedges are the children, so GEF builds one child part per wedge.
	 */
	protected List getModelChildren() {
		return getCastedModel().getChildren();
	}
}
