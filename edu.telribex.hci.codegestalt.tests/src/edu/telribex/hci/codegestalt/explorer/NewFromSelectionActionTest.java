/*
 * Runs each new-diagram action on a Package Explorer selection as the workbench would and checks
 * the editor it opens: the file name, the types placed in it and how many members each type gets.
 */
package edu.telribex.hci.codegestalt.explorer;

import static org.junit.jupiter.api.Assertions.*;

import edu.telribex.hci.codegestalt.JavaProjectFixture;
import edu.telribex.hci.codegestalt.editor.CgtEditor;
import edu.telribex.hci.codegestalt.explorer.context.NewFromSelectionAction;
import edu.telribex.hci.codegestalt.explorer.context.NewFromSelectionAllMembersAction;
import edu.telribex.hci.codegestalt.explorer.context.NewFromSelectionNoMembersAction;
import edu.telribex.hci.codegestalt.explorer.context.NewFromSelectionPuplicMembersAction;
import edu.telribex.hci.codegestalt.model.Type;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

class NewFromSelectionActionTest {

	/**
	 * Makes the Package Explorer view the action's active part, hands the action a one-element
	 * selection and runs it. The active editor afterwards is taken to be the diagram the action
	 * created.
	 */
	private CgtEditor run(NewFromSelectionAction action, Object selected) throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		action.setActivePart(null, page.showView(JavaUI.ID_PACKAGES));
		action.selectionChanged(null, new StructuredSelection(selected));
		action.run(null);
		return (CgtEditor) page.getActiveEditor();
	}

	@Test
	void eachActionWritesAndOpensANewDiagram() throws Exception {
		JavaProjectFixture fixture = new JavaProjectFixture("NewFromSelectionActionTest");
		try {
			ICompilationUnit unit = fixture.addSource("p", "Alpha",
					"package p; public class Alpha { public int widgetCount; private int secret; public void widgetReset() {} }");
			fixture.addSource("p", "Beta", "package p; public class Beta { int widgetSize; }");
			NewFromSelectionAction[] actions = { new NewFromSelectionNoMembersAction(),
					new NewFromSelectionPuplicMembersAction(), new NewFromSelectionAllMembersAction() };
			// Alpha has three members, two of them public, and the expected counts per action are
			// 0, 2 and 3.
			int[] memberCounts = { 0, 2, 3 };
			for (int i = 0; i < actions.length; i++) {
				CgtEditor editor = run(actions[i], unit);
				// Each run writes a new file: the first is NewDiagram.cgt and the later ones take
				// the next number, NewDiagram1 and NewDiagram2.
				assertEquals(i == 0 ? "NewDiagram.cgt" : "NewDiagram" + i + ".cgt", editor.getEditorInput().getName());
				assertEquals(1, editor.getModel().getTypeChildren().size());
				assertEquals(memberCounts[i], editor.getModel().findType(unit.getType("Alpha")).getMembers().size());
			}

			// Selecting the package instead of the unit puts both Alpha and Beta in, laid out
			// without overlap.
			List<Type> types = run(new NewFromSelectionNoMembersAction(), unit.getParent()).getModel().getTypeChildren();
			assertEquals(2, types.size());
			assertFalse(types.get(0).getBounds().intersects(types.get(1).getBounds()));
		} finally {
			fixture.dispose();
		}
	}
}
