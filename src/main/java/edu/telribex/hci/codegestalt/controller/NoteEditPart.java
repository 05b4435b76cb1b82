/*
 * Displays a note's text in a wrapping FlowPage and edits it in place. An open or direct-edit
 * request puts a multi-line text editor over the figure, and the policy turns the committed string
 * into a NoteTextChangeCommand. Bounds and text events from the model lead to refreshVisuals.
 * refreshVisuals places the figure and hands the same rectangle to the note's background model.
 */
package edu.telribex.hci.codegestalt.controller;

import edu.telribex.hci.codegestalt.controller.command.NoteTextChangeCommand;
import edu.telribex.hci.codegestalt.controller.policy.ContextDeleteSelectionEditPolicy;
import edu.telribex.hci.codegestalt.model.Note;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.text.FlowPage;
import org.eclipse.draw2d.text.TextFlow;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Controller part for notes: shows the wrapped text over the note's background, keeps the
 * background on the note's bounds and edits the text in place on double-click.
 */
public class NoteEditPart extends AbstractCgtGraphicalEditPart {
	/**
	 * Set in createFigure; refreshVisuals writes the model text into it, so the figure must exist
	 * before the first refresh.
	 */
	private TextFlow textFlow;

	public Note getCastedModel() {
		return (Note) getModel();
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
		}
	}

	protected IFigure createFigure() {
		FlowPage page = new FlowPage();
		// A 6-pixel margin on every side keeps the wrapped text off the note's edge.
		page.setBorder(new MarginBorder(6));
		textFlow = new TextFlow();
		page.add(textFlow);
		return page;
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new ContextDeleteSelectionEditPolicy());
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new DirectEditPolicy() {
			protected Command getDirectEditCommand(DirectEditRequest request) {
				// The new text is the cell editor's value, cast to String, when the edit is
				// committed.
				return new NoteTextChangeCommand(getCastedModel(), (String) request.getCellEditor().getValue());
			}

			/**
			 * The cell editor covers the note while editing, so the figure shows nothing meanwhile.
			 */
			protected void showCurrentEditValue(DirectEditRequest request) {
			}
		});
	}

	public void performRequest(Request request) {
		// REQ_OPEN arrives on a double-click; both request types open the same editor.
		if (RequestConstants.REQ_OPEN.equals(request.getType()) || RequestConstants.REQ_DIRECT_EDIT.equals(request.getType())) {
			new DirectEditManager(this, TextCellEditor.class, new CellEditorLocator() {
				public void relocate(CellEditor cellEditor) {
					// The bounds are copied first so translating does not change the figure's own
					// bounds. The absolute coordinates are what the SWT control's setBounds needs.
					Rectangle rect = getFigure().getBounds().getCopy();
					getFigure().translateToAbsolute(rect);
					cellEditor.getControl().setBounds(rect.x, rect.y, rect.width, rect.height);
				}
			}) {
				protected CellEditor createCellEditorOn(Composite composite) {
					// MULTI and WRAP let the text span several lines and wrap at the editor's
					// width.
					return new TextCellEditor(composite, SWT.MULTI | SWT.WRAP);
				}

				protected void initCellEditor() {
					// The editor starts from the model's text, not from what the figure currently
					// shows.
					getCellEditor().setValue(getCastedModel().getText());
				}
			}.show();
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("edu.telribex.hci.codegestalt.model.Positionable.bounds")
				|| evt.getPropertyName().equals("edu.telribex.hci.codegestalt.model.Note.text")) {
			refreshVisuals();
		}
	}

	protected void refreshVisuals() {
		Rectangle bounds = getCastedModel().getBounds();
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), bounds);
		// The background model gets the same rectangle, so the note and its background cover the
		// same area.
		getCastedModel().getBackground().setBounds(bounds);
		// The text is set on bounds events as well, so both kinds of event go through this one
		// path.
		textFlow.setText(getCastedModel().getText());
	}
}
