package edu.telribex.hci.codegestalt.model;

import edu.telribex.hci.codegestalt.tools.TypeComparator;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.RGB;

public class TagRegion extends Positionable {

	// serial version UID
	private static final long serialVersionUID = 1L;
	
	// property change events
	public static final String PROPERTY_WEDGE_ADDED = "edu.telribex.hci.codegestalt.model.ModelNode.wedgeAdded"; //$NON-NLS-1$
	public static final String PROPERTY_WEDGE_REMOVED = "edu.telribex.hci.codegestalt.model.ModelNode.wedgeRemoved"; //$NON-NLS-1$
	public static final String PROPERTY_FILL_COLOR = "edu.telribex.hci.codegestalt.model.ModelNode.fillColor"; //$NON-NLS-1$
	
	private Tag tag; // the tag this region belongs to
	private RGB fillColor = ColorConstants.menuBackgroundSelected.getRGB();
	/**
	 * At most one wedge per type, keyed by TypeComparator.
	 */
	private TreeMap<Type, TagRegionWedge> wedges = new TreeMap<Type, TagRegionWedge>(new TypeComparator());
	
	/**
	 * The tag is needed later by updateBounds and toString.
	 */
	public TagRegion(final Tag tag) {
		this.tag = tag;
	}
	
	/**
	 * Adds the given TagRegionWedge to this TagRegion, unless a wedge for its type already exists.
	 * @param wedge
	 */
	public boolean addWedge(final TagRegionWedge wedge) {
		// Returns false and fires nothing for null or an already present type.
		if (wedge != null && !wedges.containsKey(wedge.getType())) {
			wedges.put(wedge.getType(), wedge);
			firePropertyChange(PROPERTY_WEDGE_ADDED, null, wedge);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Removes the wedge for the given TagRegionWedge's type from this TagRegion.
	 * @param wedge
	 */
	public boolean removeWedge(final TagRegionWedge wedge) {
		if (wedge != null && wedges.containsKey(wedge.getType())) {
			wedges.remove(wedge.getType());
			firePropertyChange(PROPERTY_WEDGE_REMOVED, null, wedge);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the wedge of this TagRegion that represents the given type or null, if none exists.
	 * @param type
	 */
	public TagRegionWedge getWedgeForType(final Type type) {
		// Both an absent and a null type yield null.
		if (wedges.containsKey(type)) {
			return wedges.get(type);
		} else {
			return null;
		}
	}
	
	public Tag getTag() {
		return tag;
	}
	
	public void setFillColor(final RGB fillColor) {
		if (fillColor != null && !this.fillColor.equals(fillColor)) {
			this.fillColor = fillColor;
			firePropertyChange(PROPERTY_FILL_COLOR, null, this.fillColor);
		}
	}
	
	public RGB getFillColor() {
		return fillColor;
	}
	
	/**
	 * This method should be called whenever the bounds of some Type that contains a Part in this Tag
	 * has changed in order to keep the bounds of this TagRegion up to date.
	 */
	public void updateBounds() {
		// start out with tag's bounds
		Rectangle newBounds = new Rectangle(getTag().getLayoutBounds());
		
		// add intersection wedges' types' bounds to the region bounds
		for (Type type : getTag().getTypeWeightMap().keySet()) {			
			// Creates wedges for newly tagged types, firing PROPERTY_WEDGE_ADDED. Wedges of types
			// no longer tagged are not removed here.
			if (!wedges.containsKey(type)) {
				addWedge(new TagRegionWedge(type, getTag()));
			}
			
			Rectangle typeBounds = new Rectangle(type.getLocation(), type.getSize());
			// Union grows the region. Example: tag bounds (0,0,50,20) and a type at (100,100) of
			// size 40x30 give (0,0,140,130).
			newBounds = newBounds.getUnion(typeBounds);
		}
		
		setBounds(newBounds);
	}

	/**
	 * Returns all TagRegionWedges belonging to this TagRegion.
	 */
	public List<TagRegionWedge> getChildren() {
		// A new list, so changing it leaves the wedges unchanged. Order follows TypeComparator.
		return new LinkedList<TagRegionWedge>(wedges.values());
	}
	
	@Override
	public String toString() {
		return new StringBuilder("Region of Tag \"").append(getTag().toString()).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
