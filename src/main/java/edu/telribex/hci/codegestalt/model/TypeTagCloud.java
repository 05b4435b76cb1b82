package edu.telribex.hci.codegestalt.model;

import edu.telribex.hci.codegestalt.tools.StringComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.compiler.IScanner;
import org.eclipse.jdt.core.compiler.ITerminalSymbols;
import org.eclipse.jdt.core.compiler.InvalidInputException;

/**
 * The terms of one type with their weights. The weight of a term is how often it occurs in the
 * identifiers of the type's source.
 */
public class TypeTagCloud extends ModelNode {

	private static final long serialVersionUID = 1L;

	public static final String TAGS_PROPERTY = "TypeTagCloud.tags"; //$NON-NLS-1$

	/**
	 * Only this many of the most frequent terms are kept, so the cloud fits the room that
	 * Type.predictSize leaves below the members.
	 */
	public static final int MAXIMUM_TERMS = 6;

	/**
	 * Terms shorter than this are dropped.
	 */
	public static final int MINIMUM_TERM_LENGTH = 3;

	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("abstract", "assert", //$NON-NLS-1$ //$NON-NLS-2$
			"boolean", "break", "byte", "case", "catch", "char", "class", "const", "continue", "default", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			"do", "double", "else", "enum", "extends", "final", "finally", "float", "for", "goto", "if", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
			"implements", "import", "instanceof", "int", "interface", "long", "native", "new", "package", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"private", "protected", "public", "return", "short", "static", "strictfp", "super", "switch", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"synchronized", "this", "throw", "throws", "transient", "try", "void", "volatile", "while", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"true", "false", "null")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private SortedMap<String, Double> tags = new TreeMap<String, Double>(new StringComparator());

	/**
	 * Returns the live map of terms to weights.
	 */
	public SortedMap<String, Double> getTagsSortedByTerms() {
		return tags;
	}

	/**
	 * Replaces the terms by a copy of the given map.
	 */
	public void setTags(SortedMap<String, Double> tags) {
		SortedMap<String, Double> copy = new TreeMap<String, Double>(new StringComparator());
		copy.putAll(tags);
		this.tags = copy;
		firePropertyChange(TAGS_PROPERTY, null, this.tags);
	}

	/**
	 * The largest weight of any term, 0 for an empty cloud.
	 */
	public double getMaximumWeight() {
		double maximum = 0d;
		for (Double weight : tags.values())
			maximum = Math.max(maximum, weight);
		return maximum;
	}

	/**
	 * Builds the cloud of a type from its source: identifiers are split at camel case and
	 * underscores, lower-cased, and keywords and short words are dropped. The most frequent terms
	 * are kept, ties in alphabetical order.
	 */
	public static TypeTagCloud createFromSource(String source) {
		final Map<String, Double> counts = new TreeMap<String, Double>();
		if (source != null) {
			IScanner scanner = ToolFactory.createScanner(false, false, false, false);
			scanner.setSource(source.toCharArray());
			try {
				for (int token = scanner.getNextToken(); token != ITerminalSymbols.TokenNameEOF; token = scanner.getNextToken()) {
					if (token == ITerminalSymbols.TokenNameIdentifier)
						for (String term : splitIdentifier(new String(scanner.getCurrentTokenSource())))
							if (term.length() >= MINIMUM_TERM_LENGTH && !KEYWORDS.contains(term))
								counts.put(term, counts.containsKey(term) ? counts.get(term) + 1d : 1d);
				}
			} catch (InvalidInputException e) {
				// the terms read up to the broken token are kept
			}
		}
		List<String> terms = new ArrayList<String>(counts.keySet());
		Collections.sort(terms, new Comparator<String>() {
			public int compare(String first, String second) {
				int byWeight = Double.compare(counts.get(second), counts.get(first));
				return byWeight != 0 ? byWeight : first.compareTo(second);
			}
		});
		SortedMap<String, Double> kept = new TreeMap<String, Double>(new StringComparator());
		for (String term : terms.subList(0, Math.min(MAXIMUM_TERMS, terms.size())))
			kept.put(term, counts.get(term));
		TypeTagCloud result = new TypeTagCloud();
		result.setTags(kept);
		return result;
	}

	/**
	 * Splits "parseHTTPResponse_code" into "parse", "http", "response" and "code".
	 */
	private static List<String> splitIdentifier(String identifier) {
		List<String> result = new ArrayList<String>();
		for (String part : identifier.split("[_$0-9]+")) //$NON-NLS-1$
			for (String word : part.split("(?<=[a-z])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])")) //$NON-NLS-1$
				if (word.length() > 0)
					result.add(word.toLowerCase());
		return result;
	}
}
