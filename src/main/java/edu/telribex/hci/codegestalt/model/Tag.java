package edu.telribex.hci.codegestalt.model;

import edu.telribex.hci.codegestalt.tools.TypeComparator;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Holds the types carrying this tag's term with their weights, and derives the tag's weight and
 * preferred location from them.
 */
public class Tag extends Positionable {

	/* 
	 * Tag manages a map of the types carrying this tag's term, controls caching of
	 * size and position in diagram and fires change events.
	 */
	
	// serial version UID
	private static final long serialVersionUID = 1L;
	
	// properties
	public static final String TYPE_ADDED = "Tag.typeAdded"; //$NON-NLS-1$
	public static final String TYPE_REMOVED = "Tag.typeRemoved"; //$NON-NLS-1$
	
	public static final String UPDATED_WEIGHT_AND_POSITION = "Tag.updatedWeightAndPosition"; //$NON-NLS-1$
	
	public static final String LAYOUT_BOUNDS_PROPERTY = "Tag.layoutBoundsProperty"; //$NON-NLS-1$
	
	public static final String USER_BOUNDS_PROPERTY = "Tag.userBoundsProperty"; //$NON-NLS-1$
	public static final String PREFERRED_BOUNDS_PROPERTY = "Tag.preferredBoundsProperty"; //$NON-NLS-1$
	
	public static final String PINNED_PROPERTY = "Tag.pinned"; //$NON-NLS-1$
	
	public static final String FONT_NAME_PROPERTY = "Tag.fontName"; //$NON-NLS-1$
		
	public static final String TAG_OVERLAY_NOTIFICATION = "Tag.tagOverlayNotification"; //$NON-NLS-1$
	
	
	// attributes
	private String term = ""; //$NON-NLS-1$
	private double weight = 10d;
	private double maximumWeight = 0d; // maximumWeight = max weight assigned to any type
	private Rectangle layoutBounds = new Rectangle();
	
	private Rectangle userBounds = new Rectangle();
	private Rectangle preferredBounds = new Rectangle();
	
	private Point preferredLocation = new Point();
	
	private boolean pinned = false;
	
	// all types with their weight for this tag
	private SortedMap<Type, Double> typeMap = new TreeMap<Type,Double>(new TypeComparator()); 

	/**
	 * Read once at construction from the first FontData of the default display's system font.
	 */
	private String fontName = Display.getDefault().getSystemFont().getFontData()[0].getName();

	
	/**
	 * Takes the weight from the type's own tag cloud. A type whose cloud no longer has this term
	 * is dropped. In both cases weight and position are recomputed.
	 */
	public void updateType(final Type type) {
		if (type != null) {
			Double weight = type.getTags().getTagsSortedByTerms().get(getTerm());
			if (weight != null) {
				// Removing first makes the map keep this Type instance as key; put alone would
				// keep the earlier key that compares equal.
				typeMap.remove(type);
				typeMap.put(type, weight);
			} else {
				removeType(type);
			}
			calculateWeightAndPosition();
		}
	}
	
	/** Recalculates this tag's weight and preferred position (for layout). */
	public void calculateWeightAndPosition() {
		double maximumWeight = 0d;
		double weightSum = 0d;
		
		double centerXSum = 0d;
		double centerYSum = 0d;
		
		// iterate over a copy, since types may be removed from the map
		for (Type type : new ArrayList<Type>(typeMap.keySet())) {
			// Weights are re-read from each type's cloud, so values stored in typeMap do not enter
			// this calculation.
			Double weight = type.getTags().getTagsSortedByTerms().get(term);
			
			if (weight != null) {
				// calculate weighted center position
				centerXSum += (type.getLocation().x + (0.5d * type.getSize().width)) * weight;
				centerYSum += (type.getLocation().y + (0.5d * type.getSize().height)) * weight;
				
				weightSum += weight;
				maximumWeight = Math.max(maximumWeight, weight);
			} else {
				removeType(type); // type does not have this tag anymore
			}
		}
		
		// preferred location is the weighted center of the types; a tag without types keeps its
		// location and gets weight 0
		if (weightSum > 0d) {
			centerXSum /= weightSum;
			centerYSum /= weightSum;
			
			// setPreferredLocation fires no event; listeners learn of it through
			// UPDATED_WEIGHT_AND_POSITION below.
			setPreferredLocation(new Point(Math.round(centerXSum), Math.round(centerYSum)));
		}
		
		// Average weight over the types left after removals in the loop, e.g. weights 2 and 4 give
		// 3, with maximum 4.
		this.weight = typeMap.isEmpty() ? 0d : weightSum / typeMap.size();
		this.maximumWeight = maximumWeight;
		
		firePropertyChange(UPDATED_WEIGHT_AND_POSITION, null, null);
	}
	
