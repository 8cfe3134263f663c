/*
 * Builds whiteboard contexts and checks the ACL terms that the data model puts on screen roots. On
 * the server context a chair and a student are registered, and "create", "delete" and "visible" on
 * the public screens are evaluated for each. Visibility also depends on group membership and on
 * which address is the local one. The local context checks private screens and a private root made
 * by another client. The last test registers a public root through the data model and finds it
 * again as the root of the null group.
 */
package com.dormelio.groupware.whiteboard.dataModel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.groupware.whiteboard.InitializeWhiteboard;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.acl.ACLEntry;
import com.dormelio.groupware.whiteboard.acl.ACLTerm;
import com.dormelio.util.ShortList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The access terms the data model sets decide who may see, change and delete screens.
 */
@Timeout(30)
class AccessTermsTest
{
	/**
	 * These are client IDs; the clients register under connection addresses 10 and 11.
	 */
	static final Short CHAIR = ShortList.get((short) 1);
	static final Short STUDENT = ShortList.get((short) 2);

	/** A server whiteboard with a chair at address 10 and a student at address 11. */
	static WhiteboardContext server()
	{
		WhiteboardContext context = new WhiteboardContext(true, false);
		InitializeWhiteboard.registerIntrinsicObjects(context);
		context.getIDProcessor().addClient(ShortList.get((short) 10), CHAIR, "chair");
		context.getIDProcessor().addClient(ShortList.get((short) 11), STUDENT, "student");
		// Only address 10 is made chair, so only CHAIR may pass the chair-only terms.
		context.getChairManager().setChair(ShortList.get((short) 10), true);
		return context;
	}

	@Test
	void publicTermsLetOnlyTheChairCreateAndDelete()
	{
		WhiteboardContext context = server();
		ScreenModel screen = context.getDataModel().getPublicScreens().getScreenDelegate();
		ACLTerm create = screen.getACLTerm("create");
		assertTrue(create.validateClient(CHAIR));
		assertFalse(create.validateClient(STUDENT));
		assertFalse(screen.getACLTerm("delete").validateClient(STUDENT));
	}

	@Test
	void publicScreensAreHiddenFromOtherRooms()
	{
		WhiteboardContext context = server();
		// Making 11 the local address means isVisible is evaluated for the student.
		context.getIDProcessor().setMyAddress((short) 11);
		ScreenRoot root = context.getDataModel().getPublicScreens();
		ScreenModel screen = root.getScreenDelegate();
		assertTrue(screen.isVisible());
		// With no group set, both clients may see the public screens.
		assertArrayEquals(new Short[] {CHAIR, STUDENT}, root.getACLTerm("visible").getValidClients());
		// Moving the student into group 5 hides the public screens from it and drops it from the
		// valid clients.
		context.getIDProcessor().setGroupId(STUDENT, ShortList.get((short) 5));
		assertFalse(screen.isVisible());
		assertArrayEquals(new Short[] {CHAIR}, root.getACLTerm("visible").getValidClients());
	}

	@Test
	void clearedTermInheritsAgain()
	{
		WhiteboardContext context = server();
		context.getIDProcessor().setMyAddress((short) 11);
		ScreenModel screen = context.getDataModel().getPublicScreens().getScreenDelegate();
		ACLTerm visible = screen.getACLTerm("visible");
		// A deny-all entry on the screen's own term overrides what it would inherit.
		visible.addDenyEntry(ACLTerm.ALL_ENTRY);
		assertFalse(screen.isVisible());
		// Emptying the term makes the screen fall back to inherited terms, which allow the student
		// again.
		visible.clearAll();
		assertTrue(visible.isEmpty());
		assertTrue(screen.isVisible());
	}

	@Test
	void privateScreensAreTheLocalClients()
	{
		// A false first argument, unlike server(), builds the local kind of context, with no
		// clients registered.
		WhiteboardContext context = new WhiteboardContext(false, false);
		InitializeWhiteboard.registerIntrinsicObjects(context);
		ScreenModel screen = context.getDataModel().getPrivateScreens().getScreenDelegate();
		assertTrue(screen.isPrivate());
		assertTrue(screen.canCreate());
		// The private group's create term does not accept the student's ID.
		assertFalse(screen.getACLTerm("create").validateClient(STUDENT));
		// a private group another client made is its creator's, not the local client's
		ScreenRoot other = new ScreenRoot("Other", context);
		other.setTemplate(context);
		// The root's ID is encoded from client 9, so setPrivateRootACLs treats it as another
		// client's group and "accessible" does not allow the local one.
		context.getObjectManager().setObjectInMap(other, ObjectUID.encode((short) 9, 1), true);
		context.getDataModel().setPrivateRootACLs(other);
		assertFalse(other.getACLTerm("accessible").allows());
	}

	@Test
	void clientFindsPublicRootOfTheNullGroup()
	{
		WhiteboardContext context = new WhiteboardContext(false, false);
		InitializeWhiteboard.registerIntrinsicObjects(context);
		ScreenRoot publicRoot = new ScreenRoot("Class", context);
		publicRoot.setTemplate(context);
		// The ACLs and the non-deletable flag are set before the root is added, and the null group
		// then resolves to this root.
		context.getDataModel().setPublicRootACLs(publicRoot);
		publicRoot.setDeletable(false);
		context.getDataModel().addScreenGroup(publicRoot);
		assertSame(publicRoot, context.getDataModel().getGroupRoot(ACLEntry.NULL_GROUP));
	}
}
