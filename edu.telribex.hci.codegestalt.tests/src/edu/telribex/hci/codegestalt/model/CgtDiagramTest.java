/*
 * Builds Type objects from JDT handles in a throwaway project and adds them straight to a
 * CgtDiagram with no editor open. Tag clouds are given as term and weight pairs, so each tag's
 * weight and centre and the diagram's maximum weight can be worked out by hand. Serialization goes
 * through plain object streams, so the copy is checked object by object.
 */
package edu.telribex.hci.codegestalt.model;

import static org.junit.jupiter.api.Assertions.*;

import edu.telribex.hci.codegestalt.JavaProjectFixture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The diagram's tags (shown, hidden, maximum weight, pinning), a tag's weight and position, a
 * diagram written and read back, and its types removed with their package or type.
 */
public class CgtDiagramTest {

	private JavaProjectFixture fixture;
	/**
	 * A fresh diagram for each test method under JUnit's default per-method lifecycle.
	 */
	private final CgtDiagram diagram = new CgtDiagram();

	@BeforeEach
	void setUp() throws Exception {
		fixture = new JavaProjectFixture("CgtDiagramTest");
	}

	@AfterEach
	void tearDown() throws Exception {
		fixture.dispose();
	}

	/**
	 * Adds a type for p.name as the editor does: addChild, then setTags, whose event hands the old
	 * cloud to updateTagsForType (as TypeEditPart does).
	 */
	private Type add(String name, String body, Rectangle bounds, Object... terms) throws Exception {
		Type type = new Type();
		type.setHandleIdentifier(fixture.addSource("p", name, "package p; public class " + name + body).getType(name).getHandleIdentifier());
		type.setBounds(bounds);
		type.addPropertyChangeListener(e -> {
			if ("Type.tagCloudChanged".equals(e.getPropertyName()))
				diagram.updateTagsForType(type, (TypeTagCloud) e.getOldValue());
		});
		assertTrue(diagram.addChild(type));
		// terms alternate a String term and an Integer weight; an odd count fails with
		// ArrayIndexOutOfBoundsException on the missing weight.
		TreeMap<String, Double> map = new TreeMap<String, Double>();
		for (int i = 0; i < terms.length; i += 2)
			map.put((String) terms[i], ((Integer) terms[i + 1]).doubleValue());
		TypeTagCloud cloud = new TypeTagCloud();
		cloud.setTags(map);
		type.setTags(cloud);
		return type;
	}

	private static List<String> shown(CgtDiagram diagram) {
		return diagram.getShownTagChildren().stream().map(Tag::getTerm).toList();
	}

	/**
	 * Looks up a no-argument method by name and appends its Member to the type, since addMember
	 * with null adds at the end.
	 */
	private static Member member(Type type, String method) {
		Member member = new Member();
		member.setHandleIdentifier(type.getJdtData().getMethod(method, new String[0]).getHandleIdentifier());
		assertTrue(type.addMember(member, null));
		return member;
	}

