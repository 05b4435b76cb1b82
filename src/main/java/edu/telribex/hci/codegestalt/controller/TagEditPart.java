/*
 * Controls one tag of the diagram. It keeps the tag's figure, its model bounds and its hover
 * buttons in step with the Tag model, the types that use the tag, the diagram and the tag's
 * region. activate registers this part as a property listener on all of these, and deactivate
 * removes it again. propertyChange routes each event by its source class. Bounds changes end in
 * refreshVisuals, which places the figure and stacks the buttons at the tag's top-right corner.
 * Each button runs its command on the viewer's command stack.
 */
package edu.telribex.hci.codegestalt.controller;

import edu.telribex.hci.codegestalt.controller.command.TagFontChangeCommand;
import edu.telribex.hci.codegestalt.controller.command.TagPinCommand;
import edu.telribex.hci.codegestalt.controller.command.TagRegionColorChangeCommand;
import edu.telribex.hci.codegestalt.controller.command.TagUnpinCommand;
import edu.telribex.hci.codegestalt.controller.policy.TagComponentEditPolicy;
import edu.telribex.hci.codegestalt.controller.policy.TagSelectionEditPolicy;
import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.ModelNode;
import edu.telribex.hci.codegestalt.model.Tag;
import edu.telribex.hci.codegestalt.model.TagRegion;
import edu.telribex.hci.codegestalt.model.Type;
import edu.telribex.hci.codegestalt.view.TagFigure;
import edu.telribex.hci.codegestalt.view.ui.ColorButtonFigure;
import edu.telribex.hci.codegestalt.view.ui.FontButtonFigure;
import edu.telribex.hci.codegestalt.view.ui.PinButtonFigure;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Controller part for tags.
 */
