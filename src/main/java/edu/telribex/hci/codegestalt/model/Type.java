package edu.telribex.hci.codegestalt.model;

import edu.telribex.hci.codegestalt.Activator;
import edu.telribex.hci.codegestalt.tools.StringComparator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.draw2d.TextUtilities;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.swt.widgets.Display;

/**
 * Model of one Java type, linked to JDT by its handle identifier. Members are held in order in a
 * list and by handle in a map; every add and remove updates both.
 */
public class Type extends Positionable implements IFadeable {
	private static final long serialVersionUID = 1L;

	public static final String CHILD_ADDED_PROPERTY = "Type.childAdded"; //$NON-NLS-1$
	public static final String CHILD_REMOVED_PROPERTY = "Type.childRemoved"; //$NON-NLS-1$

	public static final String INCOMING_INHERITANCE_ADDED = "Type.incomingInheritanceAdded"; //$NON-NLS-1$
	public static final String OUTGOING_INHERITANCE_ADDED = "Type.outgoingInheritanceAdded"; //$NON-NLS-1$
	public static final String INCOMING_INHERITANCE_REMOVED = "Type.incomingInheritanceRemoved"; //$NON-NLS-1$
	public static final String OUTGOING_INHERITANCE_REMOVED = "Type.outgoingInheritanceRemoved"; //$NON-NLS-1$

	public static final String TAG_CLOUD_CHANGED = "Type.tagCloudChanged"; //$NON-NLS-1$

	// fade ratio is set to 255 by default
	private int alpha = 255;

	// JDT type handle
	private String handleIdentifier = "[not set]"; //$NON-NLS-1$

	// transient JDT data
	private transient IType jdtData = null;

	// Subordinate model nodes
	private TypeHeader header = new TypeHeader("null", "null"); // dummy value to prevent null pointer exceptions //$NON-NLS-1$ //$NON-NLS-2$

	private SortedMap<String, Member> membersMap = new TreeMap<String, Member>(new StringComparator());
	private List<Member> members = new ArrayList<Member>(10);

	private TypeTagCloud tags = new TypeTagCloud();

	private SortedMap<String, InheritanceRelation> incomingInheritances = new TreeMap<String, InheritanceRelation>(new StringComparator());
	private SortedMap<String, InheritanceRelation> outgoingInheritances = new TreeMap<String, InheritanceRelation>(new StringComparator());

	private TypeBg background = new TypeBg();

	/**
	 * Returns the jdtData.
	 */
	public IType getJdtData() {
		return jdtData;
	}

	/**
	 * Indicates whether this type refers to an existing IType in the workspace, false otherwise.
	 * @return
	 */
	public boolean isValid() {
		return getJdtData() != null;
	}


	/**
	 * Sets the fade ratio.
	 * @param value a value from 0 to 255 with 0 => fully faded and 255 => normal display
	 */
	@Override
	public void setAlpha(int value) {
		if (alpha != value) {
			alpha = value;
			firePropertyChange("IFadeable.alpha", null, new Integer(value)); //$NON-NLS-1$
			// Fading a type also fades its outgoing inheritance relations to the same value, but
			// only on change.
			for (InheritanceRelation relation : getOutgoingInheritances().values()) {
				relation.setAlpha(value);
			}
		}
	}

	/**
	 * Returns the fade ratio.
	 * @return a value from 0 to 255
	 */
	@Override
	public int getAlpha() {
		return alpha;
	}

	/**
	 * Returns this type's JDT handle.
	 * @return
	 */
	public String getHandleIdentifier() {
		return handleIdentifier;
	}

	/**
	 * Sets this type's JDT handle. This causes jdtData to be refreshed.
	 * @param handle
	 */
	public void setHandleIdentifier(String handle) {
		handleIdentifier = handle;
		// If the handle does not resolve to a type, jdtData becomes null, isValid turns false and
		// the header keeps its old names.
		refreshJdtData();
	}

