/*
 * Alpha contract: CallRelation's setAlpha fires ALPHA_PROPERTY only when the value actually
 * changes.
 */
package edu.telribex.hci.codegestalt.model;

public interface IFadeable {
	public static final String ALPHA_PROPERTY = "IFadeable.alpha";
	
	public void setAlpha(int alpha);
	public int getAlpha();
}
