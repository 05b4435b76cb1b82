/*
 * Base class for model nodes placed on a canvas by a draw2d rectangle. Getters return copies, so
 * the rectangle changes only through the setters. Each setter rejects null, does nothing when the
 * value is unchanged, and fires BOUNDS plus per-coordinate and center events. The property sheet
 * shows X, Y, Width and Height as strings, and its validators accept only non-negative integers.
 */
package edu.telribex.hci.codegestalt.model;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public abstract class Positionable extends ModelNode {


	private static final long serialVersionUID = 1L;

	protected static final String X_PROPERTY = "edu.telribex.hci.codegestalt.model.Positionable.x";
	protected static final String Y_PROPERTY = "edu.telribex.hci.codegestalt.model.Positionable.y";
	protected static final String CENTER_PROPERTY = "edu.telribex.hci.codegestalt.model.Positionable.center";
	protected static final String WIDTH_PROPERTY = "edu.telribex.hci.codegestalt.model.Positionable.width";
	protected static final String HEIGHT_PROPERTY = "edu.telribex.hci.codegestalt.model.Positionable.height";
	public static final String BOUNDS_PROPERTY = "edu.telribex.hci.codegestalt.model.Positionable.bounds";

	private static IPropertyDescriptor[] descriptors = {

		new TextPropertyDescriptor(X_PROPERTY, "X"),
		new TextPropertyDescriptor(Y_PROPERTY, "Y"),
		new TextPropertyDescriptor(WIDTH_PROPERTY, "Width"),
		new TextPropertyDescriptor(HEIGHT_PROPERTY, "Height") };

	static {

		for (int i = 0; i < descriptors.length; i++) {
			// set ICellEditorValidators to verify input of properties
			((PropertyDescriptor) descriptors[i]).setValidator(new ICellEditorValidator() {
				// Worked cases: "12" gives null (accepted), "-3" gives the ">= 0" message, and
				// "abc" gives "Not a number".
				public String isValid(Object value) {
					int intValue = -1;
					try {
						intValue = Integer.parseInt((String) value);
					} catch (NumberFormatException exc) {
						return "Not a number";
					}
					return intValue >= 0 ? null : "Value must be >=  0";
				}
			});
		}

	}
	
			
	/**
	 * Every node starts at the origin with zero size.
	 */
	private Rectangle bounds = new Rectangle(0, 0, 0, 0);
	
	public Rectangle getBounds() {
		// Returning a copy means caller edits cannot bypass the setters and their change events.
		return bounds.getCopy();
	}

	public Point getLocation() {
		return bounds.getLocation().getCopy();
	}

	public Dimension getSize() {
		return bounds.getSize().getCopy();
	}

	public Point getCenter() {
		return bounds.getCenter().getCopy();
	}
	
	
	public void setBounds(Rectangle bounds) {
		if (bounds == null) {
			throw new IllegalArgumentException();
		}		
		if (!this.bounds.equals(bounds)) {

            // set new size
            setSize(bounds.getSize());
            // set new location
            setLocation(bounds.getLocation());

        }
	}
	
	public void setLocation(Point location) {
		if (location == null) {
			throw new IllegalArgumentException();
		}

		if (!this.bounds.getLocation().equals(location)) {
			bounds.setLocation(location);
			// The BOUNDS event passes the internal rectangle itself, while the CENTER event passes
			// a copy.
			firePropertyChange(BOUNDS_PROPERTY, null, bounds);
			firePropertyChange(X_PROPERTY, null, bounds.x);
			firePropertyChange(Y_PROPERTY, null, bounds.y);
			firePropertyChange(CENTER_PROPERTY, null, bounds.getCenter().getCopy());
		}	
	}
	
	
	public void setSize(Dimension newSize) {
		if (newSize == null) {
			throw new IllegalArgumentException();
		}
		if (!bounds.getSize().equals(newSize)) {
			bounds.setSize(newSize);
			firePropertyChange(BOUNDS_PROPERTY, null, bounds);
			firePropertyChange(WIDTH_PROPERTY, null, bounds.width);
			firePropertyChange(HEIGHT_PROPERTY, null, bounds.height);
			firePropertyChange(CENTER_PROPERTY, null, bounds.getCenter().getCopy());
		}
	}
	
	
	/**
	 * moves this element such that its center is at newCenter. size is not
	 * changed
	 */

	public void setCenter(Point newCenter) {
		if (newCenter == null) {
			throw new IllegalArgumentException();
		}
		if (!bounds.getCenter().equals(newCenter)) {

            // calc top left corner
            int corner_x = newCenter.x - bounds.width / 2;
            // Worked example: width 10, height 7 and center (50,50) give corner (45,47). Integer
            // division drops the remainder, so for odd sizes the draw2d center can land one pixel
            // off the requested point.
            int corner_y = newCenter.y - bounds.height / 2;

            // set new position, firing the same events as setLocation
            setLocation(new Point(corner_x, corner_y));
        }
	}


	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}

	public Object getPropertyValue(Object id) {
		// Values are returned as decimal strings to match the text cell editors.
		if (X_PROPERTY.equals(id))
			return Integer.toString(bounds.x);
		if (Y_PROPERTY.equals(id))
			return Integer.toString(bounds.y);
		if (WIDTH_PROPERTY.equals(id))
			return Integer.toString(bounds.width);
		if (HEIGHT_PROPERTY.equals(id))
			return Integer.toString(bounds.height);
		else
			return super.getPropertyValue(id);
	}

	public void setPropertyValue(Object id, Object value) {
		if (X_PROPERTY.equals(id)) {
			// Each branch changes one coordinate and keeps the other from the current bounds.
			// parseInt throws NumberFormatException for text that is not a number.
			int x = Integer.parseInt((String) value);
			setLocation(new Point(x, bounds.y));
		} else if (Y_PROPERTY.equals(id)) {
			int y = Integer.parseInt((String) value);
			setLocation(new Point(bounds.x, y));
		} else if (WIDTH_PROPERTY.equals(id)) {
			int width = Integer.parseInt((String) value);
			setSize(new Dimension(width, bounds.height));
		} else if (HEIGHT_PROPERTY.equals(id)) {
			int height = Integer.parseInt((String) value);
			setSize(new Dimension(bounds.width, height));
		} else
			super.setPropertyValue(id, value);
	}
	
	
}