	@Test
	void sharedTermsAreShownPinnedAndWeighed() throws Exception {
		Type a = add("A", " {}", new Rectangle(0, 0, 100, 40), "shared", 2, "alpha", 5);
		assertEquals(Set.of("alpha", "shared"), diagram.getTagChildren().keySet());
		assertEquals(List.of(), shown(diagram));
		// A term used by one type becomes a tag but is not shown, and the maximum counts only
		// shown tags, so it stays 0 although alpha weighs 5.
		assertEquals(0d, diagram.getMaxTagWeight());
		Type twin = new Type();
		twin.setHandleIdentifier(a.getHandleIdentifier());
		// A second Type with the same handle is refused.
		assertFalse(diagram.addChild(twin));

		// weight = average, location = centres (50,20) and (250,120) weighted 2 and 4
		Type b = add("B", " {}", new Rectangle(200, 100, 100, 40), "shared", 4);
		Tag shared = diagram.getTagChildren().get("shared");
		assertEquals(List.of("shared"), shown(diagram));
		assertEquals(3d, shared.getWeight());
		assertEquals(3d, diagram.getMaxTagWeight());
		// x = (50*2 + 250*4) / 6 = 1100 / 6 ≈ 183.3 and y = (20*2 + 120*4) / 6 = 520 / 6 ≈ 86.7,
		// rounded to (183, 87).
		assertEquals(new Point(183, 87), shared.getPreferredLocation());
		b.setLocation(new Point(500, 100));
		shared.calculateWeightAndPosition();
		// B's centre is now (550,120), so x = (50*2 + 550*4) / 6 = 2300 / 6 ≈ 383.3 while y stays
		// 87; calculateWeightAndPosition is called here to recompute it.
		assertEquals(new Point(383, 87), shared.getPreferredLocation());

		Type c = add("C", " {}", new Rectangle(0, 200, 100, 40), "alpha", 3);
		assertEquals(List.of("alpha", "shared"), shown(diagram));
		// alpha now spans two types with weight (5 + 3) / 2 = 4, so it is shown and becomes the
		// new maximum.
		assertEquals(4d, diagram.getMaxTagWeight());

		Tag unknown = new Tag();
		unknown.setTerm("unknown");
		// A tag that is not in the diagram cannot be pinned. A known tag can, and pinning adds it
		// to the diagram's children while unpinning takes it out again.
		diagram.pinTag(unknown, true);
		assertFalse(diagram.isPinned(unknown));
		diagram.pinTag(shared, true);
		assertTrue(diagram.isPinned(shared));
		assertTrue(diagram.getChildren().contains(shared));
		diagram.pinTag(shared, false);
		assertFalse(diagram.getChildren().contains(shared));

		// alpha drops to one type at weight 5: hidden, and the maximum falls to shared's 3
		diagram.removeChild(c);
		assertEquals(List.of("shared"), shown(diagram));
		assertEquals(3d, diagram.getMaxTagWeight());
		diagram.removeChild(b);
		assertEquals(List.of(), shown(diagram));
		assertEquals(0d, diagram.getMaxTagWeight());
		diagram.removeChild(a);
		// Once no type uses a term, its tag is dropped altogether.
		assertTrue(diagram.getTagChildren().isEmpty());
	}

	@Test
	void writtenDiagramReadsBackWithoutPreviews() throws Exception {
		Type base = add("Base", " { public void run() {} }", new Rectangle(), "shared", 2, "solo", 1);
		Type shop = add("Shop", " extends Base { public void buy() { run(); } public void sell() { run(); } }", new Rectangle(), "shared", 4);
		Type store = add("Store", " extends Base {}", new Rectangle());
		Member run = member(base, "run"), buy = member(shop, "buy"), sell = member(shop, "sell");
		// One call and one inheritance are made permanent, while the other of each is left
		// non-permanent, so the copy shows which kind is written.
		CallRelation call = new CallRelation(buy, run);
		assertTrue(call.attach());
		call.setPermanent(true);
		assertTrue(new CallRelation(sell, run).attach());
		InheritanceRelation inheritance = new InheritanceRelation(shop, base);
		assertTrue(inheritance.attach());
		inheritance.setPermanent(true);
		assertTrue(new InheritanceRelation(store, base).attach());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(diagram);
		out.close();
		// Writing must leave the non-permanent relations on the live diagram.
		assertEquals(2, run.getIncomingCalls().size());
		assertEquals(2, base.getIncomingInheritances().size());
		CgtDiagram copy = (CgtDiagram) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		// The copy keeps the type order and the members, and only the permanent call and
		// inheritance, with their ends resolved to the copy's own objects.
		assertEquals(List.of(base.getHandleIdentifier(), shop.getHandleIdentifier(), store.getHandleIdentifier()),
				copy.getTypeChildren().stream().map(Type::getHandleIdentifier).toList());
		Type baseCopy = copy.getTypeChildren().get(0), shopCopy = copy.getTypeChildren().get(1);
		assertEquals(shop.getJdtData(), shopCopy.getJdtData());
		Member runCopy = baseCopy.getMembers().get(0), buyCopy = shopCopy.getMembers().get(0), sellCopy = shopCopy.getMembers().get(1);
		assertEquals(sell.getJdtData(), sellCopy.getJdtData());
		assertEquals(Set.of(buy.getHandleIdentifier()), runCopy.getIncomingCalls().keySet());
		CallRelation callCopy = runCopy.getIncomingCalls().get(buy.getHandleIdentifier());
		assertSame(buyCopy, callCopy.getCaller());
		assertTrue(callCopy.isPermanent() && callCopy.isAttached());
		assertTrue(sellCopy.getOutgoingCalls().isEmpty());
		assertEquals(Set.of(shop.getHandleIdentifier()), baseCopy.getIncomingInheritances().keySet());
		assertSame(shopCopy, baseCopy.getIncomingInheritances().get(shop.getHandleIdentifier()).getChild());
		assertTrue(copy.getTypeChildren().get(2).getOutgoingInheritances().isEmpty());

		// Tags are rebuilt in the copy: solo stays hidden in one type, and shared averages (2 + 4)
		// / 2 = 3.
		assertEquals(Set.of("shared", "solo"), copy.getTagChildren().keySet());
		assertEquals(List.of("shared"), shown(copy));
		assertEquals(3d, copy.getMaxTagWeight());

		// a write that fails once halfway, and a read of half the bytes, fail instead of passing
		// on a broken diagram; the previews are back after the failed write
		int[] written = { 0 };
		// Throws at the byte whose count equals half the length of the full write above. The
		// counter keeps rising after that, so later bytes pass and it fails only once.
		OutputStream failingOnce = new OutputStream() {
			public void write(int b) throws IOException {
				if (++written[0] == bytes.size() / 2)
					throw new IOException("disk full");
			}
		};
		assertThrows(IOException.class, () -> new ObjectOutputStream(failingOnce).writeObject(diagram));
		assertEquals(2, run.getIncomingCalls().size());
		assertEquals(2, base.getIncomingInheritances().size());
		byte[] half = Arrays.copyOf(bytes.toByteArray(), bytes.size() / 2);
		assertThrows(IOException.class, () -> new ObjectInputStream(new ByteArrayInputStream(half)).readObject());
	}

