package com.dormelio.groupware.whiteboard;

import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.comm.GoToScreen;
import com.dormelio.groupware.whiteboard.conference.AddObject;
import com.dormelio.groupware.whiteboard.conference.AttributeChange;
import com.dormelio.groupware.whiteboard.conference.ClientIdentification;
import com.dormelio.groupware.whiteboard.conference.ParticipantData;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.ObjectUID;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.tools.ImageToolModel;
import com.dormelio.util.ShortList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shares local changes of the shared model with the conference: new nodes go out as AddObject,
 * attribute changes as AttributeChange, to everybody else (the nodes of a private group only to
 * the clients its distribution term names). Changes made while a received message is applied are
 * not sent back. The chair's change of screen goes to the server as GoToScreen. It also keeps the
 * participants (with their codecs, which the synchronisation fills) and which screens each client
 * views.
 */
public class DataExporter
{
	/**
	 * Which clients view which screen.
	 */
	public static class ViewedScreens
	{
		private final Map<Long, Set<Short>> viewers = new LinkedHashMap<>();

		/** Notes that a client views a screen (and no other). */
		public synchronized void addViewer(Long screenUID, Short clientId)
		{
			removeViewer(clientId);
			viewers.computeIfAbsent(screenUID, k -> new LinkedHashSet<>()).add(clientId);
		}

		/** Notes that a client views no screen. */
		public synchronized void removeViewer(Short clientId)
		{
			for (Iterator<Set<Short>> iter = viewers.values().iterator(); iter.hasNext();)
			{
				Set<Short> set = iter.next();
				set.remove(clientId);
				if (set.isEmpty())
				{
					iter.remove();
				}
			}
		}

		/** @return the clients viewing a screen */
		public synchronized Set<Short> getViewers(Long screenUID)
		{
			Set<Short> set = viewers.get(screenUID);
			return (set == null) ? Set.of() : new LinkedHashSet<>(set);
		}

		synchronized Map<Long, Set<Short>> copy()
		{
			Map<Long, Set<Short>> copy = new LinkedHashMap<>();
			viewers.forEach((k, v) -> copy.put(k, new LinkedHashSet<>(v)));
			return copy;
		}
	}

	private final WhiteboardContext context;

	private final Map<Short, ParticipantData> participants = new HashMap<>();

	private final ViewedScreens viewedScreens = new ViewedScreens();

	private final ThreadLocal<Boolean> incoming = ThreadLocal.withInitial(() -> Boolean.FALSE);

	private int blocked;

	DataExporter(WhiteboardContext context)
	{
		this.context = context;
	}

	// ---------------------------------------------------------------- codecs and participants

	/** Holds back what the codecs send; calls nest. */
	public synchronized void blockCodecs()
	{
		blocked++;
	}

	/** Ends one hold; at the last, the codecs send what they have. */
	public void unblockCodecs()
	{
		synchronized (this)
		{
			if (blocked > 0)
			{
				blocked--;
			}
			if (blocked > 0)
			{
				return;
			}
		}
		for (ParticipantData data : participantList())
		{
			data.getDataCodec().doWork();
		}
	}

	/** @return true while the codecs are held */
	public synchronized boolean isBlocked()
	{
		return blocked > 0;
	}

	/** Marks (for the calling thread) that a received message is being applied. */
	public void setIncoming(boolean applying)
	{
		incoming.set(Boolean.valueOf(applying));
	}

	private synchronized List<ParticipantData> participantList()
	{
		return new ArrayList<>(participants.values());
	}

	/** @return the data of a participant, or null */
	public synchronized ParticipantData getParticipantData(Short clientId)
	{
		return participants.get(clientId);
	}

	/**
	 * Registers a participant (again) and queues for it the nodes it lacks, screens before
	 * tools.
	 */
	public void addParticipant(Short clientId, Collection screens, Collection tools, Collection proxies)
	{
		ParticipantData data = new ParticipantData(context, clientId);
		synchronized (this)
		{
			participants.put(clientId, data);
		}
		for (Object node : screens)
		{
			queue(data, (WBNode) node);
		}
		for (Object node : tools)
		{
			queue(data, (WBNode) node);
		}
		data.getDataCodec().doWork();
	}

	private void queue(ParticipantData data, WBNode node)
	{
		List<Short> clients = distribution(node);
		if (clients == null || clients.contains(data.getClientId()))
		{
			data.getDataCodec().add(addObject(node));
		}
	}

	/** Marks the participant at an address offline. */
	public void offLineParticipant(Short address)
	{
		Short clientId = context.getIDProcessor().getClientId(address);
		ParticipantData data = getParticipantData(clientId);
		if (data != null)
		{
			data.setOnline(false);
		}
		viewedScreens.removeViewer(clientId);
	}

	/** Notes that a participant holds the given media. */
	public void initializeMedia(HashMap media, Short clientId)
	{
		ParticipantData data = getParticipantData(clientId);
		if (data != null)
		{
			for (Object id : media.keySet())
			{
				data.setMediaSent((Long) id);
			}
		}
	}

	/**
	 * Queues an image tool, with its image, for a client that lacks the image.
	 */
	public void addMediaRequest(ImageToolModel tool, Short clientId)
	{
		ParticipantData data = getParticipantData(clientId);
		if (data != null)
		{
			data.getDataCodec().add(addObject(tool));
			data.setMediaSent(tool.getImage().getMediaData().getMediaID());
			data.getDataCodec().doWork();
		}
	}

	// ---------------------------------------------------------------- viewed screens

	/** @return who views which screen */
	public ViewedScreens getViewedScreens()
	{
		return viewedScreens;
	}

