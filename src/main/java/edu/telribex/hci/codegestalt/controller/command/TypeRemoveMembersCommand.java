package edu.telribex.hci.codegestalt.controller.command;

import edu.telribex.hci.codegestalt.model.CallRelation;
import edu.telribex.hci.codegestalt.model.Member;
import edu.telribex.hci.codegestalt.model.Type;
import edu.telribex.hci.codegestalt.tools.StringComparator;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.commands.Command;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Removes all members deserving to be deleted from the parent Type.
 */
public class TypeRemoveMembersCommand extends Command {
  /**
   * Valid options are 1 to 6; canExecute rejects INVALID and anything outside that range. The
   * field variants match only IJavaElement.FIELD children.
   */
  private static final int INVALID = 0;
  public static final int PRIVATE_MEMBERS = 1;
  public static final int PRIVATE_DEFAULT_AND_PROTECTED_MEMBERS = 2;
  public static final int ALL_MEMBERS = 3;
  public static final int PRIVATE_FIELDS = 4;
  public static final int PRIVATE_DEFAULT_AND_PROTECTED_FIELDS = 5;
  public static final int ALL_FIELDS = 6;

  private Type parent = null;
  private List<CallRelation> callRelations = new LinkedList<CallRelation>();
  private List<CallRelation> callRelationPreviews = new LinkedList<CallRelation>();
  /**
   * Keyed by handle identifier, so a member matched more than once is stored and removed only
   * once.
   */
  private TreeMap<String, Member> removedChildren = new TreeMap<String, Member>(new StringComparator());
  private Dimension originalSize;
  private int option = 0;
  private boolean selectionParsed = false;
  private TreeMap<String, Member> originalChildren = new TreeMap<String, Member>(new StringComparator());

  /**
   * Removes certain members (depending on the {@property option}) from the given {@property parent} Type.
   * 
   * @param parent
   *          the type to remove children from
   * @param option
   *          indicates which type of children are to be remove (see constants of
   *          {@link TypeRemoveMembersCommand}
   */
  public TypeRemoveMembersCommand(final Type parent, final int option) {
    this.parent = parent;
    this.option = option;
    setLabel("Member Deletion");
    setDebugLabel("Member Deletion with option" + option + " in " + ((parent != null) ? parent : "null"));
  }

  @Override
  public Object clone() {
    return new TypeRemoveMembersCommand(parent, option);
  }

  @Override
  public boolean canExecute() {
    // The selection is resolved before the checks so removedChildren is filled. It is resolved
    // only once per instance, so later model changes are not picked up.
    parseJdtMembers();
    // An option that matches no member gives a non-executable command.
    if (parent == null || option <= INVALID || option > ALL_FIELDS || removedChildren.size() <= 0)
      return false;
    return true;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void execute() {
    // store state so undo can reverse
    originalSize = parent.getSize();
    for (Member member : parent.getMembers())
      originalChildren.put(member.getHandleIdentifier(), member);
    redo();
  }

  @Override
  public void redo() {
    // delete children and detach their calls
    for (Member child : removedChildren.values())
      parent.removeMember(child);
    for (CallRelation call : callRelations)
      call.detach();
    // Preview calls are detached and then dropped from the list. Undo never re-attaches them, and
    // a later redo only touches permanent calls.
    for (CallRelation call : callRelationPreviews)
      call.detach();
    callRelationPreviews.clear();
    // Each dimension takes the smaller of the original and predicted size, so the type can shrink
    // but never grow. For example, original 200x150 and predicted 180x170 give 180x150.
    parent.setSize(new Dimension(Math.min(originalSize.width, parent.predictSize().width), Math.min(
        originalSize.height, parent.predictSize().height)));
  }

  @Override
  public void undo() {
    // re-attach removed members and their permanent calls
    for (Member child : removedChildren.values())
      parent.addMember(child, null);
    for (CallRelation call : callRelations)
      call.attach();
    parent.setSize(originalSize);
  }

  private void parseJdtMembers() {
    // The guard makes repeated canExecute calls cheap. clone builds a fresh, unparsed instance.
    if (!selectionParsed) {
      try {
        IJavaElement[] children = parent.getJdtData().getChildren();
        // iterate over all entries in list
        for (IJavaElement jdtChild : children) {
          if (jdtChild instanceof IMember) {
            IMember member = (IMember) jdtChild;
            boolean isField;
            // The option holds a single value, so at most one of these checks matches and each
            // child is parsed at most once per pass.
            if (option == ALL_MEMBERS)
              parseMember(member);
            // determine if member is a field
            switch (member.getElementType()) {
            case IJavaElement.FIELD:
              isField = true;
              break;
            default:
              isField = false;
            }
            if (isField && option == ALL_FIELDS)
              parseMember(member);
            int flags = member.getFlags();
            boolean isPrivate = Flags.isPrivate(flags);
            if (isPrivate && option == PRIVATE_MEMBERS)
              parseMember(member);
            if (isPrivate && isField && option == PRIVATE_FIELDS)
              parseMember(member);
            // Flags.isPackageDefault is true when no visibility modifier is set, so this covers
            // every member that is not public.
            boolean isPrivateDefaultOrProtected = (Flags.isProtected(flags) || Flags.isPackageDefault(flags) || isPrivate);
            if (isPrivateDefaultOrProtected && option == PRIVATE_DEFAULT_AND_PROTECTED_MEMBERS)
              parseMember(member);
            if (isPrivateDefaultOrProtected && isField && option == PRIVATE_DEFAULT_AND_PROTECTED_FIELDS)
              parseMember(member);
          }
        }
      } catch (JavaModelException e) {
        // The selection is still marked parsed, so members matched before the failure stay
        // selected.
        e.printStackTrace();
      }
      selectionParsed = true;
    }
  }

  /**
   * Finds a Member on the Diagram by locating the IType of the Member's parent Element, and then locating the Member
   * inside the Type
   * 
   * @param selected
   *          IMember to be matched to a Member from the Diagram
   */
  private void parseMember(IMember selected) {
    // The walk starts at the member itself and stops at the first IType. A nested type child is
    // therefore compared as itself, never equals parent, and is never removed.
    IJavaElement element = selected;
    do {
      if (element instanceof IType) {
        IType selectedType = (IType) element;
        if (selectedType.equals(parent.getJdtData())) {
          Member removedChild = parent.findMember(selected);
          if (removedChild != null) {
            removedChildren.put(removedChild.getHandleIdentifier(), removedChild);
            // add incident Calls to the respective lists, split into permanent calls and previews
            for (CallRelation call : removedChild.getIncomingCalls().values())
              if (call.isPermanent())
                callRelations.add(call);
              else
                callRelationPreviews.add(call);
            for (CallRelation call : removedChild.getOutgoingCalls().values())
              if (call.isPermanent())
                callRelations.add(call);
              else
                callRelationPreviews.add(call);
            break;
          }
        }
        // This exits after the first enclosing type, whether or not it matched.
        break;
      }
      element = element.getParent();
    } while (element != null);
  }
}
