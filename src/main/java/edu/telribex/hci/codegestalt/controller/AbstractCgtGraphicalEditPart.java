package edu.telribex.hci.codegestalt.controller;

import edu.telribex.hci.codegestalt.model.ModelNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.cs3.cultivate.nature.CultivateNatureUtil;
import org.cs3.cultivate.nature.ICultivateNature;
import org.eclipse.core.resources.IProject;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Base for edit parts that listen to model changes; it forwards nature lookups for a project
 * to CultivateNatureUtil and hands its model to the Properties view.
 */
public abstract class AbstractCgtGraphicalEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener {
	public boolean hasCultivateNature(IProject project) {
		return CultivateNatureUtil.hasCultivateNature(project);
	}

	public ICultivateNature getCultivateNature(IProject project) {
		return CultivateNatureUtil.getCultivateNature(project);
	}

	/**
	 * The Properties view shows and edits the model node's descriptors.
	 */
	public Object getAdapter(Class key) {
		if (key == IPropertySource.class && getModel() instanceof ModelNode)
			return getModel();
		return super.getAdapter(key);
	}

	/**
	 * Each subclass decides which property names it reacts to.
	 */
	public abstract void propertyChange(PropertyChangeEvent event);
}