	/** Notes that a client views no screen. */
	public void removeViewer(Short clientId)
	{
		viewedScreens.removeViewer(clientId);
	}

	/** Notes that the local client views a screen. */
	public void addViewedScreen(Long screenUID)
	{
		viewedScreens.addViewer(screenUID, context.getIDProcessor().getMyId());
	}

	/** Notes that the local client left a screen. */
	public void removeViewedScreen(Long screenUID)
	{
		if (viewedScreens.getViewers(screenUID).contains(context.getIDProcessor().getMyId()))
		{
			viewedScreens.removeViewer(context.getIDProcessor().getMyId());
		}
	}

	/**
	 * Notes that the local client went from one screen to another; a chair going to a shared
	 * screen sends GoToScreen to the server, which takes the screen's group there.
	 */
	public void goneToScreen(Long fromUID, Long toUID)
	{
		removeViewedScreen(fromUID);
		addViewedScreen(toUID);
		Object screen = context.getObjectManager().getObjectFromMap(toUID);
		ScreenModel root = (screen instanceof ScreenModel) ? ((ScreenModel) screen).getRoot() : null;
		if (context.getDataProcessor() != null && context.isChair() && root instanceof ScreenRoot && !root.isPrivate())
		{
			GoToScreen go = new GoToScreen(context, toUID, ((ScreenRoot) root).getGroupID());
			context.getDataProcessor().sendDirective((byte) 5, go,
				context.getDataProcessor().addressOf(ClientIdentification.SERVER_ID));
		}
	}

	/**
	 * Writes (screen, client) pairs ended by a null screen.
	 *
	 * @param screenUID only this screen, or null for all
	 * @param clientId the client the pairs are for
	 */
	public void emitViewedScreens(WBOutputStream ostr, Long screenUID, Short clientId) throws IOException
	{
		for (Map.Entry<Long, Set<Short>> entry : viewedScreens.copy().entrySet())
		{
			if (screenUID != null && !screenUID.equals(entry.getKey()))
			{
				continue;
			}
			for (Short viewer : entry.getValue())
			{
				ObjectUID.objectUIDToStream(entry.getKey(), ostr);
				ostr.writeShort(viewer.shortValue());
			}
		}
		ObjectUID.objectUIDToStream(null, ostr);
	}

	/** Reads what emitViewedScreens writes. */
	public void receiveViewedScreens(WBInputStream istr) throws IOException
	{
		Long screenUID;
		while ((screenUID = ObjectUID.objectUIDFromStream(istr)) != null)
		{
			viewedScreens.addViewer(screenUID,
				ShortList.get(WBUtils.readShort(istr, "DataExporter.receiveViewedScreen: read clientId")));
		}
	}

	// ---------------------------------------------------------------- sharing changes

	/** Shares a screen group that joins the conference. */
	public void addToConference(ScreenRoot root)
	{
		nodeAdded(root);
	}

	/** Takes a screen group out of the conference. */
	public void removeFromConference(ScreenRoot root)
	{
		root.setInConference(false);
	}

	/**
	 * Sends a node added locally to a shared screen, with the nodes below it, to everybody else.
	 */
	public void nodeAdded(WBNode node)
	{
		if (incoming.get().booleanValue() || !node.isInConference() || context.getDataProcessor() == null)
		{
			return;
		}
		send(node, addObject(node));
	}

	/**
	 * Sends a shared node deleted locally (its deleted state) to everybody else.
	 */
	public void nodeDeleted(WBNode node)
	{
		if (incoming.get().booleanValue() || !node.isInConference() || context.getDataProcessor() == null)
		{
			return;
		}
		AddObject add = new AddObject(context);
		add.add(node);
		send(node, add);
	}

	/**
	 * Sends an attribute changed locally on a shared node to everybody else.
	 */
	public void attributeChanged(AbstractAttribute attribute)
	{
		WBNode node = attribute.getParent();
		if (incoming.get().booleanValue() || node == null || !node.isInConference() || node.getObjectID() == null
			|| node.getParent() == null || context.getDataProcessor() == null)
		{
			return;
		}
		AttributeChange change = new AttributeChange(context, node.getObjectID());
		change.addAttribute(attribute);
		send(node, change);
	}

	/**
	 * @return null if a node goes to everybody; for a node of a private group, the clients that
	 *         the "disribution" term of the group's root lets have it
	 */
	private List<Short> distribution(WBNode node)
	{
		WBNode root = node;
		while (root != null && !(root instanceof ScreenRoot))
		{
			root = root.getParent();
		}
		return (root == null || !((ScreenRoot) root).isPrivate()) ? null
			: Arrays.asList(((ScreenRoot) root).getACLTerm("disribution").getOtherValidClients());
	}

	/** Sends a message about a node to everybody else, or to the clients its private group names. */
	private void send(WBNode node, RegisteredTemplate message)
	{
		List<Short> clients = distribution(node);
		if (clients == null)
		{
			context.getDataProcessor().sendDirective((byte) 5, message);
			return;
		}
		for (Short client : clients)
		{
			if (!client.equals(context.getIDProcessor().getMyId()))
			{
				context.getDataProcessor().sendDirective((byte) 5, message, context.getDataProcessor().addressOf(client));
			}
		}
	}

	private AddObject addObject(WBNode node)
	{
		AddObject add = new AddObject(context);
		addTree(add, node);
		return add;
	}

	private static void addTree(AddObject add, WBNode node)
	{
		add.add(node);
		for (Iterator<WBNode> iter = node.iterateToolNodes(); iter.hasNext();)
		{
			addTree(add, iter.next());
		}
		for (Iterator<WBNode> iter = node.iterateScreens(); iter.hasNext();)
		{
			addTree(add, iter.next());
		}
	}
}
