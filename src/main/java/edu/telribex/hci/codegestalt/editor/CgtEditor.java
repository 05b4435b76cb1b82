/*
 * Opens a diagram by deserializing its file in init, shows that one model object in a GEF viewer
 * and writes it back with Java serialization on save, so the file format is whatever
 * ObjectOutputStream makes of the model graph. Dirtiness follows the command stack: every stack
 * change fires PROP_DIRTY, and a successful save marks the save location. A JDT element listener,
 * registered in init and removed in dispose, posts each post-change delta to the UI thread, where
 * removeDeletedTypes walks it recursively and drops the diagram's types whose Java elements are
 * gone.
 */
package edu.telribex.hci.codegestalt.editor;

import edu.telribex.hci.codegestalt.Activator;
import edu.telribex.hci.codegestalt.controller.CgtDiagramEditPart;
import edu.telribex.hci.codegestalt.controller.factory.CgtEditPartFactory;
import edu.telribex.hci.codegestalt.editor.context.AddAllMembersAction;
import edu.telribex.hci.codegestalt.editor.context.AddPublicMembersAction;
import edu.telribex.hci.codegestalt.editor.context.AddPublicMethodsAction;
import edu.telribex.hci.codegestalt.editor.context.CgtEditorContextMenuProvider;
import edu.telribex.hci.codegestalt.editor.context.NoteCreateAction;
import edu.telribex.hci.codegestalt.editor.context.RemoveAllMembersAction;
import edu.telribex.hci.codegestalt.editor.context.RemovePrivateFieldsAction;
import edu.telribex.hci.codegestalt.editor.context.RemovePrivateMembersAction;
import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.Type;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.EventObject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * The diagram editor for ".cgt" files, which hold a serialized CgtDiagram (an empty file is an
 * empty diagram). The key "t" toggles the tag overlay; types whose Java elements are deleted in
 * the workspace leave the diagram.
 */
public class CgtEditor extends GraphicalEditor {

	/**
	 * The id that NewFromSelectionAction passes to IDE.openEditor; it must match the id under
	 * which the editor is declared to the workbench.
	 */
	public static final String ID = "edu.telribex.hci.codegestalt.editor.CgtEditor";

	/**
	 * Set only in init and never replaced, so the viewer, doSave and getModel all work on the same
	 * object for the editor's life.
	 */
	private CgtDiagram diagram;

