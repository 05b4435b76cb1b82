package edu.telribex.hci.codegestalt.model;

import edu.telribex.hci.codegestalt.tools.StringComparator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.swt.widgets.Display;

/**
 * Holds types, tags, tag regions and notes. Every tag lives in tagChildrenMap and in exactly one
 * of shownTags (two or more types) or hiddenTags (fewer). pinnedTags is an extra set on top of
 * these.
 */
public class CgtDiagram 
		extends ModelNode {

	private List<Type> typeChildren = new ArrayList<Type>();
	private SortedMap<String, Type> typeChildrenMap = new TreeMap<String, Type>(new StringComparator());
	private SortedMap<String, Tag> shownTags = new TreeMap<String, Tag>(new StringComparator());
	private SortedMap<String, Tag> hiddenTags = new TreeMap<String, Tag>(new StringComparator());
	private SortedMap<String, Tag> pinnedTags = new TreeMap<String, Tag>(new StringComparator());
	private SortedMap<String, Tag> tagChildrenMap = new TreeMap<String, Tag>(new StringComparator());
	private List<Note> noteChildren = new LinkedList<Note>();
	/**
	 * Maximum weight over shown tags, plus how many shown tags have exactly that weight. With
	 * weights 5, 5 and 3 it is max 5, count 2. Hiding one 5 only lowers the count; hiding the
	 * second triggers a rescan to max 3, count 1.
	 */
	private double maxTagWeight = 0;
	private int maxTagWeightCount = 0;
	private SortedMap<String,TagRegion> tagRegionMap = new TreeMap<String, TagRegion>(new StringComparator());
	
	private static final long serialVersionUID = 1L;

	public static final String TYPE_ADDED_PROPERTY = "CgtDiagram.typeAdded";
	public static final String TYPE_REMOVED_PROPERTY = "CgtDiagram.typeRemoved";
	public static final String TAG_ADDED_PROPERTY = "CgtDiagram.tagAdded";
	public static final String TAG_REMOVED_PROPERTY = "CgtDiagram.tagRemoved";
	public static final String TAG_SHOWN_PROPERTY = "CgtDiagram.tagShown";
	public static final String TAG_HIDDEN_PROPERTY = "CgtDiagram.tagHidden";
	public static final String MAX_TAG_WEIGHT_PROPERTY = "CgtDiagram.maxTagWeight";
	public static final String TAG_PINNED_PROPERTY = "CgtDiagram.tagPinned";
	public static final String TAG_UNPINNED_PROPERTY = "CgtDiagram.tagUnpinned";
	public static final String TAG_REGION_ADDED_PROPERTY = "CgtDiagram.tagRegionAdded";
	public static final String TAG_REGION_REMOVED_PROPERTY = "CgtDiagram.tagRegionRemoved";
	public static final String NOTE_ADDED_PROPERTY = "CgtDiagram.noteAdded";
	public static final String NOTE_REMOVED_PROPERTY = "CgtDiagram.noteRemoved";
	
	public boolean addChild(Positionable child) {
		if (child != null) {
			if (child instanceof Type) {
				return addType((Type)child);
			}
			else if (child instanceof Tag) {
				return addTag((Tag)child);
			}
			else if (child instanceof TagRegion) {
				return addTagRegion((TagRegion)child);
			}
			else if (child instanceof Note) {
				return addNote((Note)child);
			}
		}
		return false;
	}
	
	private boolean addType(Type child) {
		// Types are keyed by handle identifier, so a second type with the same handle is rejected.
		if (!typeChildrenMap.containsKey(child.getHandleIdentifier())) {
			typeChildrenMap.put(child.getHandleIdentifier(), child);
			if (typeChildren.add(child)) {
				firePropertyChange(TYPE_ADDED_PROPERTY, null, child);
				return true;
			}
		}
		return false;
	}

	private boolean addTag(Tag child) {
		if (!tagChildrenMap.containsKey(child.getTerm())) {
			tagChildrenMap.put(child.getTerm(), child);
			Tag added;
			// A tag referenced by at least two types is shown and may raise the maximum. All
			// others start hidden.
			if (child.getTypeWeightMap().size() >= 2) {
				added = shownTags.put(child.getTerm(), child);
				// put returns the previous mapping, so this holds unless this same tag object was
				// already stored under the term.
				if (added != child) {
					if (child.getWeight() >= maxTagWeight)
						increaseMaxTagWeight(child.getWeight());
				}
			}
			else {
				added = hiddenTags.put(child.getTerm(), child);
			}
			if (added != child) {
				firePropertyChange(TAG_ADDED_PROPERTY, null, child);
				return true;
			}
		}
		return false;
	}
	
	private boolean addTagRegion(TagRegion child) {
		if (!tagRegionMap.containsKey(child.getTag().getTerm())) {
			tagRegionMap.put(child.getTag().getTerm(), child);
			firePropertyChange(TAG_REGION_ADDED_PROPERTY, null, child);
			return true;
		}
		return false;
	}
	
	private boolean addNote(Note child) {
		if (!noteChildren.contains(child)) {
			noteChildren.add(child);
			firePropertyChange(NOTE_ADDED_PROPERTY, null, child);
			return true;
		}
		return false;
	}

	/**
	 * Returns true for any non-null child, even if nothing was removed.
	 */
	public boolean removeChild(Positionable child) {
		if (child != null) {
			if (child instanceof Type) {
				removeType((Type)child);
			}
			else if (child instanceof Tag) {
				removeTag((Tag)child);
			}
			else if (child instanceof TagRegion) {
				removeTagRegion((TagRegion)child);
			}
			else if (child instanceof Note) {
				removeNote((Note)child);
			}
			return true;
		}
		return false;
	}
	
	private void removeType(Type child) {
		child.setTags(new TypeTagCloud());
		// The type's relations and its members' calls leave with it.
		for (InheritanceRelation relation : child.getInheritances())
			relation.detach();
		for (CallRelation call : child.getCalls())
			call.detach();
		typeChildren.remove(child);
		typeChildrenMap.remove(child.getHandleIdentifier());
		// Removal events go through Display.syncExec. They run on the SWT UI thread and block the
		// caller until listeners return, while add events fire on the calling thread.
		Display.getDefault().syncExec(new FirePropertyChangeRunnable(this, TYPE_REMOVED_PROPERTY, null, child));
	}

	private void removeTag(Tag child) {
		// The map to remove from is chosen by the tag's current reference count, not by where it
		// is actually stored.
		if (child.getTypeWeightMap().size() >= 2) {
			shownTags.remove(child.getTerm());
			if (child.getWeight() == maxTagWeight)
				decreaseMaxTagWeight(child.getWeight());
		}
		else {
			hiddenTags.remove(child.getTerm());
			pinnedTags.remove(child.getTerm());
		}
		if (tagRegionMap.containsKey(child.getTerm()))
			tagRegionMap.remove(child.getTerm());
		tagChildrenMap.remove(child.getTerm());
		Display.getDefault().syncExec(new FirePropertyChangeRunnable(this, TAG_REMOVED_PROPERTY, null, child));
	}
	
	private void removeTagRegion(TagRegion child) {
		if (tagRegionMap.containsKey(child.getTag().getTerm())) {
			tagRegionMap.remove(child.getTag().getTerm());
			Display.getDefault().syncExec(new FirePropertyChangeRunnable(this, TAG_REGION_REMOVED_PROPERTY, null, child));
		}
	}
	
	private void removeNote(Note child) {
		if (noteChildren.contains(child)) {
			noteChildren.remove(child);
			Display.getDefault().syncExec(new FirePropertyChangeRunnable(this, NOTE_REMOVED_PROPERTY, null, child));
		}
	}

	private void showTag(Tag tag) {
		if (tag != null && hiddenTags.containsKey(tag.getTerm())) {
			hiddenTags.remove(tag.getTerm());
			shownTags.put(tag.getTerm(), tag);
			if (tag.getWeight() >= maxTagWeight)
				increaseMaxTagWeight(tag.getWeight());
			firePropertyChange(TAG_SHOWN_PROPERTY, null, tag);
		}
	}

	private void hideTag(Tag tag) {
		if (tag != null && shownTags.containsKey(tag.getTerm())) {
			shownTags.remove(tag.getTerm());
			hiddenTags.put(tag.getTerm(), tag);
			if (tag.getWeight() == maxTagWeight)
				decreaseMaxTagWeight(tag.getWeight());
			firePropertyChange(TAG_HIDDEN_PROPERTY, null, tag);
		}
	}
	
	/**
	 * Only tags known to the diagram can be pinned. Events fire only on an actual pin or unpin.
	 */
	public void pinTag(Tag tag, boolean pinned) {
		if (tag != null && tagChildrenMap.containsKey(tag.getTerm())) {
			if (pinned && !pinnedTags.containsKey(tag.getTerm())) {
				Tag added = pinnedTags.put(tag.getTerm(), tag);
				if (added != tag)
					firePropertyChange(TAG_PINNED_PROPERTY, null, tag);
			}
			else if (pinned == false && pinnedTags.containsKey(tag.getTerm())) {
				pinnedTags.remove(tag.getTerm());
				firePropertyChange(TAG_UNPINNED_PROPERTY, null, tag);
			}
		}
	}

	/**
	 * @return List of all children.
	 */
	public List<Positionable> getChildren() {
		// Order is regions, then each type and each note preceded by its background, then pinned
		// tags.
		final ArrayList<Positionable> result = new ArrayList<Positionable>(tagRegionMap.size() + typeChildren.size()*2 + noteChildren.size()*2 + shownTags.size());
		
		for (TagRegion region : tagRegionMap.values())
			result.add(region);
		
		for (Type type : typeChildren) {
			result.add(type.getBackground());
			result.add(type);
		}

		for (Note note : noteChildren) {
			result.add(note.getBackground());
			result.add(note);
		}
		
		result.addAll(pinnedTags.values());
		
		return result;
	}

	/**
	 * @return List of all children in one layer that is topmost
	 */
	public List<Positionable> getOverlayChildren() {
		// Same order as getChildren, but without regions and with shown tags instead of pinned
		// ones.
		final ArrayList<Positionable> result = new ArrayList<Positionable>(typeChildren.size()*2 + noteChildren.size()*2 + shownTags.size());
		
		for (Type type : typeChildren) {
			result.add(type.getBackground());
			result.add(type);
		}
		for (Note note : noteChildren) {
			result.add(note.getBackground());
			result.add(note);
		}
		
		result.addAll(shownTags.values());
		
		return result;
	}
	
	/**
	 * Returns the live list. Changes made through it bypass typeChildrenMap and fire no events.
	 */
	public List<Type> getTypeChildren() {
		return typeChildren;
	}

	public SortedMap<String, Tag> getTagChildren() {
		return tagChildrenMap;
	}

	public List<Note> getNoteChildren() {
		return noteChildren;
	}

	public List<Tag> getShownTagChildren() {
		List<Tag> result = new ArrayList<Tag>(shownTags.size());
		result.addAll(shownTags.values());
		
		return result;
	}
	
	/**
	 * Tags and notes are not looked up here; contains returns false for them.
	 */
	public boolean contains(Object o) {
		if (o instanceof Type)
			return typeChildrenMap.containsKey(((Type)o).getHandleIdentifier());
		else if (o instanceof IType)
			return typeChildrenMap.containsKey(((IType)o).getHandleIdentifier());
		else if (o instanceof TagRegion)
			return tagRegionMap.containsKey(((TagRegion)o).getTag().getTerm());
		return false;
	}
	
	public boolean isPinned(Tag tag) {
		return (pinnedTags.containsKey(tag.getTerm()));
	}
	
	/**
	 * A higher weight resets the count to 1 and fires MAX_TAG_WEIGHT_PROPERTY. An equal weight
	 * only increments the count, and a lower one is ignored.
	 */
	private void increaseMaxTagWeight(double weight) {
		if (weight > maxTagWeight) {
			maxTagWeight = weight;
			maxTagWeightCount = 1;
			firePropertyChange(MAX_TAG_WEIGHT_PROPERTY, null, new Double(maxTagWeight));
		}
		else if (weight == maxTagWeight) {
			maxTagWeightCount++;
		}
	}
	
	/**
	 * The shown tags are rescanned only when the last tag at the maximum leaves. With no shown
	 * tags left, the maximum becomes 0.
	 */
	private void decreaseMaxTagWeight(double weight) {
		if (weight == maxTagWeight) {
			maxTagWeightCount--;
			if (maxTagWeightCount == 0) {
				maxTagWeight = 0;
				for (Tag tag : shownTags.values()) {
					if (tag.getWeight() > maxTagWeight) {
						maxTagWeight = tag.getWeight();
						maxTagWeightCount = 1;
					}
					else if (tag.getWeight() == maxTagWeight)
						maxTagWeightCount++;
				}		
				firePropertyChange(MAX_TAG_WEIGHT_PROPERTY, null, new Double(maxTagWeight));
			}
		}
	}
	
	public double getMaxTagWeight() {
		return maxTagWeight;
	}
	
	public TagRegion findTagRegionForTag(Tag tag) {
		return tagRegionMap.get(tag.getTerm());
	}
	
	/**
	 * Search for a type in the type collection using
	 * it's handle identifier that is unique.
	 * @param type
	 * @return The found type or null if the
	 * 		type is not in the collection.
	 */
	public Type findType(IType type) {
		Type result = null;
		
		if (type != null)
		
			result = typeChildrenMap.get(type.getHandleIdentifier());
		
		return result;
	}
	
	/**
	 * Find all types in the CgtDiagram which have a 
	 * certain handle identifier.
	 * @param handle
	 * @return SortedMap with all results.
	 */
	private SortedMap<String,Type> findTypesForHandle(String handle) {
		// Takes the range from handle up to handle with its last char incremented. For "abc" that
		// is subMap("abc", "abd"), covering keys that start with "abc". An empty handle throws in
		// charAt. Of that range, a copy keeps the handle itself and the keys where a JDT delimiter
		// follows it; a name's character or a '.' there starts another package or type.
		SortedMap<String,Type> result = new TreeMap<String,Type>();
		if (handle != null) {
			// Get them in Range from handle.xy to (handle.+1).xy
			// So increase the last character of the handle:
			char lastChar = handle.charAt(handle.length()-1);
			lastChar = (char)(lastChar+1);		
			result = new TreeMap<String,Type>(typeChildrenMap.subMap(	handle, 
												handle.substring(0, handle.length()-1) + lastChar ));
			Iterator<String> keys = result.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				if (key.length() > handle.length()
						&& (Character.isJavaIdentifierPart(key.charAt(handle.length())) || key.charAt(handle.length()) == '.'))
					keys.remove();
			}
		}
		return result;
	}
	
	/**
	 * Removes all types in CgtDiagram with a given handle identifier.
	 * All children of a handle identifier are deleted too.
	 * @param handle
	 */
	private void removeTypesForHandle(String handle) {
		if (handle != null) {
			// Put results in list to be able to iterate through them,
			// while deleting them from the original list at the same time.
			SortedMap<String,Type> typesToBeDeleted = findTypesForHandle(handle);
			List<Type> deletionCandidates = new LinkedList<Type>(typesToBeDeleted.values());
			for (Type deletionCandidate : deletionCandidates) {
				this.removeChild(deletionCandidate);
			}
		}
	}
	
	/**
	 * Removes all types that are in the given package.
	 * @param packageFragment
	 */
	public void removeJdtPackage(IPackageFragment packageFragment) {
		if (packageFragment != null)
			removeTypesForHandle(packageFragment.getHandleIdentifier());
	}

	/**
	 * Removes all types that are in the given compilation unit.
	 * 
	 * @param unit
	 */
	public void removeJdtCompilationUnit(ICompilationUnit unit) {
		if (unit != null)
			removeTypesForHandle(unit.getHandleIdentifier());
	}
	
	/**
	 * Removes the given type and all types nested in it.
	 * 
	 * @param type
	 */
	public void removeJdtType(IType type) {
		if (type != null)
			removeTypesForHandle(type.getHandleIdentifier());
	}
	
	/**
	 * Updates the weights and positions of all associated tags.
	 * @param type
	 * @param oldTags
	 */
	public void updateTagsForType(Type type, TypeTagCloud oldTags) {
		// Pass one removes the type from the tags of its old cloud, and pass two adds it to the
		// tags of its current cloud. Deleting and hiding are deferred and rechecked so that a term
		// present in both clouds survives.
		LinkedList<Tag> deletionCandidates = new LinkedList<Tag>();
		LinkedList<Tag> hideCandidates = new LinkedList<Tag>();
		
		for (String term : oldTags.getTagsSortedByTerms().keySet()) {
			if (tagChildrenMap.containsKey(term)) {
				Tag tag = tagChildrenMap.get(term);
				int oldReferenceCount = tag.getTypeWeightMap().size();
				tag.removeType(type);
				
				double oldWeight = tag.getWeight();
				tag.calculateWeightAndPosition();				
				// A tag left with two or more references stays shown. A tag dropping from 2 to 1
				// because the type lost the term is hidden later by hideTag, which only sees the
				// new weight, so its old weight is taken off the maximum here.
				if ((oldReferenceCount > 2 || oldReferenceCount == 2 && !type.getTags().getTagsSortedByTerms().containsKey(term))
						&& (oldWeight == maxTagWeight)
						&& !(oldWeight == tag.getWeight()))	
					decreaseMaxTagWeight(oldWeight);
				if ((tag.getTypeWeightMap().size() >= 2)
						&& tag.getWeight() > maxTagWeight)
					increaseMaxTagWeight(tag.getWeight());
								
				if (tag.getTypeWeightMap().size() == 0)
					deletionCandidates.add(tag);
				if (tag.getTypeWeightMap().size() <= 1)
					hideCandidates.add(tag);
			}
		}
		
		for (String term : type.getTags().getTagsSortedByTerms().keySet()) {
			int oldReferenceCount;
			Tag tag;
			// A new tag has one type, so addChild files it under hiddenTags.
			if (!tagChildrenMap.containsKey(term)) {
				oldReferenceCount = 0;
				tag = new Tag();
				tag.setTerm(term);
				tag.addType(type);
				addChild(tag);
			}
			else {
				tag = tagChildrenMap.get(term);
				oldReferenceCount = tag.getTypeWeightMap().size();
				tag.addType(type);
			}

			double oldWeight = tag.getWeight();
			tag.calculateWeightAndPosition();
			// Two or more old references means the tag was already shown. Only tags with more than
			// two references may raise the maximum here, because a tag at exactly two goes through
			// showTag, which raises it itself.
			if ((oldReferenceCount >= 2)
					&& (oldWeight == maxTagWeight)
					&& !(oldWeight == tag.getWeight()))	
				decreaseMaxTagWeight(oldWeight);
			if ((tag.getTypeWeightMap().size() > 2)
					&& tag.getWeight() > maxTagWeight)
				increaseMaxTagWeight(tag.getWeight());
			if (tag.getTypeWeightMap().size() == 2)
				showTag(tag);
		}
		
		for (Tag tag : deletionCandidates) {
			if (tag.getTypeWeightMap().size() == 0)
				this.removeChild(tag);
		}
		
		for (Tag tag : hideCandidates) {
			if (tag.getTypeWeightMap().size() <= 1)
				this.hideTag(tag);
		}
	}
	
	/**
	 * After default deserialization, weights and the maximum are recomputed by rerunning
	 * updateTagsForType with each type's tags as both old and new. Read exceptions go to the
	 * caller, and the loop does not run.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		
		for (Type type : typeChildren) {
			updateTagsForType(type, type.getTags());
		}
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
}
