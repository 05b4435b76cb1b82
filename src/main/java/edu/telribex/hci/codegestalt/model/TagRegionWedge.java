/*
 * Model node pairing one Type with one Tag; TagRegion stores each wedge under its type, and both
 * setters ignore null or equal values, otherwise firing a change event that carries the new value.
 */
package edu.telribex.hci.codegestalt.model;

/*						*
 *  TagRegionWedgeModel	*
 *						*/

public class TagRegionWedge extends Positionable {

	// serial version UID
	private static final long serialVersionUID = 1L;

	// property change events
	private static final String PROPERTY_TYPE = "edu.telribex.hci.codegestalt.model.TagRegionWedge.type"; //$NON-NLS-1$
	private static final String PROPERTY_TAG = "edu.telribex.hci.codegestalt.model.TagRegionWedge.tag"; //$NON-NLS-1$
	
	
	private Type type;
	private Tag tag;
	
	public TagRegionWedge(Type type, Tag tag) {
		this.type = type;
		this.tag = tag;
	}
	
	public void setType(Type type) {
		// Calls equals on the current type, so this needs a non-null type from the constructor.
		if (type != null && !this.type.equals(type)) {
			this.type = type;
			firePropertyChange(PROPERTY_TYPE, null, this.type);
		}
	}

	public Type getType() {
		return type;
	}
	
	public void setTag(Tag tag) {
		if (tag != null && !this.tag.equals(tag)) {
			this.tag = tag;
			firePropertyChange(PROPERTY_TAG, null, this.tag);
		}
	}

	public Tag getTag() {
		return tag;
	}
}
