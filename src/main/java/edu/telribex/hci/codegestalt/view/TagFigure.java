package edu.telribex.hci.codegestalt.view;

import org.eclipse.draw2d.Label;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * The term of a tag, drawn in a font whose size grows with the tag's weight.
 */
public class TagFigure extends Label {
	private static final int SMALLEST_FONT_HEIGHT = 8;
	private static final int LARGEST_FONT_HEIGHT = 24;

	private Font weightedFont = null;

	/**
	 * The height runs linearly from 8 pt for no weight up to 24 pt for the diagram's maximum
	 * weight; without a maximum (0) the smallest height is used.
	 */
	public void setFontAndWeight(String fontName, double weight, double maxWeight) {
		double ratio = maxWeight > 0 ? Math.min(weight / maxWeight, 1d) : 0d;
		int height = (int) Math.round(SMALLEST_FONT_HEIGHT + (LARGEST_FONT_HEIGHT - SMALLEST_FONT_HEIGHT) * ratio);
		Font oldFont = weightedFont;
		weightedFont = new Font(Display.getDefault(), fontName, height, SWT.NORMAL);
		setFont(weightedFont);
		if (oldFont != null)
			oldFont.dispose();
	}
}
