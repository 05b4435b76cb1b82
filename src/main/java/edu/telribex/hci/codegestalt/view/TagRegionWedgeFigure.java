package edu.telribex.hci.codegestalt.view;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.PointList;

/**
 * A translucent filled triangle of a tag region. Its points are relative to the figure's
 * location, so the layout places it like any other figure. The mouse passes through it to
 * whatever lies beneath.
 */
public class TagRegionWedgeFigure extends Shape {
	private int alpha = 255;
	private PointList points = new PointList();

	public TagRegionWedgeFigure() {
		setFill(true);
		setOutline(false);
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
		repaint();
	}

	public void removeAllPoints() {
		points.removeAllPoints();
		repaint();
	}

	public void setPoints(PointList points) {
		this.points = points.getCopy();
		repaint();
	}

	@Override
	protected void fillShape(Graphics graphics) {
		PointList polygon = points.getCopy();
		polygon.translate(getBounds().getLocation());
		graphics.setAlpha(alpha);
		graphics.fillPolygon(polygon);
	}

	@Override
	protected void outlineShape(Graphics graphics) {
	}

	@Override
	public boolean containsPoint(int x, int y) {
		return false;
	}
}
