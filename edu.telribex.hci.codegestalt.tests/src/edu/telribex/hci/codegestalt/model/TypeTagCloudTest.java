package edu.telribex.hci.codegestalt.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The terms a type's cloud takes from its source.
 */
public class TypeTagCloudTest {

	@Test
	void termsAreCountedFromIdentifiersOnly() {
		String source = "package shop;\n"
				+ "import java.util.List;\n"
				+ "/** Cart cart cart */\n"
				+ "public class ShoppingCart {\n"
				+ "\tprivate List<CartItem> cart_items; // cart\n"
				+ "\tprivate String note = \"cart cart\";\n"
				+ "\tprivate int id;\n"
				+ "\tpublic void addCartItem(CartItem newItem) { cart_items.add(newItem); }\n"
				+ "\tpublic int getId() { return id; }\n"
				+ "}\n";
		// ties at the cut (weight 1: get, java, note, shop, shopping, string, util) go alphabetically
		assertEquals(Map.of("cart", 6d, "item", 5d, "add", 2d, "items", 2d, "list", 2d, "get", 1d),
				TypeTagCloud.createFromSource(source).getTagsSortedByTerms());
	}
}
