package edu.telribex.hci.codegestalt.model;

import java.util.Objects;

import org.eclipse.jdt.core.IJavaElement;

/**
 * A call edge between two method Members. It is either attached to both ends or to neither; attach
 * and detach enforce this.
 */
public class CallRelation
	extends ModelNode
	implements IFadeable {
	
	private static final long serialVersionUID = 1L;
	
	public static final String ATTACHED_CALLER = "CallRelation.attachedCaller";
	public static final String DETACHED_CALLER = "CallRelation.detachedCaller";
	public static final String ATTACHED_CALLEE = "CallRelation.attachedCallee";
	public static final String DETACHED_CALLEE = "CallRelation.detachedCallee";
	public static final String CHANGED_CALLER = "CallRelation.changedCaller";
	public static final String CHANGED_CALLEE = "CallRelation.changedCallee";
	public static final String SET_TO_PERMANENT = "CallRelation.setToPermanent";
	public static final String SET_TO_PREVIEW = "CallRelation.setToPreview";
	
	public static final boolean PERMANENT = true;
	public static final boolean PREVIEW = false;
	
	private int alpha = 255;
	private Member caller = null;
	private Member callee = null;
	
	private boolean callerAttached = false;
	private boolean calleeAttached = false;
	
	/**
	 * New relations start as previews until setPermanent(PERMANENT) is called.
	 */
	private boolean permanent = PREVIEW;
	
	/**
	 * The setters ignore null and non-method members, so caller or callee may stay null. isValid
	 * then makes attach and detach return false.
	 */
	public CallRelation(Member caller, Member callee) {
		setCaller(caller);
		setCallee(callee);
	}
	
	private boolean attachCaller() {
		if (caller.addOutgoingCall(this)) {
			callerAttached = true;
			firePropertyChange(ATTACHED_CALLER, null, caller);
			return true;
		}
		else
			return false;
	}
	
	private boolean detachCaller() {
		if (caller.removeOutgoingCall(this)) {
			callerAttached = false;
			firePropertyChange(DETACHED_CALLER, null, caller);
			return true;
		}
		else
			return false;
	}
	
	private boolean attachCallee() {
		if (callee.addIncomingCall(this)) {
			calleeAttached = true;
			firePropertyChange(ATTACHED_CALLEE, null, callee);
			return true;
		}
		else
			return false;
	}
	
	private boolean detachCallee() {
		if (callee.removeIncomingCall(this)) {
			calleeAttached = false;
			firePropertyChange(DETACHED_CALLEE, null, callee);
			return true;
		}
		else
			return false;
	}
	
	/**
	 * The caller is attached first. If that succeeds and attachCallee fails, only one side is
	 * attached. isDangling then makes every later attach and detach return false.
	 */
	public boolean attach() {
		if (isValid()) 
			if (attachCaller()
					&&	attachCallee())
				return true;
		
		return false;
	}
	
	/**
	 * Mirrors attach: the caller is detached first, then the callee, with the same half-done
	 * outcome if the second step fails.
	 */
	public boolean detach() {
		if (isValid()) 
			if (detachCaller()
					&&	detachCallee())
				return true;
		
		return false;
	}
	
	private boolean isValid() {
		if (callee == null || caller == null || isDangling())
			return false;
		else
			return true;
	}
	
	/**
	 * Dangling means exactly one of the two ends is attached.
	 */
	private boolean isDangling() {
		if ((callerAttached == false && calleeAttached == true) ||
				(callerAttached == true && calleeAttached == false))
			return true;
		else
			return false;
	}

	/**
	 * Returns if this CallRelation is attached to both, the
	 * caller and the callee.
	 * @return
	 */
	public boolean isAttached() {
		if (callerAttached == true &&
				calleeAttached == true)
			return true;
		else
			return false;
	}
	
	public Member getCaller() {
		return caller;
	}

	/**
	 ** Only a method can be set as caller, and only
	 ** while this CallRelation is not attached to its caller.
	 ** Other arguments are ignored.
	 ** @param caller
	 **/
	public void setCaller(Member caller) {
		if (callerAttached == false
				&&	caller != null
				&&	caller != this.caller
				&&	caller.getJdtData().getElementType() == IJavaElement.METHOD) {
			this.caller = caller;
			firePropertyChange(CHANGED_CALLER, null, this.caller);
		}
	}

	public Member getCallee() {
		return callee;
	}

	/**
	 ** Only a method can be set as callee, and only
	 ** while this CallRelation is not attached to its callee.
	 ** Other arguments are ignored.
	 ** @param callee
	 **/
	public void setCallee(Member callee) {
		if (calleeAttached == false
				&&	callee != null
				&&	callee != this.callee
				&&	callee.getJdtData().getElementType() == IJavaElement.METHOD) {
			this.callee = callee;
			firePropertyChange(CHANGED_CALLEE, null, this.callee);
		}
	}
	
	/**
	 * Fires SET_TO_PERMANENT or SET_TO_PREVIEW only when the flag actually changes.
	 */
	public void setPermanent(boolean permanent) {
		if (permanent != this.permanent) {
			this.permanent = permanent;
			if (this.permanent == PERMANENT)
				firePropertyChange(SET_TO_PERMANENT, null, null);
			else
				firePropertyChange(SET_TO_PREVIEW, null, null);
		}
	}
	
	public boolean isPermanent() {
		return permanent;
	}

	/**
	 * Convenience method for getting this CallRelation's
	 * String representation
	 * @return
	 */
	public String toString() {
		return (getCaller() != null ?  getCaller().toString() : "null") 
				+ " --> " 
				+ (getCallee() != null ? getCallee().toString() : "null");
	}
	
	/**
	 * Equal when caller and callee are equal; a missing end equals only a missing end.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof CallRelation) {
			CallRelation relation = (CallRelation) obj;
			if (Objects.equals(getCaller(), relation.getCaller())
					&& Objects.equals(getCallee(), relation.getCallee())) {
				return true;
			}
			else 
				return false;
		}
		else
			return false;
	}

	/**
	 * Equal relations hash alike: the hash is taken from caller and callee.
	 */
	public int hashCode() {
		return Objects.hash(getCaller(), getCallee());
	}

	/**
	 * Fires ALPHA_PROPERTY only on a real change.
	 */
	public void setAlpha(int alpha) {
		if (this.alpha != alpha) {
			this.alpha = alpha;
			firePropertyChange(ALPHA_PROPERTY, null, this.alpha);
		}
	}

	public int getAlpha() {
		return alpha;
	}
}