public class TagEditPart extends AbstractCgtGraphicalEditPart
implements NodeEditPart {	
	/**
	 * pinButton is set in activate. colorButton and fontButton stay null until something creates
	 * them: a pinned activation, a matching region-added event (color) or a pin event (font).
	 */
	PinButtonFigure pinButton=null;
	ColorButtonFigure colorButton=null;
	FontButtonFigure fontButton=null;
		
	public Tag getCastedModel(){
		return (Tag) getModel();
	}
	public CgtDiagram getDiagram(){
		return (CgtDiagram) getParent().getModel();
	}
	public TagFigure getCastedView(){
		return (TagFigure) getFigure();
	}	
	/**
	 * Finds the region through the diagram each time it is called; deactivate allows for a null
	 * result.
	 */
	public TagRegion getTagRegion(){
		return getDiagram().findTagRegionForTag(getCastedModel());
	}	
	public PinButtonFigure getPinButton() {
		return pinButton;
	}
	public ColorButtonFigure getColorButton() {
		return colorButton;
	}
	public FontButtonFigure getFontButton() {
		return fontButton;
	}
	/**
	 * The preferred location is treated as the tag's centre, so half the preferred size is
	 * subtracted to get the top-left corner. Example: centre (200,100) and size 80x20 give
	 * top-left (160,90). With an odd width of 81 the int result truncates, giving x = 159.
	 */
	private void updateModelPreferredBounds(){
		Point location = getCastedModel().getPreferredLocation();
		location.x -= 0.5 * getCastedView().getPreferredSize().width;
		location.y -= 0.5 * getCastedView().getPreferredSize().height;
		getCastedModel().setPreferredBounds(new Rectangle(location, getCastedView().getPreferredSize()));
		// the tag stands where the weights of its types place it
		getCastedModel().setBounds(getCastedModel().getPreferredBounds());
	}
	/**
	 * Keeps the figure's current centre fixed while the new font changes its preferred size, then
	 * writes the recentred rectangle back to the model.
	 */
	private void updateViewFont(){
		//adjust view
		Point center = getCastedView().getBounds().getCenter();
		getCastedView().setFontAndWeight(
			getCastedModel().getFontName(), 
			getCastedModel().getWeight(),
			getDiagram().getMaxTagWeight()
		);
		//adjust model
		Point newTopLeft = center.getCopy();
		newTopLeft.x -= 0.5*getCastedView().getPreferredSize().width;
		newTopLeft.y -= 0.5*getCastedView().getPreferredSize().height;
		getCastedModel().setBounds(new Rectangle(newTopLeft, getCastedView().getPreferredSize()));
	}
	/**
	 * The count is the number of entries in the type-weight map. One entry reads "1 type"; three
	 * read "3 types".
	 */
	private void updateViewToolTip(){
		int numberOfTypes = getCastedModel().getTypeWeightMap().size();
		getCastedView().setToolTip(
			new Label("The term \"" + getCastedModel().getTerm() + "\" is used by " + 
				numberOfTypes + (numberOfTypes==1?" type":" types") + " in this diagram."
			)
		);
	}
	/**
	 * Listeners are added once per activation: on the tag, on every type currently in its weight
	 * map, and on the parent diagram. Types added later are picked up through Tag.typeAdded in
	 * propertyChange.
	 */
	public void activate() {
		if (!isActive()){
			super.activate();
			getCastedModel().addPropertyChangeListener(this);
			for (Type type : getCastedModel().getTypeWeightMap().keySet()){
				type.addPropertyChangeListener(this);
			}
			((ModelNode) getParent().getModel()).addPropertyChangeListener(this);
			// All buttons share the viewer's command stack, so pin, color and font changes are
			// undoable there.
			CommandStack commandStack = getRoot().getViewer().getEditDomain().getCommandStack();
			// set up pin-related stuff (buttons, listeners) accordingly
			if (((CgtDiagram) getParent().getModel()).isPinned(getCastedModel())){
				// set up buttons
				pinButton = new PinButtonFigure(
					commandStack,
					new TagUnpinCommand(
						((CgtDiagramEditPart) getParent()).getCastedModel(), 
						getCastedModel()
					)
				);
				// The constructor takes the unpin command, but the button is also told it is
				// already pinned.
				pinButton.updatePinnedState( true,
					new TagUnpinCommand(
						((CgtDiagramEditPart) getParent()).getCastedModel(), 
						getCastedModel()
					)
				);
				// Only a pinned tag gets a color button, seeded with its region's current fill
				// color. This part also listens to that region so later color changes reach the
				// button.
				colorButton = new ColorButtonFigure(
					commandStack,
					new TagRegionColorChangeCommand(getTagRegion()),
					getTagRegion().getFillColor()
				);
				getTagRegion().addPropertyChangeListener(this);
				fontButton = new FontButtonFigure(
					commandStack,
					new TagFontChangeCommand(getCastedModel()),
					getCastedModel().getFontName()
				);
			}else{
				// set up pin button
				pinButton = new PinButtonFigure(
					commandStack,
					new TagPinCommand(
						((CgtDiagramEditPart) getParent()).getCastedModel(), 
						getCastedModel()
					)
				);
			}
			getDiagram().addPropertyChangeListener(this);
			// Computes the first bounds after the listeners are in place, so the resulting bounds
			// event reaches refreshVisuals.
			updateModelPreferredBounds();
		}
	}
	public void deactivate() {
		if (isActive()){
			super.deactivate();
			getCastedModel().removePropertyChangeListener(this);
			for (Type type : getCastedModel().getTypeWeightMap().keySet()){
				type.removePropertyChangeListener(this);
			}
			((ModelNode) getParent().getModel()).removePropertyChangeListener(this); 
			getDiagram().removePropertyChangeListener(this);
			// The region is looked up again here rather than cached; it may be missing, hence the
			// null check.
			TagRegion region = getDiagram().findTagRegionForTag(getCastedModel());
			if (region!=null) region.removePropertyChangeListener(this);
		}
	}	
	
 	/**
 	 * The selection policy key is looked up by name in propertyChange, so both places must use the
 	 * same string.
 	 */
 	protected void createEditPolicies() {
		installEditPolicy("Selection Feedback", new TagSelectionEditPolicy());
		installEditPolicy("ComponentEditPolicy", new TagComponentEditPolicy());
	}
	
	protected IFigure createFigure() {
		TagFigure result = new TagFigure();
		result.setText(getCastedModel().getTerm());
		// A copy of the default display's system font is set first, presumably as a base for
		// setFontAndWeight.
		Font systemFont = new Font(Display.getDefault(), Display.getDefault().getSystemFont().getFontData()[0]);
		result.setFont(systemFont);
		result.setFontAndWeight(getCastedModel().getFontName(), getCastedModel().getWeight(), getDiagram().getMaxTagWeight());
		// The weighted font has replaced the first one, which is released here.
		systemFont.dispose();
		return result;
	}
	
	/**
	 * A single event can match several of the independent checks below, because they are separate
	 * ifs within each source class.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyId = evt.getPropertyName();
		if (evt.getSource() instanceof Tag){
			// A new weight or position means a new font size and a new centre: the font is applied
			// first, then the bounds are recentred on the preferred location.
			if (propertyId.equals("Tag.updatedWeightAndPosition")){
				updateViewFont();
				updateModelPreferredBounds();
			}
			if (propertyId.equals("edu.telribex.hci.codegestalt.model.Positionable.bounds"))
				refreshVisuals(); 
			if (propertyId.equals("Tag.pinned"))
				setPinButtonState(((Boolean) evt.getNewValue()).booleanValue());
			// Applies the new font, syncs the model size, then recentres through updateViewFont,
			// which applies the font once more.
			if (propertyId.equals("Tag.fontName")){
				getCastedView().setFontAndWeight(
					getCastedModel().getFontName(), 
					getCastedModel().getWeight(), 
					getDiagram().getMaxTagWeight()
				);
				getCastedModel().setSize(getCastedView().getPreferredSize());
				updateViewFont();
			}
			//listen to the types using this tag
			if (propertyId.equals("Tag.typeAdded"))
				((Type) evt.getNewValue()).addPropertyChangeListener(this);
			if (propertyId.equals("Tag.typeRemoved"))
				((Type) evt.getNewValue()).removePropertyChangeListener(this);
			//tag overlay notification
			if (propertyId.equals("Tag.tagOverlayNotification"))
				((TagSelectionEditPolicy) getEditPolicy("Selection Feedback")).tagOverlayChanged(((Boolean) evt.getNewValue()).booleanValue());
		}
		if (evt.getSource() instanceof TagRegion){
			//color
			if (propertyId.equals("edu.telribex.hci.codegestalt.model.ModelNode.fillColor"))
				getColorButton().setColor( (RGB) evt.getNewValue() );
		}
		if (evt.getSource() instanceof CgtDiagram ){
			//tag region added notification
			if (propertyId.equals("CgtDiagram.tagRegionAdded")){
				TagRegion region = (TagRegion) evt.getNewValue();
				if ( region.getTag().getTerm().equals(getCastedModel().getTerm()) ){
					region.addPropertyChangeListener(this);
					CommandStack commandStack = getRoot().getViewer().getEditDomain().getCommandStack();
					if (colorButton==null)
					colorButton = new ColorButtonFigure(
						commandStack,
						new TagRegionColorChangeCommand(getTagRegion()),
						getTagRegion().getFillColor()
					);
					((TagSelectionEditPolicy) getEditPolicy("Selection Feedback")).pinStateChanged();
				}
			}
			//tag region removed notification
			if (propertyId.equals("CgtDiagram.tagRegionRemoved")){
				TagRegion region = (TagRegion) evt.getNewValue();
				if ( region.getTag().getTerm().equals(getCastedModel().getTerm()) ){
					region.removePropertyChangeListener(this);
				}
			}
			// A new diagram maximum weight changes relative sizes, but here only the layout,
			// tooltip and button positions are refreshed.
			if (propertyId.equals("CgtDiagram.maxTagWeight"))
				refreshVisuals();
		}
		// Moving a type changes this tag's weight and position, so the tag recalculates them.
		if (evt.getSource() instanceof Type){
			if (propertyId.equals("edu.telribex.hci.codegestalt.model.Positionable.bounds"))
				getCastedModel().calculateWeightAndPosition();
		}
	}

	/**
	 * The color and font buttons are only placed while the model reports the tag as pinned.
	 */
	protected void refreshVisuals() {
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), getCastedModel().getBounds());
		updateViewToolTip();
		updatePinButtonPosition();
		if (getCastedModel().isPinned()){
			updateColorButtonPosition();
			updateFontButtonPosition();
		}
	}
	/**
	 * The three buttons sit in a column at the tag's top-right corner, 16 pixels apart: pin at
	 * y-16, color at y, font at y+16.
	 */
	public void updatePinButtonPosition() {
		if ( isActive() ){
			Point pos = getCastedModel().getBounds().getTopRight();
			pos.y -= 16;
			getPinButton().setLocation(pos);
		}
	}
	public void updateColorButtonPosition() {
		if ( isActive() ){
			Point pos = getCastedModel().getBounds().getTopRight();
			getColorButton().setLocation(pos);
		}
	}
	public void updateFontButtonPosition() {
		if ( isActive() ){
			Point pos = getCastedModel().getBounds().getTopRight();
			pos.y += 16;
			getFontButton().setLocation(pos);
		}
	}
	/**
	 * The pin button toggles: when pinned it carries an unpin command, otherwise a pin command. A
	 * new font button is created only when pinning; the color button is left as it is.
	 */
	private void setPinButtonState( boolean pinned ) {
		Command command;
		if (pinned) command = new TagUnpinCommand(getDiagram(), getCastedModel());
		else 		command = new TagPinCommand(getDiagram(), getCastedModel());
		getPinButton().updatePinnedState(pinned, command);
		if (pinned){
			CommandStack commandStack = getRoot().getViewer().getEditDomain().getCommandStack();
			fontButton = new FontButtonFigure(
					commandStack,
				new TagFontChangeCommand(getCastedModel()),
				getCastedModel().getFontName()
			);
		}
	}
	
	// -------- Implementation of NodeEditPart methods -------- //
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) { return null; }
	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) { return null; }
	public ConnectionAnchor getSourceConnectionAnchor(Request request) { return null; }
	public ConnectionAnchor getTargetConnectionAnchor(Request request) { return null; }
}
