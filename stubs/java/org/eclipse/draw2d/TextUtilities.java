/*
 * Stand-in: draw2d's TextUtilities, which the only served draw2d (3.2.100) lacks. Only the members
 * this plug-in calls; the text is measured by draw2d 3.2's FigureUtilities.
 */
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Font;

public class TextUtilities {

	public static final TextUtilities INSTANCE = new TextUtilities();

	/**
	 * The size of the given text drawn in the given font, as draw2d measures it.
	 */
	public Dimension getStringExtents(String s, Font f) {
		return FigureUtilities.getStringExtents(s, f).getCopy();
	}
}
