package edu.telribex.hci.codegestalt.model;

public class TypeBg extends Positionable implements IFadeable {

	private static final long serialVersionUID = 1L;

	// Fade ratio is set to 255 by default
	private int alpha = 255;

	/**
	 * Sets the fade ratio.
	 * @param alpha
	 */
	@Override
	public void setAlpha(int alpha) {
		// Unlike Type and TypeHeader, the event fires even when the value is unchanged.
		this.alpha = alpha;
		firePropertyChange("IFadeable.alpha", null, this.alpha); //$NON-NLS-1$
	}

	/**
	 * Returns the fade ratio.
	 * @return
	 */
	@Override
	public int getAlpha() {
		return alpha;
	}
}
