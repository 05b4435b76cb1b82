/*
 * The workbench calls setActivePart and selectionChanged before run, which needs both: run builds
 * the Type models, lays them out from (20, 20), adds each to a fresh diagram with an empty tag
 * cloud, serializes it with CgtEditor.serialize into the first free file name and opens it in
 * CgtEditor.
 */
package edu.telribex.hci.codegestalt.explorer.context;

import edu.telribex.hci.codegestalt.Activator;
import edu.telribex.hci.codegestalt.controller.command.TypeCreateCommand;
import edu.telribex.hci.codegestalt.editor.CgtEditor;
import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.Type;
import edu.telribex.hci.codegestalt.model.TypeTagCloud;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Popup action on Java elements: writes a new diagram file into the selection's project, with one
 * type per selected type (or per type inside the selected compilation units and packages), and
 * opens it. The members each type shows are set by setUserPreferenceMembers.
 */
public class NewFromSelectionAction implements IObjectActionDelegate {

	private IWorkbenchPart part;
	private IStructuredSelection selection;
	/**
	 * Stays 0 unless set, so a delegate that is never configured adds its types without members.
	 */
	private int userPreferenceMembers = 0;

	/**
	 * 0 for no members, 1 for the public members, 3 for all members.
	 */
	public void setUserPreferenceMembers(int userPreferenceMembers) {
		this.userPreferenceMembers = userPreferenceMembers;
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		part = targetPart;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Any other selection is ignored, and the last structured one is kept.
		if (selection instanceof IStructuredSelection)
			this.selection = (IStructuredSelection) selection;
	}

	public void run(IAction action) {
		List<Type> types = new ArrayList<Type>();
		for (IType jdtType : TypeCreateCommand.getTypes(selection))
			types.add(TypeCreateCommand.createType(jdtType, userPreferenceMembers));
		TypeCreateCommand.layOut(types, new Point(20, 20));
		CgtDiagram diagram = new CgtDiagram();
		for (Type type : types) {
			diagram.addChild(type);
			diagram.updateTagsForType(type, new TypeTagCloud());
		}

		// The project comes from the first selected element only, which must be a Java element;
		// types from other projects still go into this project's file.
		IProject project = ((IJavaElement) selection.getFirstElement()).getJavaProject().getProject();
		IFile file = project.getFile("NewDiagram.cgt");
		// Probes NewDiagram.cgt, then NewDiagram1.cgt, NewDiagram2.cgt and so on; with the first
		// two taken, the loop stops at i = 2 and the file is NewDiagram2.cgt.
		for (int i = 1; file.exists(); i++)
			file = project.getFile("NewDiagram" + i + ".cgt");
		try {
			file.create(CgtEditor.serialize(diagram), true, null);
			// The editor opens only after the file was created; a failure in either step is shown
			// and logged.
			IDE.openEditor(part.getSite().getPage(), file, CgtEditor.ID);
		} catch (CoreException | IOException e) {
			StatusManager.getManager().handle(
					new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Could not create " + file.getName(), e),
					StatusManager.SHOW | StatusManager.LOG);
		}
	}
}
