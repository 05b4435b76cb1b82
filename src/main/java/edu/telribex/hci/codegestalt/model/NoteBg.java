/*
 * A positionable, fadeable background shape for a note. Unlike Note, it fires the alpha event on
 * every setAlpha call, even when the value is unchanged.
 */
package edu.telribex.hci.codegestalt.model;

public class NoteBg extends Positionable implements IFadeable{

	private static final long serialVersionUID = 1L;
    private int alpha = 255;
	

	
	public NoteBg() {
		super();
	}
	
	
    public void setAlpha(int newAlpha) {
        alpha = newAlpha;
        firePropertyChange("IFadeable.alpha", null, alpha);
    }
    
    public int getAlpha() {
        return alpha;
    }




}
