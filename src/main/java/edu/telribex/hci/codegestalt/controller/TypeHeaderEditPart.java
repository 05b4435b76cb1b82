package edu.telribex.hci.codegestalt.controller;

import edu.telribex.hci.codegestalt.Activator;
import edu.telribex.hci.codegestalt.controller.factory.TypeIconFactory;
import edu.telribex.hci.codegestalt.model.Type;
import edu.telribex.hci.codegestalt.model.TypeHeader;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.swt.graphics.Image;

/**
 * Controller part for a type's header: the type's JDT icon and name above its package name. It
 * is not selectable, so a click on it selects the type.
 */
public class TypeHeaderEditPart extends AbstractCgtGraphicalEditPart {
	private Image icon = null;

	public TypeHeader getCastedModel() {
		return (TypeHeader) getModel();
	}

	private Type getType() {
		return (Type) getParent().getModel();
	}

	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			icon.dispose();
		}
	}

	protected IFigure createFigure() {
		Figure figure = new Figure();
		figure.setLayoutManager(new ToolbarLayout());
		figure.setBorder(new MarginBorder(0, 0, 4, 0));
		icon = TypeIconFactory.getImageForType(getType().getJdtData(), Activator.diagramIconSize);
		Label name = new Label(getCastedModel().getTypeName(), icon);
		name.setLabelAlignment(PositionConstants.LEFT);
		figure.add(name);
		Label packageName = new Label(getCastedModel().getPackageName());
		packageName.setLabelAlignment(PositionConstants.LEFT);
		figure.add(packageName);
		return figure;
	}

	protected void createEditPolicies() {
	}

	public boolean isSelectable() {
		return false;
	}

	/**
	 * The header is not listened to: its names and icon are read when the figure is made.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
	}
}
