/*
 * Models an inheritance edge from a child Type to its super Type. attach hooks the edge into the
 * child's outgoing and the super's incoming inheritance collections, and detach unhooks it; each
 * step fires a property-change event. Both calls first pass isValid, which needs both ends set and
 * the two attached flags to agree, and both handle the child end before the super end. An end can
 * be swapped only while that end is detached. The relation also carries a permanent/preview flag
 * and an alpha for fading, and takes equality and hash from its two end types.
 */
package edu.telribex.hci.codegestalt.model;

import java.util.Objects;

import org.eclipse.jdt.core.IJavaElement;

public class InheritanceRelation extends ModelNode implements IFadeable{
	private static final long serialVersionUID = 1L;

	public static final String ATTACHED_CHILD = "InheritanceRelation.attachedChild";
	public static final String DETACHED_CHILD = "InheritanceRelation.detachedChild";
	public static final String ATTACHED_SUPER = "InheritanceRelation.attachedSuper";
	public static final String DETACHED_SUPER = "InheritanceRelation.detachedSuper";
	public static final String CHANGED_CHILD = "InheritanceRelation.changedChild";
	public static final String CHANGED_SUPER = "InheritanceRelation.changedSuper";
	public static final String SET_TO_PERMANENT = "InheritanceRelation.setToPermanent";
	public static final String SET_TO_PREVIEW = "InheritanceRelation.setToPreview";

	public static final boolean PERMANENT = true;
	public static final boolean PREVIEW = false;

	/**
	 * Starts fully opaque at 255; setAlpha fires "IFadeable.alpha" only when the value really
	 * changes.
	 */
	private int alpha = 255;

	private Type childType = null;
	private Type superType = null;

	private boolean childAttached = false;
	private boolean superAttached = false;

	private boolean permanent = false;

	public InheritanceRelation(Type child, Type superType) {

		this.childType = child;
		this.superType = superType;

	}

	/**
	 * Returns false and leaves childAttached unchanged when the child Type refuses the relation in
	 * addOutgoingInheritance.
	 */
	private boolean attachChild() {
		if (childType.addOutgoingInheritance(this)) {
			childAttached = true;
			firePropertyChange(ATTACHED_CHILD, null, childType);
			return true;
		} else
			return false;
	}

	private boolean detachChild() {
		if (childType.removeOutgoingInheritance(this)) {
			childAttached = false;
			firePropertyChange(DETACHED_CHILD, null, childType);
			return true;
		} else
			return false;
	}

	private boolean attachSuper() {
		if (superType.addIncomingInheritance(this)) {
			superAttached = true;
			firePropertyChange(ATTACHED_SUPER, null, superType);
			return true;
		} else
			return false;
	}

	private boolean detachSuper() {
		if (superType.removeIncomingInheritance(this)) {
			superAttached = false;
			firePropertyChange(DETACHED_SUPER, null, superType);
			return true;
		} else
			return false;
	}

	public boolean attach() {

		// The steps stop at the first false. If attachChild succeeds but attachSuper fails, the
		// child end stays attached while the super end does not, so isDangling turns true and
		// isValid then rejects every later attach and detach.
		if (isValid() && attachChild() && attachSuper()) {
			return true;
		} else
			return false;
	}

	public boolean detach() {
		// The same short-circuit order as attach applies: a false from detachSuper leaves the
		// relation dangling, with the child end already detached.
		if (isValid() && detachChild() && detachSuper()) {
			return true;
		} else
			return false;
	}

	/*
	 * An InheritanceRelation is valid if and only if the following condition is met:
	 * 
	 * super != null and child != null and not dangling
	 */
	private boolean isValid() {

		if (superType != null && childType != null && !isDangling()) {
			return true;
		} else
			return false;
	}

	/*
	 * An InheritanceRelation is dangling if either the child is not attached while the
	 * super type is or vice versa.
	 * 
	 * It is not dangling if both end are either detached or attached.
	 * 
	 * This is needed to handle edges that are not attached to their endpoints
	 * correctly.
	 */
	private boolean isDangling() {

		// This is true exactly when the two attached flags differ.
		if ((!childAttached && superAttached) || (childAttached && !superAttached)) {
			return true;
		} else
			return false;
	}

	public boolean isAttached() {
		if (childAttached && superAttached) {
			return true;
		} else
			return false;
	}

	public Type getChild() {
		return childType;
	}

	public void setChild(Type child) {
		// The call is silently ignored unless the child end is detached and the new Type is
		// non-null. The Type must also be a different object from the current child, and its JDT
		// element must be a type. Otherwise the event is skipped too.
		if (!childAttached && child != null && child != childType && child.getJdtData().getElementType() == IJavaElement.TYPE) {
			this.childType = child;
			firePropertyChange(CHANGED_CHILD, null, childType);
		}
	}

	public Type getSuper() {
		return superType;
	}

	/**
	 * The parameter shadows the field here, so the field is reached through this.superType. The
	 * same four conditions apply to the super end as to the child end.
	 */
	public void setSuper(Type superType) {
		if (!superAttached && superType != null && superType != this.superType
				&& superType.getJdtData().getElementType() == IJavaElement.TYPE) {
			this.superType = superType;
			firePropertyChange(CHANGED_SUPER, null, this.superType);
		}
	}

	public void setPermanent(boolean permanent) {
		// Fires only on an actual change, and the event carries no values; listeners tell the two
		// states apart by the property name.
		if (permanent != this.permanent) {
			this.permanent = permanent;
			if (this.permanent) {
				firePropertyChange(SET_TO_PERMANENT, null, null);
			} else {
				firePropertyChange(SET_TO_PREVIEW, null, null);

			}

		}

	}

	public boolean isPermanent() {
		return permanent;
	}

	public void setAlpha(int newAlpha) {
		if (alpha != newAlpha) {
			alpha = newAlpha;
			firePropertyChange("IFadeable.alpha", null, Integer.valueOf(alpha));
		}

	}

	public int getAlpha() {
		return alpha;
	}

	public String toString() {

		// A missing end prints as "null", for example "A --> null".
		return (getChild() != null ? getChild().toString() : "null") + " --> " + (getSuper() != null ? getSuper().toString() : "null");

	}

	public boolean equals(Object o) {

		if (o instanceof InheritanceRelation) {

			InheritanceRelation relation = (InheritanceRelation) o;

			// A missing end equals only a missing end.
			if (Objects.equals(getChild(), relation.getChild()) && Objects.equals(getSuper(), relation.getSuper())) {

				return true;
			} else
				return false;
		}

		else
			return false;
	}

	// Equal relations hash alike: the hash is taken from child and super type.
	public int hashCode() {
		return Objects.hash(getChild(), getSuper());
	}

}
