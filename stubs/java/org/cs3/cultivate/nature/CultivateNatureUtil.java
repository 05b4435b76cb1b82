/*
 * Stand-in: the Cultivate library's nature lookup, which no registry serves. Only the members this
 * plug-in calls; it answers from the natures in the project's description.
 */
package org.cs3.cultivate.nature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

public class CultivateNatureUtil {

	/**
	 * True when the project is open and its description lists the Cultivate nature.
	 */
	public static boolean hasCultivateNature(IProject project) {
		try {
			return project != null && project.isOpen() && project.hasNature(ICultivateNature.NATURE_ID);
		} catch (CoreException e) {
			return false;
		}
	}

	/**
	 * The project's Cultivate nature, or null when the project has none or it is of another kind.
	 */
	public static ICultivateNature getCultivateNature(IProject project) {
		if (!hasCultivateNature(project))
			return null;
		try {
			IProjectNature nature = project.getNature(ICultivateNature.NATURE_ID);
			return nature instanceof ICultivateNature ? (ICultivateNature) nature : null;
		} catch (CoreException e) {
			return null;
		}
	}
}
