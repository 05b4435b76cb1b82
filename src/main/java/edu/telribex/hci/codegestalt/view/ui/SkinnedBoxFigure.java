package edu.telribex.hci.codegestalt.view.ui;

import java.util.ArrayList;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 * A box drawn from eight skin tiles, ordered top-left, top-fill, top-right, left-fill,
 * right-fill, bottom-left, bottom-fill, bottom-right. Corners sit at the corners, the fills are
 * stretched along the edges, and the inside is filled with the inner column of the left fill.
 * Style 0 draws the default skin, style 1 the faded one.
 */
public class SkinnedBoxFigure extends Figure {

	private static final int TOP_LEFT = 0;
	private static final int TOP_FILL = 1;
	private static final int TOP_RIGHT = 2;
	private static final int LEFT_FILL = 3;
	private static final int RIGHT_FILL = 4;
	private static final int BOTTOM_LEFT = 5;
	private static final int BOTTOM_FILL = 6;
	private static final int BOTTOM_RIGHT = 7;

	private ArrayList<Image> defaultSkin;
	private ArrayList<Image> fadedSkin;
	private int style = 0;

	public SkinnedBoxFigure(ArrayList<Image> defaultSkin, ArrayList<Image> fadedSkin) {
		this.defaultSkin = defaultSkin;
		this.fadedSkin = fadedSkin;
	}

	public void setStyle(int style) {
		this.style = style;
		repaint();
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		ArrayList<Image> skin = style == 1 ? fadedSkin : defaultSkin;
		Rectangle box = getBounds();
		org.eclipse.swt.graphics.Rectangle topLeft = skin.get(TOP_LEFT).getBounds();
		org.eclipse.swt.graphics.Rectangle topRight = skin.get(TOP_RIGHT).getBounds();
		org.eclipse.swt.graphics.Rectangle bottomLeft = skin.get(BOTTOM_LEFT).getBounds();
		org.eclipse.swt.graphics.Rectangle bottomRight = skin.get(BOTTOM_RIGHT).getBounds();
		int top = skin.get(TOP_FILL).getBounds().height;
		int bottom = skin.get(BOTTOM_FILL).getBounds().height;
		int left = skin.get(LEFT_FILL).getBounds().width;
		int right = skin.get(RIGHT_FILL).getBounds().width;

		stretch(graphics, skin.get(LEFT_FILL), new Rectangle(left - 1, 0, 1, 1), new Rectangle(box.x + left,
				box.y + top, box.width - left - right, box.height - top - bottom));
		stretch(graphics, skin.get(TOP_FILL), null, new Rectangle(box.x + topLeft.width, box.y, box.width
				- topLeft.width - topRight.width, top));
		stretch(graphics, skin.get(BOTTOM_FILL), null, new Rectangle(box.x + bottomLeft.width, box.bottom()
				- bottom, box.width - bottomLeft.width - bottomRight.width, bottom));
		stretch(graphics, skin.get(LEFT_FILL), null, new Rectangle(box.x, box.y + topLeft.height, left,
				box.height - topLeft.height - bottomLeft.height));
		stretch(graphics, skin.get(RIGHT_FILL), null, new Rectangle(box.right() - right, box.y
				+ topRight.height, right, box.height - topRight.height - bottomRight.height));
		graphics.drawImage(skin.get(TOP_LEFT), box.x, box.y);
		graphics.drawImage(skin.get(TOP_RIGHT), box.right() - topRight.width, box.y);
		graphics.drawImage(skin.get(BOTTOM_LEFT), box.x, box.bottom() - bottomLeft.height);
		graphics.drawImage(skin.get(BOTTOM_RIGHT), box.right() - bottomRight.width, box.bottom()
				- bottomRight.height);
	}

	/**
	 * Draws the source part of the image (the whole image when source is null) stretched over the
	 * target. A box smaller than its corners leaves no room, and SWT rejects negative sizes.
	 */
	private void stretch(Graphics graphics, Image image, Rectangle source, Rectangle target) {
		if (target.width <= 0 || target.height <= 0)
			return;
		if (source == null)
			source = new Rectangle(0, 0, image.getBounds().width, image.getBounds().height);
		graphics.drawImage(image, source, target);
	}
}
