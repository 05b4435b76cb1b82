package edu.telribex.hci.codegestalt.controller;

import edu.telribex.hci.codegestalt.model.TypeTagCloud;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.widgets.Display;

/**
 * Controller part for a type's tag cloud: its terms in a wrapping row, each in a font from 7 to
 * 11 points by its weight against the cloud's maximum weight. It is not selectable, so a click on
 * it selects the type.
 */
public class TypeTagCloudEditPart extends AbstractCgtGraphicalEditPart {
	private static final int MINIMUM_FONT_HEIGHT = 7;
	private static final int FONT_HEIGHT_RANGE = 4;

	/**
	 * Holds the fonts of the term labels until the part is deactivated.
	 */
	private LocalResourceManager fonts = new LocalResourceManager(JFaceResources.getResources());

	public TypeTagCloud getCastedModel() {
		return (TypeTagCloud) getModel();
	}

	public Figure getCastedView() {
		return (Figure) getFigure();
	}

	public void activate() {
		if (!isActive()) {
			super.activate();
			getCastedModel().addPropertyChangeListener(this);
		}
	}

	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			getCastedModel().removePropertyChangeListener(this);
			fonts.dispose();
		}
	}

	protected IFigure createFigure() {
		Figure figure = new Figure();
		FlowLayout layout = new FlowLayout();
		layout.setMajorSpacing(0);
		layout.setMinorSpacing(4);
		figure.setLayoutManager(layout);
		return figure;
	}

	protected void createEditPolicies() {
	}

	public boolean isSelectable() {
		return false;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("TypeTagCloud.tags"))
			refreshVisuals();
	}

	protected void refreshVisuals() {
		getCastedView().removeAll();
		double maximumWeight = getCastedModel().getMaximumWeight();
		for (Map.Entry<String, Double> tag : getCastedModel().getTagsSortedByTerms().entrySet()) {
			Label label = new Label(tag.getKey());
			int height = MINIMUM_FONT_HEIGHT + (int) Math.round(FONT_HEIGHT_RANGE * tag.getValue() / maximumWeight);
			label.setFont(fonts.createFont(FontDescriptor.createFrom(Display.getDefault().getSystemFont())
					.setHeight(height)));
			getCastedView().add(label);
		}
	}
}