	public String getShortName() {
		if (this.isValid()) {
			try {
				// Anonymous types are shown by superclass. On JavaModelException the element name
				// is used.
				if (this.getJdtData().isAnonymous()) {
					return new StringBuilder("[anonymous ").append(this.getJdtData().getSuperclassName()).append("]").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			} catch (JavaModelException e) {
				e.printStackTrace();
			}
			return this.getJdtData().getElementName();
		}
		return "null"; //$NON-NLS-1$
	}

	/**
	 * Returns this type's package name.
	 * @return this type's package name.
	 */
	public String getPackageName() {
		if (this.isValid()) {
			return this.getJdtData().getPackageFragment().getElementName();
		}
		return "null"; //$NON-NLS-1$
	}

	// ** TagCloud management **

	public TypeTagCloud getTags() {
		return tags;
	}

	public void setTags(TypeTagCloud tagCloud) {
		TypeTagCloud oldCloud = new TypeTagCloud();
		// The old cloud is a separate snapshot for listeners. The current cloud object is kept and
		// refilled, so references from getTags stay valid.
		oldCloud.setTags(tags.getTagsSortedByTerms());
		tags.setTags(tagCloud.getTagsSortedByTerms());

		firePropertyChange(TAG_CLOUD_CHANGED, oldCloud, tags);
	}
	
	// ** Header management **

	public TypeHeader getHeader() {
		return header;
	}

	public void setHeader(TypeHeader header) {
		this.header = header;
	}

	// ** background management **

	public TypeBg getBackground() {
		return background;
	}

	public void setBackground(TypeBg background) {
		this.background = background;
	}

	// ** Inheritance management **

	public SortedMap<String, InheritanceRelation> getIncomingInheritances() {
		return incomingInheritances;
	}

	public SortedMap<String, InheritanceRelation> getOutgoingInheritances() {
		return outgoingInheritances;
	}

	public boolean addIncomingInheritance(final InheritanceRelation inheritance) {
		// Incoming relations are keyed by the child's handle, outgoing ones by the super's, so
		// there is at most one relation per other type. Remove events carry null, unlike add
		// events.
		if (!incomingInheritances.containsKey(inheritance.getChild().getHandleIdentifier())) {
			incomingInheritances.put(inheritance.getChild().getHandleIdentifier(), inheritance);
			firePropertyChange(INCOMING_INHERITANCE_ADDED, null, inheritance);
			return true;
		} else {
			return false;
		}
	}

	public boolean addOutgoingInheritance(final InheritanceRelation inheritance) {
		if (!outgoingInheritances.containsKey(inheritance.getSuper().getHandleIdentifier())) {
			outgoingInheritances.put(inheritance.getSuper().getHandleIdentifier(), inheritance);
			firePropertyChange(OUTGOING_INHERITANCE_ADDED, null, inheritance);
			return true;
		} else {
			return false;
		}
	}

	public boolean removeIncomingInheritance(final InheritanceRelation inheritance) {
		if (incomingInheritances.containsKey(inheritance.getChild().getHandleIdentifier())) {
			incomingInheritances.remove(inheritance.getChild().getHandleIdentifier());
			firePropertyChange(INCOMING_INHERITANCE_REMOVED, null, null);
			return true;
		} else {
			return false;
		}
	}

	public boolean removeOutgoingInheritance(final InheritanceRelation inheritance) {
		if (outgoingInheritances.containsKey(inheritance.getSuper().getHandleIdentifier())) {
			outgoingInheritances.remove(inheritance.getSuper().getHandleIdentifier());
			firePropertyChange(OUTGOING_INHERITANCE_REMOVED, null, null);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns a copy of this type's incoming and outgoing inheritance relations.
	 */
	public List<InheritanceRelation> getInheritances() {
		List<InheritanceRelation> result = new ArrayList<InheritanceRelation>(incomingInheritances.values());
		result.addAll(outgoingInheritances.values());
		return result;
	}

	/**
	 * Returns a copy of the incoming and outgoing calls of this type's members. A call between two
	 * of its members is listed twice.
	 */
	public List<CallRelation> getCalls() {
		List<CallRelation> result = new ArrayList<CallRelation>();
		for (Member member : members) {
			result.addAll(member.getIncomingCalls().values());
			result.addAll(member.getOutgoingCalls().values());
		}
		return result;
	}

	// ** Other **

	/** Returns whether this type contains <code>child</code>, i.e. whether it is this type's header or tag cloud,
	 * or a JDT member or member with a handle known to this type.
	 * 
	 * @param child
	 * @return
	 */
	public boolean contains(Object child) {
		if (child instanceof TypeHeader) {
			return child.equals(getHeader());
		} else if (child instanceof TypeTagCloud) {
			return child.equals(getTags());
		} else if (child instanceof IMember) {
			return (membersMap.containsKey(((IMember) child).getHandleIdentifier()));
		} else if (child instanceof Member) {
			return (membersMap.containsKey(((Member) child).getHandleIdentifier()));
		} else {
			return false;
		}
	}

	public Member findMember(IMember child) {
		Member result = null;

		if (child != null) {
			result = membersMap.get(child.getHandleIdentifier());
		}

		return result;
	}

	/**
	 * Adds a child to this type at the position of sibling, or at the end if sibling is null.
	 * 
	 * @param child
	 * @param sibling
	 * @return
	 */
	public boolean addMember(Member child, Member sibling) {
		// Inserts before sibling. Example: with [a,b,c] and sibling b, the result is
		// [a,child,b,c].
		if (child == null || membersMap.containsKey(child.getHandleIdentifier())) { return false; }

		int index = members.size();

		if (sibling != null && membersMap.containsKey(sibling.getHandleIdentifier())) {
			index = members.indexOf(sibling);
		}

		// A given but unknown sibling is rejected rather than appended.
		if (index == members.size() && sibling != null) { return false; }

		return addMember(child, index);
	}

	public boolean addMember(Member child, int index) {
		if (child == null || membersMap.containsKey(child.getHandleIdentifier())) { return false; }

		// Clamped, e.g. -3 becomes 0, and 99 with 4 members becomes 4.
		index = Math.min(Math.max(0, index), members.size());

		try {
			members.add(index, child);
			membersMap.put(child.getHandleIdentifier(), child);

			firePropertyChange(CHILD_ADDED_PROPERTY, null, child);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean removeMember(Member child) {
		if (child == null || !membersMap.containsKey(child.getHandleIdentifier())) { return false; }

		if (members.remove(child)) {
			membersMap.remove(child.getHandleIdentifier());

			// force firing in UI thread
			Display.getDefault().syncExec(new FirePropertyChangeRunnable(this, CHILD_REMOVED_PROPERTY, null, child));

			return true;
		} else {
			return false;
		}
	}

	public boolean moveMember(Member child, int index) {
		// Bounds are checked before removal. An index equal to the old size is then clamped to the
		// new end, e.g. 3 with 3 members becomes 2. The remove event fires, then the add event.
		if (child == null || !membersMap.containsKey(child.getHandleIdentifier()) || index < 0 || index > members.size()) { return false; }

		if (removeMember(child)) {
			return addMember(child, index);
		} else {
			return false;
		}
	}

	/**
	 * Returns the Member instances that represent this type's members.
	 * @return
	 */
	public List<Member> getMembers() {
		// Returns the live list; changing it bypasses the map and events.
		return members;
	}

	/**
	 * Returns this type's first member or null, if no member is present.
	 * @return
	 */
	public Member getFirstMember() {
		if (members.isEmpty()) {
			return null;
		}
		return members.get(0);
	}

	/**
	 * Returns all the subordinate model nodes this type contains.
	 */
	public List<ModelNode> getChildren() {
		// Order is header, members, tag cloud; the +2 makes room for header and cloud.
		ArrayList<ModelNode> result = new ArrayList<ModelNode>(members.size() + 2);
		result.add(getHeader());
		for (Member child : members) {
			result.add(child);
		}
		result.add(getTags());

		return result;
	}

	/**
	 * Returns the identifier string of this type.
	 * @return the identifier of this type.
	 */
	@Override
	public String toString() {
		if (isValid()) {
			return jdtData.getFullyQualifiedName();
		} else {
			return "null"; //$NON-NLS-1$
		}
	}

	// serialization methods
	private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		inputStream.defaultReadObject();

		// jdtData is transient and must be resolved again. Read errors go to the caller before it.
		refreshJdtData();
	}

	private void writeObject(ObjectOutputStream outputStream) throws IOException {
		// Preview relations are detached so only permanent ones are written. They are reattached
		// even if writing fails, and the failure goes to the caller.
		LinkedList<InheritanceRelation> previews = removePreviewEdges();

		try {
			outputStream.defaultWriteObject();
		} finally {
			// Readd preview edges
			for (InheritanceRelation relation : previews) {
				relation.attach();
			}
		}
	}

	private LinkedList<InheritanceRelation> removePreviewEdges() {
		LinkedList<InheritanceRelation> previews = new LinkedList<InheritanceRelation>();

		for (InheritanceRelation relation : incomingInheritances.values()) {
			if (!relation.isPermanent()) {
				previews.add(relation);
			}
		}

		for (InheritanceRelation relation : outgoingInheritances.values()) {
			if (!relation.isPermanent()) {
				previews.add(relation);
			}
		}

		// remove preview edges from their source and target model nodes
		for (InheritanceRelation preview : previews) {
			preview.detach();
		}

		return previews;
	}

	/**
	 * Refreshes the JDT data of this type from JavaCore using its handle.
	 * This method should be called after modifying the handle.
	 */
	private void refreshJdtData() {
		IJavaElement element = JavaCore.create(handleIdentifier);
		// Only type elements are accepted, and the header is updated only then.
		if (element != null && element.getElementType() == IJavaElement.TYPE) {
			jdtData = (IType) element;

			getHeader().setTypeName(getShortName());
			getHeader().setPackageName(getPackageName());
		} else {
			jdtData = null;
		}
	}

	/**
	 * Predicts the on screen size of this type using TextUtilities to calculate text sizes.
	 * @return
	 */
	public Dimension predictSize() {
		// Height is 114 plus 21 per member, e.g. 3 members give 177. Width is the widest name,
		// package or signature plus icon width plus 48.
		int width = 0;
		// base height of header and tag cloud
		int height = 114;

		width = TextUtilities.INSTANCE.getStringExtents(getShortName(), Display.getDefault().getSystemFont()).width;
		width = Math.max(width, TextUtilities.INSTANCE.getStringExtents(getPackageName(), Display.getDefault().getSystemFont()).width);

		for (Member child : members) {
			width = Math.max(width, TextUtilities.INSTANCE.getStringExtents(child.getNameWithSignature(), Display.getDefault().getSystemFont()).width);
			// height of one member row
			height += 21;
		}

		// icon and margins
		width += Activator.diagramIconSize.width + 12 + 36;

		return new Dimension(width, height);
	}
}
