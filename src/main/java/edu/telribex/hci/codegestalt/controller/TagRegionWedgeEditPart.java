/*
 * Draws one wedge of a tag region: a triangle whose tip is the tag's centre and whose base is two
 * corners of a type's box, filled with the region's color. The part listens to the tag, the type
 * and the parent region. Any bounds change rebuilds the triangle in refreshVisuals, a weight
 * update changes its transparency, and a fill color change swaps its color. The triangle's
 * absolute position is written back to the wedge model and used as the layout constraint in the
 * parent's freeform layer.
 */
package edu.telribex.hci.codegestalt.controller;

import edu.telribex.hci.codegestalt.controller.policy.NoSelectionEditPolicy;
import edu.telribex.hci.codegestalt.model.Tag;
import edu.telribex.hci.codegestalt.model.TagRegion;
import edu.telribex.hci.codegestalt.model.TagRegionWedge;
import edu.telribex.hci.codegestalt.model.Type;
import edu.telribex.hci.codegestalt.view.TagRegionWedgeFigure;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class TagRegionWedgeEditPart 
extends AbstractCgtGraphicalEditPart {
	private TagRegionWedge getCastedModel(){
		return (TagRegionWedge) getModel();
	}
	private TagRegionWedgeFigure getCastedView(){
		return (TagRegionWedgeFigure) getFigure();
	}
	private TagRegionEditPart getCastedParent(){
		return (TagRegionEditPart) getParent();
	}

	/**
	 * The background Color is created here from the region's RGB and belongs to this part;
	 * deactivate and updateViewColor dispose it.
	 */
	public void activate() {
			if (!isActive()){
			super.activate();
			getCastedModel().getTag().addPropertyChangeListener(this);
			getCastedModel().getType().addPropertyChangeListener(this);
			getCastedParent().getCastedModel().addPropertyChangeListener(this);			
			getCastedView().setBackgroundColor(new Color(Display.getDefault(), getCastedParent().getCastedModel().getFillColor()));
			// Sets transparency and geometry once up front, since no event has arrived yet at
			// activation.
			updateViewAlpha();
			refreshVisuals();
		}
	}

	public void deactivate() {
		if (isActive()){
			super.deactivate();
			getCastedModel().getTag().removePropertyChangeListener(this);
			getCastedModel().getType().removePropertyChangeListener(this);
			getCastedParent().getCastedModel().removePropertyChangeListener(this);
			getCastedView().getBackgroundColor().dispose();
		}
	}
	
 	protected IFigure createFigure() {
		return new TagRegionWedgeFigure();
	}
	
	protected void createEditPolicies()	{
		// wedges are not selectable
		installEditPolicy( "Selection Feedback", new NoSelectionEditPolicy() );
	}

	/**
	 * The checks are separate ifs, so only the event's source class decides which branch runs.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		//TagRegion property changes
		if (evt.getSource() instanceof TagRegion){
			if (propertyName.equals("edu.telribex.hci.codegestalt.model.Positionable.bounds")) 
				refreshVisuals();
			else if (propertyName.equals("edu.telribex.hci.codegestalt.model.ModelNode.fillColor"))
				updateViewColor();
		//Tag property changes
		} if (evt.getSource() instanceof Tag){
			if (propertyName.equals("edu.telribex.hci.codegestalt.model.Positionable.bounds")) 
				refreshVisuals();
			else if (propertyName.equals("Tag.updatedWeightAndPosition"))
				updateViewAlpha();
		//Type property changes
		} if (evt.getSource() instanceof Type)
			if (propertyName.equals("edu.telribex.hci.codegestalt.model.Positionable.bounds")) 
				refreshVisuals();
	}
		
	/**
	 * Transparency scales the tag's normalized weight for this type by 64; for example, a weight
	 * of 0.5 gives alpha 32.
	 */
	private void updateViewAlpha(){
		getCastedView().setAlpha((int)(64.0*getCastedModel().getTag().getNormalizedWeightForType(getCastedModel().getType())));
	}
	/**
	 * The old Color is disposed before it is replaced, so each change leaves exactly one live
	 * Color per wedge.
	 */
	private void updateViewColor(){		
		getCastedView().getBackgroundColor().dispose();
		getCastedView().setBackgroundColor(new Color(Display.getDefault(), getCastedParent().getCastedModel().getFillColor()));
	}
	/**
	 * The tag centre is compared with the type box on each axis (left, inside or right; above,
	 * inside or below). The case picks the two box corners that form the triangle's base. When the
	 * centre lies inside the box, both points become the box centre and the triangle collapses to
	 * a line.
	 */
	protected void refreshVisuals() {
		// adjust wedge polygon
		Rectangle typeBounds = new Rectangle(getCastedModel().getType().getLocation(), getCastedModel().getType().getSize());
		Point tagCenter 	= getCastedModel().getTag().getBounds().getCenter().getCopy();
		Point point0 		= new Point();
		Point point1 		= new Point();
		
		if (tagCenter.x < typeBounds.x){//left
			if (tagCenter.y < typeBounds.y){//top
				point0 = typeBounds.getBottomLeft().getCopy();
				point1 = typeBounds.getTopRight().getCopy();
			} else if(tagCenter.y >= typeBounds.y && tagCenter.y <= (typeBounds.y+typeBounds.height)){//middle-height
				point0 = typeBounds.getBottomLeft().getCopy();
				point1 = typeBounds.getTopLeft().getCopy();
			} else {//bottom
				point0 = typeBounds.getBottomRight().getCopy();
				point1 = typeBounds.getTopLeft().getCopy();
			}
		}else if(tagCenter.x >= typeBounds.x && tagCenter.x <= (typeBounds.x+typeBounds.width)){//middle-width
			if (tagCenter.y < typeBounds.y){//top
				point0 = typeBounds.getTopLeft().getCopy();
				point1 = typeBounds.getTopRight().getCopy();
			} else if(tagCenter.y >= typeBounds.y && tagCenter.y <= (typeBounds.y+typeBounds.height)){//middle-height
				point0 = typeBounds.getCenter().getCopy();
				point1 = typeBounds.getCenter().getCopy();
			} else {//bottom
				point0 = typeBounds.getBottomRight().getCopy();
				point1 = typeBounds.getBottomLeft().getCopy();
			}
		} else {//right
			if (tagCenter.y < typeBounds.y){//top
				point0 = typeBounds.getTopLeft().getCopy();
				point1 = typeBounds.getBottomRight().getCopy();
			}else if(tagCenter.y >= typeBounds.y && tagCenter.y <= (typeBounds.y+typeBounds.height)){//middle-height
				point0 = typeBounds.getTopRight().getCopy();
				point1 = typeBounds.getBottomRight().getCopy();
			}else{//bottom
				point0 = typeBounds.getTopRight().getCopy();
				point1 = typeBounds.getBottomLeft().getCopy();
			}
		}
		
		//adjust polygon
		getCastedView().removeAllPoints();
		PointList triangle = new PointList();
		// The polygon is stored relative to its own top-left. Example: type box (100,100,50,20)
		// with tag centre (20,30) is left-and-above, so the points are bottom-left (100,120) and
		// top-right (150,100). minX is 20 and minY is 30, and the stored points are (80,90),
		// (130,70) and (0,0).
		int minX = Math.min( Math.min(point0.x, point1.x), tagCenter.x);
		int minY = Math.min( Math.min(point0.y, point1.y), tagCenter.y);
		triangle.addPoint(point0.getCopy().translate(-minX, -minY));
		triangle.addPoint(point1.getCopy().translate(-minX, -minY));
		triangle.addPoint(tagCenter.getCopy().translate(-minX, -minY));
		getCastedView().setPoints(triangle);
		getCastedView().setPreferredSize(triangle.getBounds().getSize());
		// The model keeps the absolute origin (minX,minY), which the layout uses to place the
		// relative polygon.
		getCastedModel().setBounds(new Rectangle(
			new Point(minX, minY), 
			triangle.getBounds().getSize()
		));
		((GraphicalEditPart) getParent()).setLayoutConstraint( this, getCastedView(), getCastedModel().getBounds() );
	}	
}
