/*
 * Carries a request to switch to a screen, held as a screen UID and a group ID. objectToStream
 * writes the base header, then the UID, then the group as a short, and streamToObject reads them
 * back in the same order. On a client, the received request updates the group manager and may move
 * the view. On the server, a request from a chair is sent on to the addresses of the clients in
 * the target group.
 */
package com.dormelio.groupware.whiteboard.comm;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.acl.ACLEntry;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.ObjectUID;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.util.ShortList;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class GoToScreen extends AbstractCommContainer
{
	static final String GOTO_NAME = "_GoToScreen";
	/**
	 * Because this is false, exceptions on the server path are swallowed without any output.
	 */
	static final boolean DEBUG = false;
	Long screenUID;
	Short groupId;

	public GoToScreen(WhiteboardContext context)
	{
		// Without a screen, the request targets every group through ACLEntry.ALL_GROUPS.
		this(context, null, ACLEntry.ALL_GROUPS);
	}

	public GoToScreen(WhiteboardContext context, Long screenUID)
	{
		this(context, screenUID, ACLEntry.ALL_GROUPS);
	}

	public GoToScreen(WhiteboardContext context, Long screenUID, Short groupId)
	{
		super(context, GOTO_NAME);
		this.screenUID = screenUID;
		// Only an explicit null group becomes NULL_GROUP, so objectToStream can always call
		// shortValue on groupId.
		this.groupId = (groupId == null) ? ACLEntry.NULL_GROUP : groupId;
	}

	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		// The field order here must match both streamToObject and streamToString.
		super.objectToStream(ostr);
		ObjectUID.objectUIDToStream(screenUID, ostr);
		ostr.writeShort(groupId.shortValue());
	}

	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		// Collects the Short addresses of the relay recipients before they are copied into a
		// primitive array.
		LinkedList targets = new LinkedList();
		super.streamToObject(istr);
		Long screenUID = ObjectUID.objectUIDFromStream(istr);
		Short groupId = ShortList.get(WBUtils.readShort(istr,
			"GoToScreen reads client groupId"));
		// A client notes the group's screen and goes there if it follows the instructor; the server
		// acts only when the sender is a chair, and then relays the move to clients.
		if (context.isClient())
		{
			context.getGroupManager().setScreenUID(groupId, screenUID);
			context.gotoScreen(screenUID, context.getController() != null
				&& context.getController().isFollowInstructorSelected());
		}
		else try
		{
			// Built before the chair check, so a sender that is not a chair leaves this copy
			// unused and nothing is relayed.
			GoToScreen gotoScreen = new GoToScreen(context, screenUID, groupId);
			if (context.getIDProcessor().isChair(istr.getOriginatorId()))
			{

				// The group is set to follow the chair's screen before any client is told to move.
				context.getGroupManager().setFollowInstructor(groupId, screenUID);
				Iterator iter = context.getIDProcessor().getClientIdEntryIterator();
				while (iter.hasNext())
				{
					Map.Entry entry = (Map.Entry) iter.next();
					Short clientId = (Short) entry.getValue();
					Short clientGroup = context.getIDProcessor().getGroupId(clientId);
					// A client is skipped unless the request targets all groups or the client's
					// own group; for example, a groupId of 3 skips a client whose group is 2.
					if (!groupId.equals(ACLEntry.ALL_GROUPS)
						&& !groupId.equals(clientGroup))
					{
						continue;
					}
					Short clientAddress = context.getIDProcessor().getClientAddress(clientId);
					// Clients whose address is 0 are never sent the directive.
					if (clientAddress.shortValue() != 0)
					{
						targets.add(clientAddress);
					}
				}
				// sendDirective takes a short[], so the list is copied in iteration order.
				short[] targetArray = new short[targets.size()];
				int index = 0;
				iter = targets.iterator();
				while (iter.hasNext())
				{
					targetArray[index++] = ((Short) iter.next()).shortValue();
				}
				context.getDataProcessor().sendDirective((byte) 5, gotoScreen, targetArray);
			}
		}
		catch (Exception e)
		{
			if (DEBUG)
			{
				e.printStackTrace();
			}
		}
		// Always returns null; the method works only through its side effects on the context.
		return null;
	}

	public String streamToString(WBInputStream istr)
	{
		// Decodes the same fields as streamToObject for display only, and records a failure as
		// text instead of throwing.
		StringBuffer buf = new StringBuffer(super.streamToString(istr));
		try
		{
			Long screenUID = ObjectUID.objectUIDFromStream(istr);
			Short groupId = ShortList.get(WBUtils.readShort(istr,
				"GoToScreen reads client groupId"));
			buf.append(getName() + " reads goto: " + screenUID + ", for group: " + groupId);
		}
		catch (Exception e)
		{
			buf.append(getName() + " gets Exception: " + e.getMessage());
		}
		return buf.toString();
	}
}
