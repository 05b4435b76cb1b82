/*
 * Represents a JDT member (a field, initializer, method or type) identified by a handle identifier
 * string. The live IMember is transient and is resolved again from that handle whenever
 * setHandleIdentifier runs and after deserialization. Call relations are kept in two sorted maps
 * keyed by the handle of the other end, and adding or removing one fires a property-change event.
 * Display strings are built from the JDT signatures. Serialization writes only permanent calls by
 * detaching preview calls around the default write. Alpha changes are pushed on to outgoing calls.
 */
package edu.telribex.hci.codegestalt.model;

import edu.telribex.hci.codegestalt.tools.StringComparator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class Member extends ModelNode implements Comparable<Member>, IFadeable {
	private static final long serialVersionUID = 1L;

	/**
	 * The array is empty, so the validator loop in the static block never runs.
	 */
	private static IPropertyDescriptor[] descriptors = new IPropertyDescriptor[0];
	static {

		for (int i = 0; i < descriptors.length; i++) {
			// set ICellEditorValidators to verify input of properties
			((PropertyDescriptor) descriptors[i]).setValidator(new ICellEditorValidator() {
				public String isValid(Object value) {
					int intValue = -1;
					try {
						intValue = Integer.parseInt((String) value);
					} catch (NumberFormatException exc) {
						return "Not a number";
					}
					return intValue >= 0 ? null : "Value must be >=  0";
				}
			});
		}

	}

	public static final String INCOMING_CALL_ADDED = "Member.incomingCallAdded";
	public static final String OUTGOING_CALL_ADDED = "Member.outgoingCallAdded";
	public static final String INCOMING_CALL_REMOVED = "Member.incomingCallRemoved";
	public static final String OUTGOING_CALL_REMOVED = "Member.outgoingCallRemoved";

	private int alpha = 255;
	/**
	 * Stays "[not set]" until setHandleIdentifier is called; until then jdtData is null and
	 * isValid is false.
	 */
	private String handleIdentifier = "[not set]";
	/**
	 * Not serialized; readObject rebuilds it from handleIdentifier.
	 */
	private transient IMember jdtData = null;

	/**
	 * Incoming calls are keyed by the caller's handle and outgoing calls by the callee's handle,
	 * so each map holds at most one relation per other member.
	 */
	private SortedMap<String, CallRelation> incomingCalls = new TreeMap<String, CallRelation>(new StringComparator());
	private SortedMap<String, CallRelation> outgoingCalls = new TreeMap<String, CallRelation>(new StringComparator());

	public IMember getJdtData() {
		return jdtData;
	}

	public boolean isValid() {

		if (getJdtData() != null) {
			return true;
		} else
			return false;

	}

	public String getHandleIdentifier() {
		return handleIdentifier;
	}

	public void setHandleIdentifier(String handleIdentifier) {
		this.handleIdentifier = handleIdentifier;
		refreshJdtData();
	}

	public SortedMap<String, CallRelation> getIncomingCalls() {
		return incomingCalls;
	}

	public SortedMap<String, CallRelation> getOutgoingCalls() {
		return outgoingCalls;
	}

	/*
	 * adds an incoming call to this methods incoming calls (this is the
	 * callee)
	 * 
	 * the Key in the "incoming" - Map is the handle identifier of the caller
	 */
	public boolean addIncomingCall(CallRelation con) {

		// only add not already existing calls
		if (!incomingCalls.containsKey(con.getCaller().getHandleIdentifier())) {
			// A second relation from the same caller is refused even if it is a different object,
			// because the key is only the caller's handle.
			incomingCalls.put(con.getCaller().getHandleIdentifier(), con);
			firePropertyChange(INCOMING_CALL_ADDED, null, con);
			return true;
		} else
			return false;
	}

	/*
	 * adds an outgoing call to this methods outgoings calls (this is the
	 * caller)
	 * 
	 * the Key in the "outgoing" - Map is the handle identifier of the callee
	 */
	public boolean addOutgoingCall(CallRelation con) {

		// only add not already existing calls
		if (!outgoingCalls.containsKey(con.getCallee().getHandleIdentifier())) {
			// As with incoming calls, a duplicate callee handle makes this return false and fires
			// no event.
			outgoingCalls.put(con.getCallee().getHandleIdentifier(), con);
			firePropertyChange(OUTGOING_CALL_ADDED, null, con);
			return true;
		} else
			return false;
	}

	public boolean removeIncomingCall(CallRelation con) {
		// Removal goes by key, so any relation whose caller has the same handle removes the stored
		// entry, and the event carries null as its new value.
		if (incomingCalls.containsKey(con.getCaller().getHandleIdentifier())) {
			incomingCalls.remove(con.getCaller().getHandleIdentifier());
			firePropertyChange(INCOMING_CALL_REMOVED, null, null);
			return true;
		} else
			return false;
	}

	public boolean removeOutgoingCall(CallRelation con) {
		if (outgoingCalls.containsKey(con.getCallee().getHandleIdentifier())) {
			outgoingCalls.remove(con.getCallee().getHandleIdentifier());
			firePropertyChange(OUTGOING_CALL_REMOVED, null, null);
			return true;
		} else
			return false;
	}

	public String getName() {
		if (isValid()) {
			return getJdtData().getElementName();
		} else {
			// An unresolved member yields the literal string "null", not a null reference.
			return "null";
		}
	}

	public String getNameWithSignature() {
		if (isValid()) {
			String result = getJdtData().getElementName();

			if (getJdtData() instanceof IMethod) {

				result += "(";

				String[] signature = ((IMethod) getJdtData()).getParameterTypes();

				// Worked example: for method foo with parameters int and String, the loop builds
				// "foo(int, String, ". The trailing ", " is then cut, giving "foo(int, String) :
				// ". With no parameters, "foo(" loses its "(" and becomes "foo : ".
				for (String parameterType : signature) {
					result += Signature.toString(parameterType) + ", ";
				}

				if (signature.length > 0) {
					result = result.substring(0, result.length() - 2) + ") : ";
				} else {
					result = result.substring(0, result.length() - 1) + " : ";
				}
				try {
					// A failure reading the return type appends "null" instead of letting the
					// exception escape, so the method always returns a string.
					result += Signature.toString(((IMethod) getJdtData()).getReturnType());
				} catch (Exception e) {
					result += "null";
					e.printStackTrace();
				}

			} else if (getJdtData() instanceof IField) {

				// Fields read as name and type, for example "count : int". Initializers and types
				// get only their element name.
				result += " : ";
				try {

					result += Signature.toString(((IField) getJdtData()).getTypeSignature());

				} catch (Exception e) {
					result += "null";
					e.printStackTrace();
				}
			}

			return result;

		} else {
			return "null";
		}
	}

	public String getNameWithFullDeclaration() {
		if (isValid()) {
			String result = "";

			try {
				// Flags.toString renders the modifiers, so a public method bar starts as "public
				// bar". A flag read error appends a marker instead of stopping.
				result += Flags.toString(getJdtData().getFlags()) + " " + getName();
			} catch (JavaModelException e) {
				e.printStackTrace();
				result += "[Error reading flags]";
			}

			if (getJdtData() instanceof IMethod) {

				result += "(";

				String[] signature = ((IMethod) getJdtData()).getParameterTypes();

				try {
					String[] parameters = ((IMethod) getJdtData()).getParameterNames();

					// Parameter names are read by the same index as the types, so both arrays are
					// walked together.
					for (int i = 0; i < signature.length; i++) {
						result += Signature.toString(signature[i]) + " " + parameters[i] + ", ";

					}

					// Uses the same trimming as getNameWithSignature, giving for example "public
					// bar(int x) : boolean". If getParameterNames throws, the open "(" stays and
					// the error marker follows it.
					if (signature.length > 0) {
						result = result.substring(0, result.length() - 2) + ") : ";
					} else {
						result = result.substring(0, result.length() - 1) + " : ";
					}

				} catch (JavaModelException e) {
					e.printStackTrace();
					result += "[error parsing pparameters]";

				}

				// return type

				try {
					result += Signature.toString(((IMethod) getJdtData()).getReturnType());
				} catch (Exception e) {
					result += "null";
					e.printStackTrace();
				}
			}

			else if (getJdtData() instanceof IField) {

				result += " : ";
				try {

					result += Signature.toString(((IField) getJdtData()).getTypeSignature());

				} catch (Exception e) {
					result += "null";
					e.printStackTrace();
				}
			}

			return result;

		} else {
			return "null";
		}

	}

	public String toString() {

		return getNameWithSignature();

	}

	/**
	 * Writes the object to the passed ObjectOutputStream.
	 * 
	 * @param out
	 *            The ObjectOutputStream to write this object to.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {

		// Preview (non-permanent) calls are detached so defaultWriteObject stores only permanent
		// edges. They are re-attached afterwards, also when writing fails, so this object's state
		// is the same after writing; a failure goes to the caller.
		LinkedList<CallRelation> previewedEdges = removePreviewEdges();

		try {
			out.defaultWriteObject();
		} finally {
			for (CallRelation con : previewedEdges) {
				con.attach();
			}
		}
	}

	private LinkedList<CallRelation> removePreviewEdges() {
		LinkedList<CallRelation> previews = new LinkedList<CallRelation>();
		for (CallRelation c : getIncomingCalls().values()) {
			// Preview relations are collected first and detached in a separate loop, which keeps
			// detach calls out of the iteration over both maps.
			if (!c.isPermanent())
				previews.add(c);
		}
		for (CallRelation c : getOutgoingCalls().values()) {

			if (!c.isPermanent())
				previews.add(c);
		}
		for (CallRelation c : previews) {
			c.detach();
		}
		return previews;

	}

	/**
	 * Reads an ObjectInputStream to set this object's state.
	 * 
	 * @param in
	 *            The ObjectInputStream from which to read data
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();

		// jdtData is transient, so it must be re-resolved from the restored handle; otherwise
		// every name method would return "null".
		refreshJdtData();

	}

	private void refreshJdtData() {

		// Only field, initializer, method and type elements are accepted. A null result or any
		// other element kind clears jdtData, which makes isValid false.
		IJavaElement element = JavaCore.create(handleIdentifier);
		if (element != null
				&& (element.getElementType() == IJavaElement.FIELD || element.getElementType() == IJavaElement.INITIALIZER
						|| element.getElementType() == IJavaElement.METHOD || element.getElementType() == IJavaElement.TYPE)) {
			jdtData = (IMember) element;
		} else{
			jdtData = null;
		}

	}

	public int compareTo(Member other) {
		// Orders members by their handle strings in natural String order.
		return getHandleIdentifier().compareTo(other.getHandleIdentifier());
	}

	public void setAlpha(int newAlpha) {
		if (alpha != newAlpha) {
			alpha = newAlpha;
			// Only outgoing calls receive the new alpha; incoming calls keep their own.
			firePropertyChange("IFadeable.alpha", null, new Integer(alpha));

			for (CallRelation c : getOutgoingCalls().values()) {
				c.setAlpha(alpha);
			}

		}

	}

	public int getAlpha() {
		return alpha;
	}

}
