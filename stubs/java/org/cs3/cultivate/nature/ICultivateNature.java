/*
 * Stand-in: the Cultivate library's project nature type, which no registry serves. Only what this
 * plug-in calls.
 */
package org.cs3.cultivate.nature;

import org.eclipse.core.resources.IProjectNature;

public interface ICultivateNature extends IProjectNature {

	/**
	 * The id under which the nature is listed in a project's description.
	 */
	public static final String NATURE_ID = "org.cs3.cultivate.nature.CultivateNature"; //$NON-NLS-1$
}
