package edu.telribex.hci.codegestalt.model;

public class TypeHeader extends ModelNode implements IFadeable {

	private static final long serialVersionUID = 1L;

	// Fade ratio is set to 255 by default
	private int alpha = 255;

	// type properties
	private String typeName = "null"; //$NON-NLS-1$
	private String packageName = "null"; //$NON-NLS-1$

	/**
	 * Goes through the setters, which fire no events.
	 */
	public TypeHeader(final String typeName, final String packageName) {
		this.setTypeName(typeName);
		this.setPackageName(packageName);
	}

	/**
	 * Sets the fade ratio.
	 * @param alpha a value from 0 to 255 with 0 => fully faded and 255 => normal display
	 */
	@Override
	public void setAlpha(int alpha) {
		// The event fires only on change, with the value boxed as an Integer under
		// "IFadeable.alpha".
		if (alpha != this.alpha) {
			this.alpha = alpha;
			firePropertyChange("IFadeable.alpha", null, new Integer(alpha));  //$NON-NLS-1$
		}
	}

	/**
	 * Returns the fade ratio.
	 * @return
	 */
	@Override
	public int getAlpha() {
		return alpha;
	}

	/**
	 * Returns this type's name.
	 * @return the type's name.
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * Sets this type's name.
	 * 
	 * @param typeName the type's name to set.
	 */
	public void setTypeName(String typeName) {
		// The name setters fire no property change, so listeners are not told of new names.
		this.typeName = typeName;
	}

	/**
	 * Returns this type's package name.
	 * @return this type's package name.
	 */
	public String getPackageName() {
		return this.packageName;
	}

	/**
	 * Sets this type's package name.
	 * @param packagename this type's package name to set.
	 */
	public void setPackageName(String packagename) {
		this.packageName = packagename;
	}

}
