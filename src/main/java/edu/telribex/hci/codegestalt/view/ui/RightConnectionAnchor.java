/*
 * Places connection ends two pixels right of the owner's right edge, at its vertical middle, and
 * ignores the reference point.
 */
package edu.telribex.hci.codegestalt.view.ui;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;

public class RightConnectionAnchor extends AbstractConnectionAnchor {

	public RightConnectionAnchor(IFigure owner) {
		super(owner);
	}

	@Override
	public Point getLocation(Point reference) {
		Point result = getOwner().getBounds().getLocation().getCopy();
		result.x += getOwner().getBounds().width + 2;
		result.y += getOwner().getBounds().height / 2;
		// For example, bounds (10,20,40,30) give (52,35) before the point is converted to absolute
		// coordinates.
		getOwner().translateToAbsolute(result);
		return result;
	}
}