	@Test
	void removingAPackageOrTypeKeepsThoseWhoseNamesOnlyStartAlike() throws Exception {
		// A holds a nested Inner, AB shares A's file and its name starts with A, and Q lives in
		// package pq, whose name starts with p.
		ICompilationUnit unit = fixture.addSource("p", "A", "package p; public class A { class Inner {} } class AB {}");
		IType a = unit.getType("A");
		Type inner = new Type(), ab = new Type(), q = new Type();
		inner.setHandleIdentifier(a.getType("Inner").getHandleIdentifier());
		ab.setHandleIdentifier(unit.getType("AB").getHandleIdentifier());
		q.setHandleIdentifier(fixture.addSource("pq", "Q", "package pq; public class Q {}").getType("Q").getHandleIdentifier());
		for (Type type : List.of(inner, ab, q))
			diagram.addChild(type);
		// Removing A takes its nested Inner but keeps AB; removing package p then takes AB but
		// keeps Q.
		diagram.removeJdtType(a);
		assertEquals(List.of(ab, q), diagram.getTypeChildren());
		diagram.removeJdtPackage(a.getPackageFragment());
		assertEquals(List.of(q), diagram.getTypeChildren());
	}

	@Test
	void tagKeepsItsBoundsBeforeAChangeAsLayoutBoundsAndTellsOfANewCentre() {
		Tag tag = new Tag();
		tag.setBounds(new Rectangle(0, 0, 40, 20));
		// The second setBounds leaves the first rectangle as the layout bounds.
		tag.setBounds(new Rectangle(100, 50, 60, 30));
		assertEquals(new Rectangle(0, 0, 40, 20), tag.getLayoutBounds());
		List<String> events = new ArrayList<String>();
		tag.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
		// Centring the 60x30 tag on (200,100) puts its corner at (200 - 30, 100 - 15) = (170, 85)
		// with the size unchanged, and fires a bounds change.
		tag.setCenter(new Point(200, 100));
		assertEquals(new Rectangle(170, 85, 60, 30), tag.getBounds());
		assertTrue(events.contains(Positionable.BOUNDS_PROPERTY));
	}
}
