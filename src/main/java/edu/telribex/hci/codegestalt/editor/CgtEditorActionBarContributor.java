/*
 * Registers three retarget actions, which the active editor fills with its own handlers under the
 * same ids; declareGlobalActionKeys is left empty, so no further global action ids are declared.
 */
package edu.telribex.hci.codegestalt.editor;

import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.gef.ui.actions.DeleteRetargetAction;
import org.eclipse.gef.ui.actions.RedoRetargetAction;
import org.eclipse.gef.ui.actions.UndoRetargetAction;

/**
 * Hands Edit > Undo, Redo and Delete to the active diagram editor's actions.
 */
public class CgtEditorActionBarContributor extends ActionBarContributor {

	@Override
	protected void buildActions() {
		addRetargetAction(new UndoRetargetAction());
		addRetargetAction(new RedoRetargetAction());
		addRetargetAction(new DeleteRetargetAction());
	}

	@Override
	protected void declareGlobalActionKeys() {
	}
}
