package com.dormelio.groupware.whiteboard.acl;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.ClientIdentification;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.Accessibility;
import com.dormelio.groupware.whiteboard.dataModel.ObjectUID;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.util.ShortList;

import java.io.IOException;
import java.util.Objects;

/**
 * One entry of an access term: which clients it matches, by client ID, group (room) and role. An
 * entry that names a client, a group or a role is more specific, and more specific entries are
 * weighed first (see getOrder). Entries sort most specific first.
 */
public class ACLEntry implements Comparable<ACLEntry>
{
	/** Any client. */
	public static final Short ALL_CLIENTS = ShortList.get((short) -1);

	/** Any group. */
	public static final Short ALL_GROUPS = ShortList.get((short) -1);

	/** The main room (the public screens' group). */
	public static final Short NULL_GROUP = ShortList.get((short) 0);

	/** Any group but the one the screen belongs to. */
	public static final Short NOT_CURRENT_GROUP = ShortList.get((short) -2);

	/** Any role. */
	public static final Short ALL_ROLES = ShortList.get((short) 0);

	/** Chairs. */
	public static final Short CHAIR_ROLE = ShortList.get((short) 1);

	/** The client that made the screen group (the client ID in its root's unique ID). */
	public static final Short GROUP_CREATOR_ROLE = ShortList.get((short) 2);

	/** The session recorder. */
	public static final Short RECORDER_ROLE = ShortList.get((short) 3);

	/** Clients for whom the screen is accessible. */
	public static final Short ACCESSIBLE = ShortList.get((short) 4);

	/** Clients for whom the screen is not accessible. */
	public static final Short NOT_ACCESSIBLE = ShortList.get((short) 5);

	private final Short client;

	private final Short group;

	private final Short role;

	private final String location;

	/**
	 * @param context the context, or null for a shared constant
	 * @param client a client ID or ALL_CLIENTS
	 * @param group a group ID, ALL_GROUPS or NOT_CURRENT_GROUP
	 * @param location the location the entry is limited to, or null for any
	 * @param role a role or ALL_ROLES
	 */
	public ACLEntry(WhiteboardContext context, Short client, Short group, String location, Short role)
	{
		this.client = client;
		this.group = group;
		this.location = location;
		this.role = role;
	}

	/**
	 * @return the weight of the entry: 4 if it names a client, plus 2 if it names a group, plus 1
	 *         if it names a role
	 */
	public int getOrder()
	{
		return (ALL_CLIENTS.equals(client) ? 0 : 4) + (ALL_GROUPS.equals(group) ? 0 : 2)
			+ (ALL_ROLES.equals(role) ? 0 : 1);
	}

	/**
	 * @param clientId the client (CLIENT_LOCAL for the local one)
	 * @param term the term asking, whose screen decides the current group
	 * @return true if the entry matches the client
	 */
	public boolean validate(Short clientId, ACLTerm term, WhiteboardContext context)
	{
		Short id = ClientIdentification.CLIENT_LOCAL.equals(clientId) ? context.getIDProcessor().getMyId() : clientId;
		if (!ALL_CLIENTS.equals(client) && !client.equals(id))
		{
			return false;
		}
		if (!ALL_GROUPS.equals(group))
		{
			Short clientGroup = context.getIDProcessor().getGroupId(id);
			if (NOT_CURRENT_GROUP.equals(group))
			{
				if (screenGroup(term).equals(clientGroup))
				{
					return false;
				}
			}
			else if (!group.equals(clientGroup))
			{
				return false;
			}
		}
		switch (role.shortValue())
		{
			case 0:
				return true;
			case 1:
				return context.getIDProcessor().isChair(id);
			case 2:
				return id.equals(groupCreator(term, context));
			case 3:
				return ClientIdentification.RECORDER_ID.equals(id);
			case 4:
				return Accessibility.isAccessible(Accessibility.SCREEN_VISIBLE, context, null);
			case 5:
				return !Accessibility.isAccessible(Accessibility.SCREEN_VISIBLE, context, null);
			default:
				return false;
		}
	}

	private static Short screenGroup(ACLTerm term)
	{
		if (term.getParent() instanceof ScreenModel)
		{
			ScreenModel root = ((ScreenModel) term.getParent()).getRoot();
			if (root instanceof ScreenRoot)
			{
				return ((ScreenRoot) root).getGroupID();
			}
		}
		return NULL_GROUP;
	}

	/** @return the client that made the term's screen group: the client ID in its root's ID */
	private static Short groupCreator(ACLTerm term, WhiteboardContext context)
	{
		Long uid = (term.getParent() instanceof ScreenModel) ? ((ScreenModel) term.getParent()).getRoot().getObjectID() : null;
		return (uid == null) ? context.getIDProcessor().getMyId() : ShortList.get(ObjectUID.decodeClientId(uid));
	}

	/** Writes client, group and role. */
	public void objectToStream(WBOutputStream ostr) throws IOException
	{
		ostr.writeShort(client.shortValue());
		ostr.writeShort(group.shortValue());
		ostr.writeShort(role.shortValue());
	}

	/** Reads an entry written by objectToStream. */
	public static ACLEntry streamToObject(WBInputStream istr) throws IOException
	{
		Short client = ShortList.get(WBUtils.readShort(istr, "ACLEntry reads client"));
		Short group = ShortList.get(WBUtils.readShort(istr, "ACLEntry reads group"));
		Short role = ShortList.get(WBUtils.readShort(istr, "ACLEntry reads role"));
		return new ACLEntry(istr.getContext(), client, group, null, role);
	}

	/** Describes an entry written by objectToStream. */
	public static String streamToString(WBInputStream istr)
	{
		try
		{
			return streamToObject(istr).toString();
		}
		catch (IOException ex)
		{
			return " ACLEntry IOException: " + ex.getMessage();
		}
	}

	/** Most specific first, then by client, group and role. */
	@Override
	public int compareTo(ACLEntry other)
	{
		int result = Integer.compare(other.getOrder(), getOrder());
		if (result == 0)
		{
			result = Short.compare(client, other.client);
		}
		if (result == 0)
		{
			result = Short.compare(group, other.group);
		}
		if (result == 0)
		{
			result = Short.compare(role, other.role);
		}
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ACLEntry))
		{
			return false;
		}
		ACLEntry other = (ACLEntry) obj;
		return client.equals(other.client) && group.equals(other.group) && role.equals(other.role)
			&& Objects.equals(location, other.location);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(client, group, role, location);
	}

	@Override
	public String toString()
	{
		return "[client " + client + ", group " + group + ", role " + role + "]";
	}
}
