package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.acl.ACLEntry;
import com.dormelio.groupware.whiteboard.dataModel.ObjectUID;
import com.dormelio.util.ShortList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The groups (rooms) of the conference: for each, the screen it shows and whether its members
 * follow the instructor to it.
 */
public class GroupManager
{
	/** The main room. */
	public static final Short MAIN_GROUP_ID = ACLEntry.NULL_GROUP;

	/**
	 * What a group shows.
	 */
	public static class GroupInfo
	{
		private final Short groupId;

		private boolean followInstructor;

		private Long screenUID;

		GroupInfo(Short groupId)
		{
			this.groupId = groupId;
		}

		/** @return the group's ID */
		public Short getGroupId()
		{
			return groupId;
		}

		/** @return true if the members follow the instructor */
		public boolean isFollowInstructor()
		{
			return followInstructor;
		}

		/** @return the screen the group shows, or null */
		public Long getScreenUID()
		{
			return screenUID;
		}
	}

	private final WhiteboardContext context;

	private final Map<Short, GroupInfo> groups = new LinkedHashMap<>();

	/**
	 * @param context the context
	 */
	public GroupManager(WhiteboardContext context)
	{
		this.context = context;
		groups.put(MAIN_GROUP_ID, new GroupInfo(MAIN_GROUP_ID));
	}

	/** @return the group's info, or null if the group is unknown */
	public synchronized GroupInfo getGroupInfo(Short groupId)
	{
		return groups.get(groupId);
	}

	/** @return the info of the local client's group, or null */
	public GroupInfo getGroupInfo()
	{
		return getGroupInfo(context.getIDProcessor().getGroupId(context.getIDProcessor().getMyId()));
	}

	private GroupInfo info(Short groupId)
	{
		return groups.computeIfAbsent(groupId, GroupInfo::new);
	}

	private List<GroupInfo> targets(Short groupId)
	{
		return ACLEntry.ALL_GROUPS.equals(groupId) ? new ArrayList<>(groups.values()) : List.of(info(groupId));
	}

	/** Makes a group (ALL_GROUPS: every group) follow the instructor to a screen. */
	public synchronized void setFollowInstructor(Short groupId, Long screenUID)
	{
		for (GroupInfo info : targets(groupId))
		{
			info.followInstructor = true;
			info.screenUID = screenUID;
		}
	}

	/** Sets the screen a group (ALL_GROUPS: every group) shows. */
	public synchronized void setScreenUID(Short groupId, Long screenUID)
	{
		for (GroupInfo info : targets(groupId))
		{
			info.screenUID = screenUID;
		}
	}

	/** Writes a count and, for each group, its ID, follow flag and screen. */
	public synchronized void groupsToStream(WBOutputStream ostr) throws IOException
	{
		ostr.writeShort(groups.size());
		for (GroupInfo info : groups.values())
		{
			ostr.writeShort(info.groupId.shortValue());
			ostr.writeBoolean(info.followInstructor);
			ObjectUID.objectUIDToStream(info.screenUID, ostr);
		}
	}

	/** Reads what groupsToStream writes, replacing the groups known. */
	public synchronized void streamToGroups(WBInputStream istr) throws IOException
	{
		int count = WBUtils.readShort(istr, "GroupManager.streamToGroups reads group count");
		groups.clear();
		for (int i = 0; i < count; i++)
		{
			GroupInfo info = info(ShortList.get(WBUtils.readShort(istr, "GroupInfo reads groupId")));
			info.followInstructor = WBUtils.readBoolean(istr, "GroupInfo reads followInstructor");
			info.screenUID = ObjectUID.objectUIDFromStream(istr);
		}
		info(MAIN_GROUP_ID);
	}
}
