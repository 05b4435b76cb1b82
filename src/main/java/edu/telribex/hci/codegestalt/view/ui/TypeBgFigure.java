/*
 * Supplies the background skin for a type box. Sixteen tile images are loaded once when the class
 * loads and are grouped into a normal list of eight and a faded list of eight. The constructor
 * passes both lists to SkinnedBoxFigure, so every instance shares the same images and lists.
 */
package edu.telribex.hci.codegestalt.view.ui;

import edu.telribex.hci.codegestalt.Activator;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

/**
 * The type background is drawn from eight skin tiles, with a faded set for faded types.
 */
public class TypeBgFigure extends SkinnedBoxFigure {

	/**
	 * Each image is created from a plug-in icon resource during class loading, so all instances
	 * share one Image per tile.
	 */
	private static final Image TOP_LEFT = Activator.getImageDescriptor(
			"icons/TypeSkinTopLeft.png").createImage();
	private static final Image TOP_RIGHT = Activator.getImageDescriptor(
			"icons/TypeSkinTopRight.png").createImage();
	private static final Image TOP_FILL = Activator.getImageDescriptor(
			"icons/TypeSkinTopFill.png").createImage();
	private static final Image BOTTOM_LEFT = Activator.getImageDescriptor(
			"icons/TypeSkinBottomLeft.png").createImage();
	private static final Image BOTTOM_RIGHT = Activator.getImageDescriptor(
			"icons/TypeSkinBottomRight.png").createImage();
	private static final Image BOTTOM_FILL = Activator.getImageDescriptor(
			"icons/TypeSkinBottomFill.png").createImage();
	private static final Image LEFT_FILL = Activator.getImageDescriptor(
			"icons/TypeSkinLeftFill.png").createImage();
	private static final Image RIGHT_FILL = Activator.getImageDescriptor(
			"icons/TypeSkinRightFill.png").createImage();

	/**
	 * The faded tiles mirror the normal ones one for one and cover the same eight positions.
	 */
	private static final Image TOP_LEFT_FADE = Activator.getImageDescriptor(
			"icons/TypeSkinTopLeftFaded.png").createImage();
	private static final Image TOP_RIGHT_FADE = Activator.getImageDescriptor(
			"icons/TypeSkinTopRightFaded.png").createImage();
	private static final Image TOP_FILL_FADE = Activator.getImageDescriptor(
			"icons/TypeSkinTopFillFaded.png").createImage();
	private static final Image BOTTOM_LEFT_FADE = Activator.getImageDescriptor(
			"icons/TypeSkinBottomLeftFaded.png").createImage();
	private static final Image BOTTOM_RIGHT_FADE = Activator
			.getImageDescriptor("icons/TypeSkinBottomRightFaded.png")
			.createImage();
	private static final Image BOTTOM_FILL_FADE = Activator
			.getImageDescriptor("icons/TypeSkinBottomFillFaded.png")
			.createImage();
	private static final Image LEFT_FILL_FADE = Activator.getImageDescriptor(
			"icons/TypeSkinLeftFillFaded.png").createImage();
	private static final Image RIGHT_FILL_FADE = Activator.getImageDescriptor(
			"icons/TypeSkinRightFillFaded.png").createImage();

	private static final ArrayList<Image> defaultSkin;
	private static final ArrayList<Image> fadedSkin;

	static {
		// Tiles go in top row first, then the side fills, then the bottom row, left before right:
		// top-left, top fill, top-right, left fill, right fill, bottom-left, bottom fill,
		// bottom-right.
		ArrayList<Image> skin = new ArrayList<Image>(8);
		skin.add(TOP_LEFT);
		skin.add(TOP_FILL);
		skin.add(TOP_RIGHT);
		skin.add(LEFT_FILL);
		skin.add(RIGHT_FILL);
		skin.add(BOTTOM_LEFT);
		skin.add(BOTTOM_FILL);
		skin.add(BOTTOM_RIGHT);
		defaultSkin = new ArrayList<Image>(skin);

		skin = new ArrayList<Image>(8);
		// This list keeps the default list's order, so index i names the same position in both
		// lists; for example, index 4 is the right fill in each.
		skin.add(TOP_LEFT_FADE);
		skin.add(TOP_FILL_FADE);
		skin.add(TOP_RIGHT_FADE);
		skin.add(LEFT_FILL_FADE);
		skin.add(RIGHT_FILL_FADE);
		skin.add(BOTTOM_LEFT_FADE);
		skin.add(BOTTOM_FILL_FADE);
		skin.add(BOTTOM_RIGHT_FADE);
		fadedSkin = new ArrayList<Image>(skin);
	}

	public TypeBgFigure() {
		// The default list goes first and the faded list second, and every instance receives these
		// same two shared lists.
		super(defaultSkin, fadedSkin);
	}

}
