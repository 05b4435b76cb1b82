/*
 * Runs the add- and remove-members commands on a Type built from a JDT type in a throwaway Java
 * project, then checks member names, size and call relations after each command and after undo.
 * Every command goes through one CommandStack, so each undo reverts the command executed just
 * before it. The add option numbers are checked only through the member names they produce.
 */
package edu.telribex.hci.codegestalt.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.telribex.hci.codegestalt.JavaProjectFixture;
import edu.telribex.hci.codegestalt.controller.command.TypeAddMembersCommand;
import edu.telribex.hci.codegestalt.controller.command.TypeRemoveMembersCommand;
import edu.telribex.hci.codegestalt.model.CallRelation;
import edu.telribex.hci.codegestalt.model.Member;
import edu.telribex.hci.codegestalt.model.Type;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.commands.CommandStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class TypeMembersCommandTest {
	private JavaProjectFixture fixture;
	/**
	 * JUnit creates a new instance for each test method by default, so each test starts with an
	 * empty stack.
	 */
	private CommandStack stack = new CommandStack();

	@BeforeEach
	public void setUp() throws Exception {
		// Account and Ledger give members of mixed access in a fixed source order, and the
		// expected name lists below follow that order.
		fixture = new JavaProjectFixture("TypeMembersCommandTest");
		fixture.addSource("p", "Account", "package p;\npublic class Account {\n\tprivate int balance;\n\tpublic String owner;\n"
				+ "\tpublic Account() {}\n\tpublic void deposit(int amount) { audit(); }\n\tprivate void audit() {}\n"
				+ "\tint count() { return balance; }\n}\n");
		fixture.addSource("p", "Ledger", "package p;\npublic interface Ledger {\n\tint SIZE = 1;\n\tvoid post();\n"
				+ "\tprivate void check() {}\n}\n");
	}

	@AfterEach
	public void tearDown() throws Exception {
		fixture.dispose();
	}

	/**
	 * The fixed 10x10 size lets a test tell whether a command resized the type to predictSize or
	 * undo put the old size back.
	 */
	private Type type(String name) throws Exception {
		Type type = new Type();
		type.setHandleIdentifier(fixture.findType(name).getHandleIdentifier());
		type.setSize(new Dimension(10, 10));
		return type;
	}

	private static List<String> names(Type type) {
		List<String> result = new ArrayList<String>();
		for (Member member : type.getMembers())
			result.add(member.getName());
		return result;
	}

	/**
	 * Executes on the shared stack, so the next stack.undo() reverts exactly this addition.
	 */
	private List<String> add(Type type, int option) {
		stack.execute(new TypeAddMembersCommand(type, option));
		return names(type);
	}

	@Test
	public void addOptionsInSourceOrderAndUndo() throws Exception {
		Type type = type("p.Account");
		// Option 1 yields three of Account's six members in source order and resizes the type to
		// its predicted size; undo empties it and restores 10x10.
		assertEquals(List.of("owner", "Account", "deposit"), add(type, 1));
		assertEquals(type.predictSize(), type.getSize());
		stack.undo();
		assertEquals(List.of(), names(type));
		assertEquals(new Dimension(10, 10), type.getSize());

		assertEquals(List.of("Account", "deposit"), add(type, 4));
		// the new members land between the shown ones
		assertEquals(List.of("balance", "owner", "Account", "deposit", "audit", "count"), add(type, 3));
		assertEquals(type.predictSize(), type.getSize());
		// With every member shown, neither option has anything left to add, so both commands
		// report that they cannot execute.
		assertFalse(new TypeAddMembersCommand(type, 3).canExecute());
		assertFalse(new TypeAddMembersCommand(type, 1).canExecute());
		stack.undo();
		assertEquals(List.of("Account", "deposit"), names(type));

		// On the interface, option 1 keeps SIZE and post but not the private check.
		assertEquals(List.of("SIZE", "post"), add(type("p.Ledger"), 1));
	}

	@Test
	public void removeOptionsDetachCallsAndUndoRestores() throws Exception {
		Type type = type("p.Account");
		add(type, 3);
		// A size unlike predictSize, so the check after undo proves the old size is restored
		// rather than recomputed.
		Dimension size = new Dimension(900, 900);
		type.setSize(size);
		// The indexes follow the full source order after option 3: balance, owner, Account,
		// deposit, audit, count.
		Member deposit = type.getMembers().get(3);
		Member audit = type.getMembers().get(4);
		CallRelation call = new CallRelation(deposit, audit);
		call.setPermanent(true);
		assertTrue(call.attach());

		// Each pass removes from the full six-member set and then undoes, so every option starts
		// from the same state. Names are compared as sets because order is not checked here, and
		// the call must be gone from both ends exactly when audit is removed.
		int[] options = { TypeRemoveMembersCommand.PRIVATE_MEMBERS, TypeRemoveMembersCommand.PRIVATE_FIELDS,
				TypeRemoveMembersCommand.ALL_MEMBERS };
		List<Set<String>> kept = List.of(Set.of("owner", "Account", "deposit", "count"),
				Set.of("owner", "Account", "deposit", "audit", "count"), Set.of());
		for (int i = 0; i < options.length; i++) {
			stack.execute(new TypeRemoveMembersCommand(type, options[i]));
			assertEquals(kept.get(i), new HashSet<String>(names(type)));
			assertEquals(kept.get(i).contains("audit"), deposit.getOutgoingCalls().containsValue(call));
			assertEquals(kept.get(i).contains("audit"), audit.getIncomingCalls().containsValue(call));
			assertEquals(type.predictSize(), type.getSize());

			stack.undo();
			assertEquals(Set.of("balance", "owner", "Account", "deposit", "audit", "count"), new HashSet<String>(names(type)));
			assertEquals(size, type.getSize());
			// Undo puts back the same CallRelation object on both ends, each keyed by the other
			// end's handle.
			assertSame(call, deposit.getOutgoingCalls().get(audit.getHandleIdentifier()));
			assertSame(call, audit.getIncomingCalls().get(deposit.getHandleIdentifier()));
		}
	}
}