	public String getTerm() {
		return term;
	}
	
	public void setTerm(String term) {
		this.term = term;
		// Types whose cloud lacks the new term are removed here, each firing TYPE_REMOVED.
		calculateWeightAndPosition();
	}
	
	public double getWeight() {
		return weight;
	}

	public void addType(Type type) {
		// Only types whose cloud already carries the term are accepted, and duplicates are
		// ignored. TYPE_ADDED fires after UPDATED_WEIGHT_AND_POSITION.
		if (type != null && !typeMap.containsKey(type) && type.getTags().getTagsSortedByTerms().containsKey(term)) {
			updateType(type);
			firePropertyChange(TYPE_ADDED, null, type);
		}
	}

	public void removeType(Type type) {
		if (type != null && typeMap.containsKey(type)) {
			typeMap.remove(type);
			firePropertyChange(TYPE_REMOVED, null, type);
		}
	}
	
	/**
	 * Returns the live map; changes made through it fire no events.
	 */
	public SortedMap<Type, Double> getTypeWeightMap() {
		return typeMap;
	}
	
	public double getMaximumWeight() {
		return maximumWeight;
	}
	
	/**
	 * Stored weight divided by the maximum, e.g. 2/4 = 0.5. Returns 0 while the tag weight is not
	 * positive.
	 */
	public double getNormalizedWeightForType(final Type type) {
		double normalizedWeight = 0d;
		
		if (getWeight() > 0d) {
			normalizedWeight = getTypeWeightMap().get(type) / getMaximumWeight();
		}
		
		return normalizedWeight;
	}
	
	public Rectangle getLayoutBounds() {
		// Getters return copies, while setters store the given rectangle itself.
		return layoutBounds.getCopy();
	}
	
	public void setLayoutBounds(Rectangle layoutBounds) {
		if (layoutBounds != null && !this.layoutBounds.equals(layoutBounds)) {
			this.layoutBounds = layoutBounds;
			firePropertyChange(LAYOUT_BOUNDS_PROPERTY, null, layoutBounds);
		}
	}
	
	public Rectangle getUserBounds() {
		return userBounds.getCopy();
	}

	public void setUserBounds(Rectangle userBounds) {
		if (userBounds != null && !this.userBounds.equals(userBounds)) {
			this.userBounds = userBounds;
			firePropertyChange(USER_BOUNDS_PROPERTY, null, userBounds);
		}
	}
	
	public Rectangle getPreferredBounds() {
		return preferredBounds.getCopy();
	}

	public void setPreferredBounds(Rectangle preferredBounds) {
		if (preferredBounds != null && !this.preferredBounds.equals(preferredBounds)) {
			this.preferredBounds = preferredBounds;
			firePropertyChange(PREFERRED_BOUNDS_PROPERTY, null, preferredBounds);
		}
	}

	public Point getPreferredLocation() {
		return preferredLocation.getCopy();
	}

	private void setPreferredLocation(Point preferredLocation) {
		if (preferredLocation != null && !this.preferredLocation.equals(preferredLocation)) {
			this.preferredLocation = preferredLocation;
		}
	}

	public void setPinned(boolean pinned) {
		if (this.pinned != pinned) {
			this.pinned = pinned;
			// The event fires only on change, so the old value is always the negation.
			firePropertyChange(PINNED_PROPERTY, !pinned, pinned);
		}
	}

	public boolean isPinned() {
		return pinned;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		if (fontName != null && !this.fontName.equals(fontName)) {
			this.fontName = fontName;
			firePropertyChange(FONT_NAME_PROPERTY, null, this.fontName);
		}
	}
	
	@Override
	public String toString() {
		return new StringBuilder("(").append(getTerm()).append(", ").append(weight).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	@Override
	public void setBounds(Rectangle rect) {
		// Each direct geometry change first saves the current bounds as layoutBounds, without
		// firing LAYOUT_BOUNDS_PROPERTY. The setSize and setLocation that super.setBounds calls
		// save again halfway, so the bounds from before are put back afterwards.
		Rectangle oldBounds = getBounds();
		super.setBounds(rect);
		layoutBounds = oldBounds;
	}
	
	@Override
	public void setLocation(Point point) {
		layoutBounds = getBounds();
		super.setLocation(point);
	}
	
	@Override
	public void setSize(Dimension dimension) {
		layoutBounds = getBounds();
		super.setSize(dimension);
	}
	
	@Override
	public void setCenter(Point point) {
		layoutBounds = getBounds();
		super.setCenter(point);
	}

	// cause type area to paint overlay
	public void fireTagOverlay(boolean tagOverlay) {
		// Overlay listeners see freshly computed weight and position.
		calculateWeightAndPosition();
		firePropertyChange(TAG_OVERLAY_NOTIFICATION, null, tagOverlay);
	}
}
