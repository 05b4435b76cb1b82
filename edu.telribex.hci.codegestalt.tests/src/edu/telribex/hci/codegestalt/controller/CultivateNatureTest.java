package edu.telribex.hci.codegestalt.controller;

import static org.junit.jupiter.api.Assertions.*;

import edu.telribex.hci.codegestalt.JavaProjectFixture;

import org.cs3.cultivate.nature.ICultivateNature;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.JavaCore;
import org.junit.jupiter.api.Test;

class CultivateNatureTest {

	@Test
	void diagramPartsAnswerFromTheProjectsNatures() throws Exception {
		JavaProjectFixture fixture = new JavaProjectFixture("CultivateNatureTest");
		try {
			AbstractCgtGraphicalEditPart part = new TypeBgEditPart();
			IProject project = fixture.getProject();
			assertFalse(part.hasCultivateNature(project));
			assertNull(part.getCultivateNature(project));

			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { JavaCore.NATURE_ID, ICultivateNature.NATURE_ID });
			// no plug-in here defines the nature, so it is added without configuring it
			project.setDescription(description, IResource.AVOID_NATURE_CONFIG, null);
			assertTrue(part.hasCultivateNature(project));
			// no plug-in here contributes the nature's class, so there is no nature object to hand out
			assertNull(part.getCultivateNature(project));

			project.close(null);
			assertFalse(part.hasCultivateNature(project));
		} finally {
			fixture.dispose();
		}
	}
}
