package edu.telribex.hci.codegestalt.editor.context;

import edu.telribex.hci.codegestalt.Activator;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.actions.ActionFactory;

public class CgtEditorContextMenuProvider extends ContextMenuProvider {

	public final static String EXPAND_LABEL = "Expand";
	public final static String EXPAND_ID = "edu.telribex.hci.codegestalt.editor.context.expand";
	public final static ImageDescriptor EXPAND_ICON = Activator
			.getImageDescriptor("icons/ExpandOneDefault16.png");

	public final static String COLLAPSE_LABEL = "Collapse";
	public final static String COLLAPSE_ID = "edu.telribex.hci.codegestalt.editor.context.collapse";
	public final static ImageDescriptor COLLAPSE_ICON = Activator
			.getImageDescriptor("icons/CollapseOneDefault16.png");

	private ActionRegistry actionRegistry;

	/**
	 * Instantiates a new CgtEditor's context menu supplier.
	 * 
	 * @param viewer
	 *            the viewer
	 * @param registry
	 *            the registry
	 */
	public CgtEditorContextMenuProvider(EditPartViewer viewer,
			ActionRegistry registry) {
		super(viewer);
		// Rejected here because every menu build looks up its actions through this registry.
		if (registry == null)
			throw new IllegalArgumentException();
		actionRegistry = registry;
	}

	/**
	 * Called when the context menu is about to show. Actions, whose state is
	 * enabled, will appear in the context menu.
	 */
	public void buildContextMenu(IMenuManager menu) {
		// Add standard action groups to the menu
		GEFActionConstants.addStandardActionGroups(menu);

		// UNDO/REDO actions
		menu.appendToGroup(GEFActionConstants.GROUP_UNDO, getAction(ActionFactory.UNDO.getId()));
		menu.appendToGroup(GEFActionConstants.GROUP_UNDO, getAction(ActionFactory.REDO.getId()));

		// Others actions
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, getAction(ActionFactory.DELETE.getId()));
		// Entries in GROUP_EDIT appear in the order they are appended: delete, expand submenu,
		// collapse submenu, then create note.
		MenuManager expandMenu = new MenuManager(EXPAND_LABEL, EXPAND_ICON, EXPAND_ID);
		// The submenu is appended even when none of its actions is enabled, so it may show up
		// empty.
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, expandMenu);
		// The six expand and collapse IDs must be registered, since isEnabled is called on the
		// result without a null check. Only enabled actions are listed, so a selection without
		// types leaves both submenus empty.
		IAction action = getAction(AddPublicMethodsAction.ID);
		if (action.isEnabled())
			expandMenu.add(action);

		action = getAction(AddPublicMembersAction.ID);
		if (action.isEnabled())
			expandMenu.add(action);

		action = getAction(AddAllMembersAction.ID);
		if (action.isEnabled())
			expandMenu.add(action);

		MenuManager collapseMenu = new MenuManager(COLLAPSE_LABEL,
				COLLAPSE_ICON, COLLAPSE_ID);
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, collapseMenu);
		action = getAction(RemovePrivateFieldsAction.ID);
		if (action.isEnabled())
			collapseMenu.add(action);

		action = getAction(RemovePrivateMembersAction.ID);
		if (action.isEnabled())
			collapseMenu.add(action);

		action = getAction(RemoveAllMembersAction.ID);
		if (action.isEnabled())
			collapseMenu.add(action);

		// This is appended without an enablement check because NoteCreateAction always reports
		// itself as enabled.
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, getAction(NoteCreateAction.ID));
	}

	/**
	 * Helper method to get an action using its ID.
	 * 
	 * @param actionId
	 * @return The action with the corresponding ID.
	 */
	private IAction getAction(String actionId) {
		return actionRegistry.getAction(actionId);
	}

}