	/**
	 * The event may arrive outside the UI thread, so the work is posted with asyncExec to the
	 * display thread, where the diagram and its edit parts may be changed.
	 */
	private final IElementChangedListener elementChangedListener = new IElementChangedListener() {
		public void elementChanged(final ElementChangedEvent event) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					removeDeletedTypes(event.getDelta());
				}
			});
		}
	};

	public CgtEditor() {
		// getCommandStack and the viewer setup read the edit domain, so it is set here, before
		// init or createPartControl run.
		setEditDomain(new DefaultEditDomain(this));
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		// Only file inputs are accepted: the input is cast to IFileEditorInput.
		IFile file = ((IFileEditorInput) input).getFile();
		try {
			diagram = read(file);
		} catch (Exception e) {
			// Any read failure, including a file that holds no CgtDiagram, becomes a
			// PartInitException, so the workbench reports it instead of opening the editor.
			throw new PartInitException(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Could not read " + file.getName(), e));
		}
		setPartName(file.getName());
		// Registered after the diagram exists; POST_CHANGE delivers each delta once the change is
		// complete.
		JavaCore.addElementChangedListener(elementChangedListener, ElementChangedEvent.POST_CHANGE);
	}

	private static CgtDiagram read(IFile file) throws CoreException, IOException, ClassNotFoundException {
		byte[] bytes;
		// The true argument forces reading even when the workspace is out of sync with the file
		// system.
		try (InputStream in = file.getContents(true)) {
			bytes = in.readAllBytes();
		}
		// An empty file has no stream header, which ObjectInputStream would reject with an
		// EOFException, so it is read as an empty diagram.
		if (bytes.length == 0)
			return new CgtDiagram();
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return (CgtDiagram) in.readObject();
		}
	}

	/**
	 * The serialized form of a diagram, as a diagram file holds it.
	 */
	public static InputStream serialize(CgtDiagram diagram) throws IOException {
		// Written into memory first, and the try block closes the ObjectOutputStream, flushing it,
		// before toByteArray is taken, so the file only ever receives complete bytes.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(diagram);
		}
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	private IFile getFile() {
		return ((IFileEditorInput) getEditorInput()).getFile();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			// Force overwrites the file even when it is out of sync, and keepHistory puts the old
			// contents into local history.
			getFile().setContents(serialize(diagram), true, true, monitor);
			// Reached only when the write succeeded, so a failed save leaves the editor dirty.
			getCommandStack().markSaveLocation();
		} catch (CoreException | IOException e) {
			StatusManager.getManager().handle(
					new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Could not save " + getFile().getName(), e),
					StatusManager.SHOW | StatusManager.LOG);
		}
	}

	@Override
	public void commandStackChanged(EventObject event) {
		// Fired on every stack change, undo and redo included, so the workbench asks isDirty again
		// and updates the dirty marker.
		firePropertyChange(PROP_DIRTY);
		super.commandStackChanged(event);
	}

	public CgtDiagram getModel() {
		return diagram;
	}

	/**
	 * Overridden only to widen the inherited protected method to public.
	 */
	@Override
	public GraphicalViewer getGraphicalViewer() {
		return super.getGraphicalViewer();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void createActions() {
		super.createActions();
		// These six act on the current selection; listing their ids in getSelectionActions lets
		// GraphicalEditor refresh their enablement whenever the selection changes.
		SelectionAction[] selectionActions = { new AddPublicMethodsAction(this), new AddPublicMembersAction(this),
				new AddAllMembersAction(this), new RemovePrivateFieldsAction(this), new RemovePrivateMembersAction(this),
				new RemoveAllMembersAction(this) };
		for (SelectionAction action : selectionActions) {
			getActionRegistry().registerAction(action);
			getSelectionActions().add(action.getId());
		}
		// The note action gets no selection id, so its enablement is not refreshed on selection
		// changes.
		getActionRegistry().registerAction(new NoteCreateAction(this));
	}

	@Override
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		final GraphicalViewer viewer = getGraphicalViewer();
		viewer.setEditPartFactory(new CgtEditPartFactory());
		// The scalable freeform root gives an unbounded, zoomable canvas and the layers, such as
		// the scaled feedback layer, that the policies draw on.
		ScalableFreeformRootEditPart root = new ScalableFreeformRootEditPart();
		viewer.setRootEditPart(root);
		// The context buttons that the selection policies put on this layer take mouse clicks.
		root.getLayer(LayerConstants.SCALED_FEEDBACK_LAYER).setEnabled(true);

		KeyHandler keys = new KeyHandler();
		// No state mask, so only a plain press of t toggles the overlay.
		keys.put(KeyStroke.getPressed('t', 't', 0), new Action() {
			@Override
			public void run() {
				CgtDiagramEditPart contents = (CgtDiagramEditPart) viewer.getContents();
				contents.setTagOverlay(!contents.isTagOverlay());
			}
		});
		// The local handler is set as parent, so the viewer's own navigation keys are tried first
		// and strokes they do not handle, such as t, fall through to it.
		viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer).setParent(keys));

		ContextMenuProvider menu = new CgtEditorContextMenuProvider(viewer, getActionRegistry());
		viewer.setContextMenu(menu);
		// Registering the menu with the site lets other plug-ins contribute entries to it.
		getSite().registerContextMenu(menu, viewer);
	}

	@Override
	protected void initializeGraphicalViewer() {
		getGraphicalViewer().setContents(diagram);
		getGraphicalViewer().addDropTargetListener(new LocalSelectionTransferDropTargetListener(getGraphicalViewer()));
	}

	/**
	 * A REMOVED delta removes the diagram's types under its element, chosen by whether it is a
	 * package, a compilation unit or a type; any other element kind is ignored at that level.
	 */
	private void removeDeletedTypes(IJavaElementDelta delta) {
		if (delta.getKind() == IJavaElementDelta.REMOVED) {
			IJavaElement element = delta.getElement();
			if (element instanceof IPackageFragment)
				diagram.removeJdtPackage((IPackageFragment) element);
			else if (element instanceof ICompilationUnit)
				diagram.removeJdtCompilationUnit((ICompilationUnit) element);
			else if (element instanceof IType)
				diagram.removeJdtType((IType) element);
		}
		else if (delta.getElement() instanceof ICompilationUnit) {
			// A type deleted from a file's text (as the Package Explorer's Delete does) comes as a
			// change of the file, without a delta of its own.
			for (Type type : new ArrayList<Type>(diagram.getTypeChildren()))
				if (type.isValid() && delta.getElement().equals(type.getJdtData().getCompilationUnit()) && !type.getJdtData().exists())
					diagram.removeJdtType(type.getJdtData());
		}
		// Children are visited for every delta, whatever its kind, so a removal deep inside a
		// project or source folder is reached.
		for (IJavaElementDelta child : delta.getAffectedChildren())
			removeDeletedTypes(child);
	}

	@Override
	public void dispose() {
		// The listener list of JavaCore is global, so without this the listener would outlive the
		// editor and keep changing its diagram.
		JavaCore.removeElementChangedListener(elementChangedListener);
		super.dispose();
	}
}
