/*
 * Builds a throwaway Java project in the workspace for the diagram tests. The constructor deletes
 * any project with the same name, then creates and opens a new one with only the Java nature, a
 * "src" source folder, the JRE container and "bin" as output. The other methods create packages
 * and compilation units under src, look up types through the Java model, and create an empty
 * diagram file that opens in the active page's diagram editor. openDiagram and dispose need an
 * active workbench window. dispose closes that page's editors before deleting the project, so a
 * test calls it last.
 */
package edu.telribex.hci.codegestalt;

import edu.telribex.hci.codegestalt.editor.CgtEditor;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Test helper: a Java project made from source in the test workspace.
 */
public class JavaProjectFixture {

	private final IJavaProject project;

	public JavaProjectFixture(String name) throws CoreException {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject resource = root.getProject(name);
		// A project left by an earlier run that stopped before dispose is deleted, content
		// included, so each run starts from an empty project.
		if (resource.exists())
			resource.delete(true, true, null);
		resource.create(null);
		resource.open(null);
		// The description is read only after open, because a closed project's description can't be
		// read or changed.
		IProjectDescription description = resource.getDescription();
		// This replaces the whole nature list with just the Java nature, before JavaCore.create
		// wraps the project.
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		resource.setDescription(description, null);
		IFolder src = resource.getFolder("src");
		src.create(true, true, null);
		project = JavaCore.create(resource);
		// The JRE container entry lets the sources resolve platform types such as Object; compiled
		// output goes to "bin".
		project.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()),
				JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")) }, resource.getFolder("bin").getFullPath(), null);
	}

	public IJavaProject getJavaProject() {
		return project;
	}

	public IProject getProject() {
		return project.getProject();
	}

	public IPackageFragment getPackage(String name) throws CoreException {
		// The package is always created under the src root set up by the constructor, whatever the
		// name.
		return project.getPackageFragmentRoot(getProject().getFolder("src")).createPackageFragment(name, true, null);
	}

	/**
	 * Adds the compilation unit "pkg/Name.java" with the given source.
	 */
	public ICompilationUnit addSource(String pkg, String name, String source) throws CoreException {
		// Force is true, so an existing unit with the same name is overwritten rather than
		// rejected.
		return getPackage(pkg).createCompilationUnit(name + ".java", source, true, null);
	}

	public IType findType(String fullyQualifiedName) throws CoreException {
		// Returns null when no type of that name is on the project's classpath.
		return project.findType(fullyQualifiedName);
	}

	/**
	 * Creates an empty diagram file in the project and opens it in the diagram editor.
	 */
	public CgtEditor openDiagram(String fileName) throws CoreException {
		IFile file = getProject().getFile(fileName);
		// The file starts at zero bytes; IFile.create throws if the file already exists, so each
		// test uses a new name within its project.
		file.create(new ByteArrayInputStream(new byte[0]), true, null);
		return (CgtEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file, CgtEditor.ID);
	}

	/**
	 * Deletes the project; open editors are closed without saving first.
	 */
	public void dispose() throws CoreException {
		// false means unsaved diagrams are dropped without a save prompt, which would otherwise
		// block deleting the project.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		getProject().delete(true, true, null);
	}
}
