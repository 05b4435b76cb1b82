/*
 * Places connection ends two pixels below the owner figure's bottom edge, centred horizontally,
 * and ignores the reference point.
 */
package edu.telribex.hci.codegestalt.view.ui;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;

public class BottomConnectionAnchor extends AbstractConnectionAnchor {

	public BottomConnectionAnchor(IFigure owner) {
		super(owner);
	}

	@Override
	public Point getLocation(Point reference) {
		Point result = getOwner().getBounds().getLocation().getCopy();
		result.y += getOwner().getBounds().height + 2;
		result.x += getOwner().getBounds().width / 2;
		// Bounds are in the owner's coordinates, so the point is made absolute here; for example,
		// bounds (10,20,40,30) give (30,52) before translation.
		getOwner().translateToAbsolute(result);
		return result;
	}
}
