/*
 * Background figure for notes that gives SkinnedBoxFigure two eight-image skins, a default one and
 * a faded one. All sixteen images are loaded once when the class loads. Both lists hold the pieces
 * in the same fixed order: top-left, top fill, top-right, left fill, right fill, bottom-left,
 * bottom fill, bottom-right. Every note instance receives the same two list objects.
 */
package edu.telribex.hci.codegestalt.view.ui;

import edu.telribex.hci.codegestalt.Activator;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

public class NoteBgFigure extends SkinnedBoxFigure {

	/**
	 * Each image is created at class load time, so a missing icon path fails when the class
	 * initialises rather than when a note is drawn.
	 */
	private static final Image TOP_LEFT = Activator.getImageDescriptor(
			"icons/NoteSkinTopLeft.png").createImage();
	private static final Image TOP_RIGHT = Activator.getImageDescriptor(
			"icons/NoteSkinTopRight.png").createImage();
	private static final Image TOP_FILL = Activator.getImageDescriptor(
			"icons/NoteSkinTopFill.png").createImage();
	private static final Image BOTTOM_LEFT = Activator.getImageDescriptor(
			"icons/NoteSkinBottomLeft.png").createImage();
	private static final Image BOTTOM_RIGHT = Activator.getImageDescriptor(
			"icons/NoteSkinBottomRight.png").createImage();
	private static final Image BOTTOM_FILL = Activator.getImageDescriptor(
			"icons/NoteSkinBottomFill.png").createImage();
	private static final Image LEFT_FILL = Activator.getImageDescriptor(
			"icons/NoteSkinLeftFill.png").createImage();
	private static final Image RIGHT_FILL = Activator.getImageDescriptor(
			"icons/NoteSkinRightFill.png").createImage();

	private static final Image TOP_LEFT_FADE = Activator.getImageDescriptor(
			"icons/NoteSkinTopLeftFaded.png").createImage();
	private static final Image TOP_RIGHT_FADE = Activator.getImageDescriptor(
			"icons/NoteSkinTopRightFaded.png").createImage();
	private static final Image TOP_FILL_FADE = Activator.getImageDescriptor(
			"icons/NoteSkinTopFillFaded.png").createImage();
	private static final Image BOTTOM_LEFT_FADE = Activator.getImageDescriptor(
			"icons/NoteSkinBottomLeftFaded.png").createImage();
	private static final Image BOTTOM_RIGHT_FADE = Activator
			.getImageDescriptor("icons/NoteSkinBottomRightFaded.png")
			.createImage();
	private static final Image BOTTOM_FILL_FADE = Activator
			.getImageDescriptor("icons/NoteSkinBottomFillFaded.png")
			.createImage();
	private static final Image LEFT_FILL_FADE = Activator.getImageDescriptor(
			"icons/NoteSkinLeftFillFaded.png").createImage();
	private static final Image RIGHT_FILL_FADE = Activator.getImageDescriptor(
			"icons/NoteSkinRightFillFaded.png").createImage();

	/**
	 * Both lists are filled in the static block below, after the image constants they reference
	 * have been initialised.
	 */
	private static final ArrayList<Image> defaultSkin;
	private static final ArrayList<Image> fadedSkin;

	static {
		// The order of the adds is the only thing that ties an image to its edge or corner. The
		// faded list repeats this order exactly, so reordering one list without the other would
		// mix up pieces between the two skins.
		ArrayList<Image> skin = new ArrayList<Image>(8);
		skin.add(TOP_LEFT);
		skin.add(TOP_FILL);
		skin.add(TOP_RIGHT);
		skin.add(LEFT_FILL);
		skin.add(RIGHT_FILL);
		skin.add(BOTTOM_LEFT);
		skin.add(BOTTOM_FILL);
		skin.add(BOTTOM_RIGHT);
		// The contents are copied into a new list, which leaves the local variable free to be
		// reused for the faded skin.
		defaultSkin = new ArrayList<Image>(skin);

		skin = new ArrayList<Image>(8);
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

	public NoteBgFigure() {
		// The default skin is passed first and the faded skin second, and every instance shares
		// these same two lists.
		super(defaultSkin, fadedSkin);
	}

}
