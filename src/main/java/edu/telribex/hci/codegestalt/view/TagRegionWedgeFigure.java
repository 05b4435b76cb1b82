package edu.telribex.hci.codegestalt.view;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Polygon;

/**
 * A translucent filled triangle of a tag region. The mouse passes through it to whatever lies
 * beneath.
 */
public class TagRegionWedgeFigure extends Polygon {
	private int alpha = 255;

	public TagRegionWedgeFigure() {
		setFill(true);
		setOutline(false);
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
		repaint();
	}

	@Override
	protected void fillShape(Graphics graphics) {
		graphics.setAlpha(alpha);
		super.fillShape(graphics);
	}

	@Override
	public boolean containsPoint(int x, int y) {
		return false;
	}
}
