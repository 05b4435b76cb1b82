/*
 * Checks the Type member list and the CallRelation wiring on Members made straight from JDT
 * handles of one small class, with no diagram involved. In Shop, sell calls buy, which gives the
 * call tests a real caller and callee.
 */
package edu.telribex.hci.codegestalt.model;

import static org.junit.jupiter.api.Assertions.*;

import edu.telribex.hci.codegestalt.JavaProjectFixture;

import java.util.HashSet;
import java.util.List;

import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A type's member list, and attaching and detaching call relations between members.
 */
public class TypeTest {

	private static final String[] NONE = new String[0];

	private JavaProjectFixture fixture;
	private IType shop;

	@BeforeEach
	void setUp() throws Exception {
		fixture = new JavaProjectFixture("TypeTest");
		shop = fixture.addSource("p", "Shop",
				"package p; public class Shop { int stock; void buy() {} void sell() { buy(); } void count() {} }").getType("Shop");
	}

	@AfterEach
	void tearDown() throws Exception {
		fixture.dispose();
	}

	/**
	 * Wraps a JDT member in a new Member by handle only; two calls with the same element give
	 * distinct objects with equal handles.
	 */
	private static Member member(IMember jdt) {
		Member member = new Member();
		member.setHandleIdentifier(jdt.getHandleIdentifier());
		return member;
	}

	@Test
	void membersAreInsertedClampedMovedAndRemoved() {
		Type type = new Type();
		type.setHandleIdentifier(shop.getHandleIdentifier());
		Member stock = member(shop.getField("stock")), buy = member(shop.getMethod("buy", NONE)),
				sell = member(shop.getMethod("sell", NONE)), count = member(shop.getMethod("count", NONE));

		// With null the member is appended, and with a Member reference it is inserted before that
		// member; a reference not in the list is refused.
		assertTrue(type.addMember(sell, null));
		assertTrue(type.addMember(stock, sell));
		assertFalse(type.addMember(buy, count));
		// A fresh Member for stock is refused because a member with the same handle is already
		// listed.
		assertFalse(type.addMember(member(shop.getField("stock")), 0));
		// Out-of-range indexes are clamped: 99 appends buy and -3 puts count first.
		assertTrue(type.addMember(buy, 99));
		assertTrue(type.addMember(count, -3));
		assertEquals(List.of(count, stock, sell, buy), type.getMembers());

		// On [count, stock, sell, buy], index 4 moves count to the end, while 5 and -1 are refused
		// rather than clamped; moving buy to 1 then gives the order checked below.
		assertTrue(type.moveMember(count, 4));
		assertFalse(type.moveMember(stock, 5));
		assertFalse(type.moveMember(stock, -1));
		assertTrue(type.moveMember(buy, 1));
		assertEquals(List.of(stock, buy, sell, count), type.getMembers());

		assertTrue(type.removeMember(sell));
		assertFalse(type.removeMember(sell));
		assertEquals(List.of(stock, buy, count), type.getMembers());
		// findMember looks members up by JDT element, so the removed sell is no longer found.
		assertNull(type.findMember(shop.getMethod("sell", NONE)));
		assertSame(buy, type.findMember(shop.getMethod("buy", NONE)));
	}

	@Test
	void callRelationAttachesBothEndsOrIsLeftDangling() {
		Member sell = member(shop.getMethod("sell", NONE)), buy = member(shop.getMethod("buy", NONE));
		CallRelation call = new CallRelation(sell, buy);
		assertTrue(call.attach());
		// attach registers the relation on both ends, each keyed by the other end's handle.
		assertSame(call, sell.getOutgoingCalls().get(buy.getHandleIdentifier()));
		assertSame(call, buy.getIncomingCalls().get(sell.getHandleIdentifier()));
		// A new relation with the same two ends counts as equal to call.
		assertTrue(new HashSet<CallRelation>(List.of(call)).contains(new CallRelation(sell, buy)));
		// A second attach or detach in the same state fails, and a detached relation can attach
		// again.
		assertFalse(call.attach());
		assertTrue(call.detach());
		assertTrue(sell.getOutgoingCalls().isEmpty() && buy.getIncomingCalls().isEmpty());
		assertFalse(call.detach());
		assertTrue(call.attach());

		// a second caller with the same handle: its end attaches, the callee refuses
		Member sellTwin = member(shop.getMethod("sell", NONE));
		CallRelation dangling = new CallRelation(sellTwin, buy);
		// The callee's slot for sell's handle already holds call, so attach fails but leaves the
		// caller's end registered. Detaching this half-attached relation also fails.
		assertFalse(dangling.attach());
		assertFalse(dangling.isAttached());
		assertSame(dangling, sellTwin.getOutgoingCalls().get(buy.getHandleIdentifier()));
		assertSame(call, buy.getIncomingCalls().get(sell.getHandleIdentifier()));
		assertFalse(dangling.attach());
		assertFalse(dangling.detach());
		assertSame(dangling, sellTwin.getOutgoingCalls().get(buy.getHandleIdentifier()));

		CallRelation fromField = new CallRelation(member(shop.getField("stock")), buy);
		// A field cannot be a caller: the relation reports no caller and will not attach.
		assertNull(fromField.getCaller());
		assertFalse(fromField.attach());
	}
}
