/*
 * Gathers the model types behind every selected TypeEditPart and, on run, executes one
 * TypeAddMembersCommand per type with the option that a subclass chose in initFields.
 * calculateEnabled rebuilds the shared typesInSelection set, and run later walks that set.
 */
package edu.telribex.hci.codegestalt.editor.context;

import edu.telribex.hci.codegestalt.controller.TypeEditPart;
import edu.telribex.hci.codegestalt.controller.command.TypeAddMembersCommand;
import edu.telribex.hci.codegestalt.model.Type;
import edu.telribex.hci.codegestalt.tools.TypeComparator;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public abstract class AbstractContextAddMembersAction extends SelectionAction {

	private SortedSet<Type> typesInSelection = null;
	private int option = 0;

	public AbstractContextAddMembersAction(IWorkbenchPart part) {
		super(part);
		initFields();
	}

	/**
	 * Runs from the constructor after option has taken its default of 0, so the value a subclass
	 * sets here is kept.
	 */
	protected abstract void initFields();

	@Override
	protected boolean calculateEnabled() {
		if (containsType(getSelectedObjects()))
			return true;
		return false;
	}

	/**
	 * Needs calculateEnabled to have filled the set first; each type goes on the stack as its own
	 * command, so each is undone separately.
	 */
	public void run() {
		for (Type type : typesInSelection)
			getCommandStack().execute(new TypeAddMembersCommand(type, getOption()));
	}

	private boolean containsType(List<Object> selection) {
		// A fresh set on every call; types that the comparator ranks equal are kept only once.
		typesInSelection = new TreeSet<Type>(new TypeComparator());
		for (Object obj : selection)
			if (obj instanceof TypeEditPart)
				typesInSelection.add(((TypeEditPart) obj).getCastedModel());
		if (typesInSelection.size() != 0)
			return true;
		return false;
	}

	protected int getOption() {
		return option;
	}

	protected void setOption(int option) {
		this.option = option;
	}

}
