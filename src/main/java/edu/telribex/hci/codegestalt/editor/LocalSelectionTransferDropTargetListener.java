package edu.telribex.hci.codegestalt.editor;

import edu.telribex.hci.codegestalt.controller.factory.DndCreationFactory;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.dnd.AbstractTransferDropTargetListener;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;

/**
 * The main purpose of this class is allowing the user to drag multiple elements
 * from the Java Package Explorer directly onto the CodeGestalt editor. This is
 * accomplished by registering this class as a DropTargetListener (by using the
 * {@link LocalSelectionTransfer} paradigm). By doing this, we can accept
 * elements dragged from the Package Explorer via 'drag and drop' and allow the
 * user to create new elements on the canvas.
 * 
 */
public class LocalSelectionTransferDropTargetListener extends
		AbstractTransferDropTargetListener {

	/**
	 * This CreationFactory is used to create a request of type 'CREATE'. We
	 * provide the dragged elements via the {@link DndCreationFactory#setData}
	 * method to the {@link CreateRequest}.
	 */
	private DndCreationFactory creationFactory = new DndCreationFactory();

	/**
	 * Without an explicit transfer, this listener accepts LocalSelectionTransfer data.
	 */
	public LocalSelectionTransferDropTargetListener(EditPartViewer viewer) {
		super(viewer, LocalSelectionTransfer.getTransfer());
	}

	public LocalSelectionTransferDropTargetListener(EditPartViewer viewer,
			Transfer xfer) {
		super(viewer, xfer);
	}

	/**
	 * @see AbstractTransferDropTargetListener#createTargetRequest()
	 */
	protected Request createTargetRequest() {
		CreateRequest result = new CreateRequest();
		// Every request shares this one factory, so the selection stored in handleDrop reaches the
		// request that the drop executes.
		result.setFactory(creationFactory);
		return result;
	}

	/**
	 * @see org.eclipse.gef.dnd.AbstractTransferDropTargetListener#updateTargetRequest()
	 */
	protected void updateTargetRequest() {
		((CreateRequest) getTargetRequest()).setLocation(getDropLocation());
	}

	@Override
	protected void handleDragOver() {
		// Set before super.handleDragOver() so the drop is always offered as a copy, never a move,
		// whatever modifier keys the user holds.
		getCurrentEvent().detail = DND.DROP_COPY;
		super.handleDragOver();
	}

	/**
	 * Extract the data and pass it to the CreationFactory
	 */
	@Override
	protected void handleDrop() {
		// The data must reach the factory before super.handleDrop() runs the create request;
		// without a StructuredSelection the factory keeps its previous data.
		if (getCurrentEvent().data != null
				&& getCurrentEvent().data instanceof StructuredSelection) {
			StructuredSelection draggedSelection = (StructuredSelection) getCurrentEvent().data;
			creationFactory.setData(draggedSelection);
		}
		super.handleDrop();
	}

}
