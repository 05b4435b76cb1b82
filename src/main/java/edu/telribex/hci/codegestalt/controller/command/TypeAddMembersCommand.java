package edu.telribex.hci.codegestalt.controller.command;

import edu.telribex.hci.codegestalt.model.Member;
import edu.telribex.hci.codegestalt.model.Type;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.commands.Command;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Adds the members of the parent Type's IType that match the option and are not shown yet, each
 * at its place in source order, and grows the type to fit them.
 */
public class TypeAddMembersCommand extends Command {
	public static final int PUBLIC_MEMBERS = 1;
	public static final int ALL_MEMBERS = 3;
	public static final int PUBLIC_METHODS = 4;

	private Type parent = null;
	private int option = 0;
	/**
	 * The new members keyed by their index in the member list after execution; inserting them in
	 * ascending order puts each at that index.
	 */
	private TreeMap<Integer, Member> addedChildren = new TreeMap<Integer, Member>();
	private Dimension originalSize;
	private boolean selectionParsed = false;

	/**
	 * @param parent
	 *          the type to add members to
	 * @param option
	 *          PUBLIC_MEMBERS, ALL_MEMBERS or PUBLIC_METHODS
	 */
	public TypeAddMembersCommand(final Type parent, final int option) {
		this.parent = parent;
		this.option = option;
		setLabel("Member Addition");
		setDebugLabel("Member Addition with option" + option + " in " + ((parent != null) ? parent : "null"));
	}

	@Override
	public Object clone() {
		return new TypeAddMembersCommand(parent, option);
	}

	@Override
	public boolean canExecute() {
		parseJdtMembers();
		return parent != null && addedChildren.size() > 0;
	}

	@Override
	public void execute() {
		originalSize = parent.getSize();
		redo();
	}

	@Override
	public void redo() {
		for (Map.Entry<Integer, Member> entry : addedChildren.entrySet())
			parent.addMember(entry.getValue(), entry.getKey().intValue());
		parent.setSize(new Dimension(Math.max(originalSize.width, parent.predictSize().width), Math.max(
				originalSize.height, parent.predictSize().height)));
	}

	@Override
	public void undo() {
		for (Member child : addedChildren.values())
			parent.removeMember(child);
		parent.setSize(originalSize);
	}

	/**
	 * Walks the IType's children in source order; members already in the type count for the
	 * index, so a new member lands between its shown neighbours.
	 */
	private void parseJdtMembers() {
		if (!selectionParsed) {
			try {
				int index = 0;
				for (IJavaElement jdtChild : parent.getJdtData().getChildren()) {
					if (jdtChild instanceof IMember) {
						IMember member = (IMember) jdtChild;
						if (parent.contains(member))
							index++;
						else if (matches(member)) {
							Member child = new Member();
							child.setHandleIdentifier(member.getHandleIdentifier());
							addedChildren.put(Integer.valueOf(index++), child);
						}
					}
				}
			} catch (JavaModelException e) {
				e.printStackTrace();
			}
			selectionParsed = true;
		}
	}

	private boolean matches(IMember member) throws JavaModelException {
		if (option == ALL_MEMBERS)
			return true;
		// Members of interfaces are public unless declared private.
		boolean isPublic = Flags.isPublic(member.getFlags())
				|| (parent.getJdtData().isInterface() && !Flags.isPrivate(member.getFlags()));
		if (option == PUBLIC_MEMBERS)
			return isPublic;
		if (option == PUBLIC_METHODS)
			return isPublic && member.getElementType() == IJavaElement.METHOD;
		return false;
	}
}
