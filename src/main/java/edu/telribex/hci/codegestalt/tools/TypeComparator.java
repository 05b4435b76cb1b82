package edu.telribex.hci.codegestalt.tools;

import edu.telribex.hci.codegestalt.model.Type;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders and identifies Types by their handle identifier, so two Types for the same JDT type are
 * the same key.
 */
public class TypeComparator implements Comparator<Type>, Serializable {

	private static final long serialVersionUID = 1L;

	public int compare(Type first, Type second) {
		return first.getHandleIdentifier().compareTo(second.getHandleIdentifier());
	}
}
