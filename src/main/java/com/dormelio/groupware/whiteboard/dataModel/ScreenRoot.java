package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.acl.ACLEntry;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.util.ShortList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The root of a screen group: the public screens, a client's private screens, or a room's. Its
 * screen name names the group (so a rename reaches the conference as any screen's does); its
 * terms are the defaults of all screens below.
 */
public class ScreenRoot extends ScreenModel
{
	static final String WBD_NAME = "ScreenRoot";

	private Short groupID = ACLEntry.NULL_GROUP;

	private int screenSequence;

	private DisplayNode displayPeer;

	/**
	 * A root without a name (to be read into).
	 */
	public ScreenRoot(WhiteboardContext context)
	{
		this(null, context);
	}

	/**
	 * @param displayName the name of the group
	 */
	public ScreenRoot(String displayName, WhiteboardContext context)
	{
		super(context, WBD_NAME);
		getScreenNameAttribute().setScreenName((displayName == null) ? "" : displayName);
	}

	/** @return the name of the group: its screen name */
	public String getDisplayName()
	{
		return getScreenName();
	}

	/** @return the group (room) ID */
	public Short getGroupID()
	{
		return groupID;
	}

	/** Sets the group (room) ID. */
	public void setGroupID(Short groupID)
	{
		this.groupID = groupID;
	}

	/** @return the first screen of the group, which stands for it */
	public ScreenModel getScreenDelegate()
	{
		return (getScreenCount() > 0) ? getScreenAt(0) : null;
	}

	/** @return the next number for a screen made in this group */
	public int getNextScreenSequence()
	{
		return ++screenSequence;
	}

	/** @return the node of the group in the display tree, or null */
	public DisplayNode getDisplayPeer()
	{
		return displayPeer;
	}

	/** Sets the node of the group in the display tree. */
	public void setDisplayPeer(DisplayNode displayPeer)
	{
		this.displayPeer = displayPeer;
	}

	/** Drops the node of the group in the display tree. */
	public void removePeer()
	{
		displayPeer = null;
	}

	/**
	 * Re-evaluates the terms of the root and of every screen below, as they inherit from it.
	 */
	public void setRootACLs()
	{
		reEvaluateTree(this);
	}

	private static void reEvaluateTree(ScreenModel screen)
	{
		screen.reEvaluateACLs();
		for (Iterator<WBNode> iter = screen.iterateScreens(); iter.hasNext();)
		{
			WBNode child = iter.next();
			if (child instanceof ScreenModel)
			{
				reEvaluateTree((ScreenModel) child);
			}
		}
	}

	/**
	 * Puts the real nodes, where they have arrived, in place of the proxies standing for them.
	 */
	public void processDeferredProxies()
	{
		processProxies(this);
	}

	private void processProxies(WBNode node)
	{
		List<WBNode> children = new ArrayList<>();
		for (Iterator<WBNode> iter = node.iterateScreens(); iter.hasNext();)
		{
			children.add(iter.next());
		}
		for (WBNode child : children)
		{
			if (child instanceof WBNodeProxy)
			{
				Object real = context.getObjectManager().getObjectFromMap(child.getObjectID());
				if (real instanceof WBNode && !(real instanceof WBNodeProxy))
				{
					node.add((WBNode) real, child);
				}
			}
			else
			{
				processProxies(child);
			}
		}
	}

	/**
	 * A deleted copy of a group (a room dropped by the chair) first takes the group out of the
	 * data model, as DataModel.removeScreenGroup does, then deletes it.
	 */
	@Override
	public void merge(WBNode node)
	{
		if (node.isDeleted() && getParent() != null)
		{
			context.getDataModel().removeScreenGroup(this);
		}
		super.merge(node);
	}

	/** Writes the screen state, then the group ID and whether the group is private. */
	@Override
	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		super.objectToStream(ostr);
		ostr.writeShort(groupID.shortValue());
		ostr.writeBoolean(isPrivate());
	}

	@Override
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		super.streamToObject(istr);
		groupID = ShortList.get(istr.readShort());
		setPrivate(istr.readBoolean());
		setDeletable(false);
		return this;
	}
}
