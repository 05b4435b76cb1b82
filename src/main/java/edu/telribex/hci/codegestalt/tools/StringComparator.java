package edu.telribex.hci.codegestalt.tools;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders strings lexicographically. Serializable, because the model's TreeMaps are written with
 * their comparator.
 */
public class StringComparator implements Comparator<String>, Serializable {

	private static final long serialVersionUID = 1L;

	public int compare(String first, String second) {
		return first.compareTo(second);
	}
}
