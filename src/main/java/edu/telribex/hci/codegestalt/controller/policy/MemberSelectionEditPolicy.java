package edu.telribex.hci.codegestalt.controller.policy;

import edu.telribex.hci.codegestalt.controller.command.CallRelationPermanentCommand;
import edu.telribex.hci.codegestalt.model.CallRelation;
import edu.telribex.hci.codegestalt.model.CgtDiagram;
import edu.telribex.hci.codegestalt.model.Member;
import edu.telribex.hci.codegestalt.model.Type;
import edu.telribex.hci.codegestalt.view.ui.CallRelationAnchorButtonFigure;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editpolicies.SelectionEditPolicy;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NodeFinder;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;

/**
 * Selection feedback for a method row: preview call relations to the methods in the diagram that
 * call it or that it calls, and an anchor button that makes them permanent.
 */
public class MemberSelectionEditPolicy extends SelectionEditPolicy {

	private CallRelationAnchorButtonFigure anchorButton = null;

	private Member getCastedModel() {
		return (Member) getHost().getModel();
	}

	private CgtDiagram getDiagram() {
		return (CgtDiagram) getHost().getParent().getParent().getModel();
	}

	private CallRelationAnchorButtonFigure getAnchorButton() {
		if (anchorButton == null)
			anchorButton = new CallRelationAnchorButtonFigure(getHost().getViewer().getEditDomain().getCommandStack(), null);
		return anchorButton;
	}

	/**
	 * Also called when the host turns from primary to secondary selection, so the old previews are
	 * dropped first.
	 */
	@Override
	protected void showSelection() {
		hideSelection();
		if (getCastedModel().getJdtData() instanceof IMethod) {
			List<CallRelation> previews = showCallRelationPreview((IMethod) getCastedModel().getJdtData());
			if (!previews.isEmpty())
				showAnchorButton(previews);
		}
	}

	/**
	 * GEF also calls this when the host is deactivated, selected or not.
	 */
	@Override
	protected void hideSelection() {
		if (anchorButton != null && anchorButton.getParent() != null) {
			anchorButton.getParent().remove(anchorButton);
			anchorButton.showDefaultGraphics();
		}
		hideCallRelationPreview();
	}

	private void showAnchorButton(List<CallRelation> previews) {
		getAnchorButton().setCommand(new CallRelationPermanentCommand(previews));
		IFigure layer = getLayer(LayerConstants.SCALED_FEEDBACK_LAYER);
		Rectangle row = getHostFigure().getBounds().getCopy();
		getHostFigure().translateToAbsolute(row);
		layer.translateToRelative(row);
		getAnchorButton().setLocation(row.getRight().translate(8, -8));
		layer.add(getAnchorButton());
	}

	private List<CallRelation> showCallRelationPreview(IMethod method) {
		List<CallRelation> previews = new LinkedList<CallRelation>();
		Member member = getCastedModel();
		try {
			for (IMethod caller : searchCallers(method))
				addPreview(findMember(caller), member, previews);
			for (IMethod callee : searchCallees(method))
				addPreview(member, findMember(callee), previews);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return previews;
	}

	/**
	 * Detaches every preview at the host, also one whose permanence was undone after it was kept
	 * in an earlier selection.
	 */
	private void hideCallRelationPreview() {
		List<CallRelation> previews = new LinkedList<CallRelation>();
		for (CallRelation relation : getCastedModel().getOutgoingCalls().values())
			if (!relation.isPermanent())
				previews.add(relation);
		for (CallRelation relation : getCastedModel().getIncomingCalls().values())
			if (!relation.isPermanent())
				previews.add(relation);
		for (CallRelation relation : previews)
			relation.detach();
	}

	/**
	 * Pairs that already have a relation keep it: outgoing calls are keyed by the callee's handle.
	 */
	private void addPreview(Member caller, Member callee, List<CallRelation> previews) {
		if (caller != null && callee != null && !caller.getOutgoingCalls().containsKey(callee.getHandleIdentifier())) {
			CallRelation relation = new CallRelation(caller, callee);
			if (relation.attach())
				previews.add(relation);
		}
	}

	private Member findMember(IMethod method) {
		for (Type type : getDiagram().getTypeChildren()) {
			Member member = type.findMember(method);
			if (member != null)
				return member;
		}
		return null;
	}

	/**
	 * The methods, in the diagram's types, that reference the given method.
	 */
	private List<IMethod> searchCallers(IMethod method) throws CoreException {
		final List<IMethod> result = new LinkedList<IMethod>();
		List<IJavaElement> types = new LinkedList<IJavaElement>();
		for (Type type : getDiagram().getTypeChildren())
			if (type.isValid())
				types.add(type.getJdtData());
		new SearchEngine().search(SearchPattern.createPattern(method, IJavaSearchConstants.REFERENCES),
				new SearchParticipant[] { SearchEngine.getDefaultSearchParticipant() },
				SearchEngine.createJavaSearchScope(types.toArray(new IJavaElement[types.size()])), new SearchRequestor() {
					@Override
					public void acceptSearchMatch(SearchMatch match) {
						if (match.getElement() instanceof IMethod)
							result.add((IMethod) match.getElement());
					}
				}, null);
		return result;
	}

	/**
	 * The methods and constructors the given method invokes, from its source with resolved
	 * bindings; a method without source calls nothing found here.
	 */
	private List<IMethod> searchCallees(IMethod method) throws CoreException {
		final List<IMethod> result = new LinkedList<IMethod>();
		if (method.getCompilationUnit() == null)
			return result;
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		parser.setSource(method.getCompilationUnit());
		parser.setResolveBindings(true);
		parser.setFocalPosition(method.getNameRange().getOffset());
		CompilationUnit unit = (CompilationUnit) parser.createAST(null);
		// The name node's parent is exactly the method declaration.
		NodeFinder.perform(unit, method.getNameRange()).getParent().accept(new ASTVisitor() {
			private void add(IMethodBinding binding) {
				if (binding != null && binding.getMethodDeclaration().getJavaElement() instanceof IMethod)
					result.add((IMethod) binding.getMethodDeclaration().getJavaElement());
			}

			@Override
			public boolean visit(MethodInvocation node) {
				add(node.resolveMethodBinding());
				return true;
			}

			@Override
			public boolean visit(SuperMethodInvocation node) {
				add(node.resolveMethodBinding());
				return true;
			}

			@Override
			public boolean visit(ClassInstanceCreation node) {
				add(node.resolveConstructorBinding());
				return true;
			}
		});
		return result;
	}
}
