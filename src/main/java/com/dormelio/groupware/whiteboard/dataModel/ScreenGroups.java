package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.acl.ACLTerm;
import com.dormelio.groupware.whiteboard.interfaces.ACLList;

/**
 * The top of the data model: the screen groups. It has no terms of its own, so a term empty up to
 * a group's root takes its default.
 */
public class ScreenGroups extends WBNode implements ACLList
{
	static final String WBD_NAME = "ScreenGroups";

	/**
	 * No groups yet.
	 */
	public ScreenGroups(WhiteboardContext context)
	{
		setName(WBD_NAME);
		setContext(context);
	}

	/** Adds a group; the data model sets the parent and tells the listeners. */
	public void add(ScreenRoot root)
	{
		insertChild(root, null);
	}

	/** Removes a group; the data model tells the listeners. */
	@Override
	public boolean remove(WBNode node)
	{
		return removeChild(node) >= 0;
	}

	/** @return the group at an index */
	public ScreenRoot getChildAt(int index)
	{
		return (ScreenRoot) getScreenNodeAt(index);
	}

	@Override
	public void addACLTerm(ACLTerm term)
	{
	}

	@Override
	public ACLList getACLParent()
	{
		return null;
	}

	@Override
	public ACLTerm getACLTerm(String name)
	{
		return null;
	}
}
