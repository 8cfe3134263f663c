package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The screens and tools one side of the conference holds, by ID and revision: captured from the
 * local model, or read from the other side. Compared with the other side's data it gives what must
 * be sent there; the other side's data gives what must be deleted here. Nodes are kept parents
 * first.
 */
public class DataModelData
{
	private final WhiteboardContext context;

	private final Map<ObjectIDs, WBNode> screens = new LinkedHashMap<>();

	private final Map<ObjectIDs, WBNode> tools = new LinkedHashMap<>();

	private final List<WBNode> screensToSend = new ArrayList<>();

	private final List<WBNode> toolsToSend = new ArrayList<>();

	private final List<WBNode> proxies = new ArrayList<>();

	/**
	 * Captures the shared nodes of the local model.
	 *
	 * @param captureScreens true to take the screens
	 * @param captureTools true to take the tools
	 * @param partner the other side's data; the nodes it lacks, or holds in an older revision, are
	 *        the ones to send; null to send all
	 * @param clientId the client served
	 */
	public DataModelData(WhiteboardContext context, boolean captureScreens, boolean captureTools,
		DataModelData partner, short clientId)
	{
		this.context = context;
		WBNode root = context.getDataModel().getRoot();
		if (root != null)
		{
			capture(root, captureScreens, captureTools);
		}
		for (Map.Entry<ObjectIDs, WBNode> entry : screens.entrySet())
		{
			if (needed(partner, entry.getKey()))
			{
				(entry.getValue() instanceof WBNodeProxy ? proxies : screensToSend).add(entry.getValue());
			}
		}
		for (Map.Entry<ObjectIDs, WBNode> entry : tools.entrySet())
		{
			if (needed(partner, entry.getKey()))
			{
				toolsToSend.add(entry.getValue());
			}
		}
	}

	/**
	 * Reads the other side's data; each ID maps to the local node of that ID, or null.
	 */
	public DataModelData(WhiteboardContext context, WBInputStream istr) throws IOException
	{
		this.context = context;
		int count = WBUtils.readInt(istr, "DataModelData reads count");
		for (int i = 0; i < count; i++)
		{
			Long uid = ObjectUID.objectUIDFromStream(istr);
			short revision = WBUtils.readShort(istr, "DataModelData reads revision");
			boolean tool = WBUtils.readBoolean(istr, "DataModelData reads kind");
			Object node = context.getObjectManager().getObjectFromMap(uid);
			(tool ? tools : screens).put(new ObjectIDs(uid.longValue(), revision), (WBNode) node);
		}
	}

	private static boolean needed(DataModelData partner, ObjectIDs ids)
	{
		if (partner == null)
		{
			return true;
		}
		for (ObjectIDs other : partner.screens.keySet())
		{
			if (other.equals(ids))
			{
				return other.getRevision() < ids.getRevision();
			}
		}
		for (ObjectIDs other : partner.tools.keySet())
		{
			if (other.equals(ids))
			{
				return other.getRevision() < ids.getRevision();
			}
		}
		return true;
	}

	private void capture(WBNode node, boolean captureScreens, boolean captureTools)
	{
		for (Iterator<WBNode> iter = node.iterateScreens(); iter.hasNext();)
		{
			WBNode screen = iter.next();
			if (!screen.isInConference())
			{
				continue;
			}
			if (captureScreens && screen.getObjectID() != null)
			{
				screens.put(new ObjectIDs(screen.getObjectID().longValue(), screen.getRevision()), screen);
			}
			captureTools(screen, captureTools);
			capture(screen, captureScreens, captureTools);
		}
	}

	private void captureTools(WBNode node, boolean captureTools)
	{
		for (Iterator<WBNode> iter = node.iterateToolNodes(); iter.hasNext();)
		{
			WBNode tool = iter.next();
			if (captureTools && tool.getObjectID() != null)
			{
				tools.put(new ObjectIDs(tool.getObjectID().longValue(), tool.getRevision()), tool);
			}
			captureTools(tool, captureTools);
		}
	}

	/**
	 * Writes the captured nodes: a count, then (ID, revision, is-tool) each, screens first.
	 */
	public void emitDataModel(WBOutputStream ostr, boolean emitScreens, boolean emitTools, boolean emitProxies)
		throws IOException
	{
		List<Map.Entry<ObjectIDs, WBNode>> entries = new ArrayList<>();
		for (Map.Entry<ObjectIDs, WBNode> entry : screens.entrySet())
		{
			if (emitProxies || !(entry.getValue() instanceof WBNodeProxy))
			{
				if (emitScreens)
				{
					entries.add(entry);
				}
			}
		}
		if (emitTools)
		{
			entries.addAll(tools.entrySet());
		}
		ostr.writeInt(entries.size());
		for (Map.Entry<ObjectIDs, WBNode> entry : entries)
		{
			ObjectUID.objectUIDToStream(Long.valueOf(entry.getKey().getUID()), ostr);
			ostr.writeShort(entry.getKey().getRevision());
			ostr.writeBoolean(tools.containsKey(entry.getKey()));
		}
	}

	/**
	 * Describes what emitDataModel writes.
	 */
	public static String streamToString(WBInputStream istr)
	{
		StringBuilder buf = new StringBuilder("DataModelData:");
		try
		{
			int count = WBUtils.readInt(istr, "count");
			for (int i = 0; i < count; i++)
			{
				buf.append("\n  ").append(WBUtils.uniqueIDAsHex(ObjectUID.objectUIDFromStream(istr)));
				buf.append(" rev ").append(WBUtils.readShort(istr, "revision"));
				buf.append(WBUtils.readBoolean(istr, "kind") ? " tool" : " screen");
			}
		}
		catch (IOException ex)
		{
			buf.append(" IOException: ").append(ex.getMessage());
		}
		return buf.toString();
	}

	/** Forgets all nodes. */
	public void clear()
	{
		screens.clear();
		tools.clear();
		screensToSend.clear();
		toolsToSend.clear();
		proxies.clear();
	}

	/** @return the screens to send, parents first */
	public Collection getScreenCollection()
	{
		return screensToSend;
	}

	/** @return the tools to send, parents first */
	public Collection getToolCollection()
	{
		return toolsToSend;
	}

	/** @return the screens held only as proxies */
	public Collection getProxyCollection()
	{
		return proxies;
	}

	/** @return the tool entries: ObjectIDs to local node (null where the node is not held here) */
	public Iterator toolEntryIterator()
	{
		return tools.entrySet().iterator();
	}

	/**
	 * @param screensToo true to include screens
	 * @param ownToo true to include the nodes the local client made (otherwise they are to be
	 *        sent, not deleted)
	 * @return the local shared nodes this data lacks: to be deleted here, children before parents
	 */
	public List getDeleteList(boolean screensToo, boolean ownToo)
	{
		DataModelData local = new DataModelData(context, true, true, null, (short) 0);
		short me = context.getIDProcessor().getMyId().shortValue();
		List<WBNode> list = new ArrayList<>();
		for (Map.Entry<ObjectIDs, WBNode> entry : local.tools.entrySet())
		{
			if (!tools.containsKey(entry.getKey()) && entry.getValue().getParent() != null
				&& (ownToo || ObjectUID.decodeClientId(entry.getValue().getObjectID()) != me))
			{
				list.add(0, entry.getValue());
			}
		}
		if (screensToo)
		{
			List<WBNode> gone = new ArrayList<>();
			for (Map.Entry<ObjectIDs, WBNode> entry : local.screens.entrySet())
			{
				if (!screens.containsKey(entry.getKey()) && entry.getValue().getParent() != null
					&& !(entry.getValue() instanceof ScreenRoot)
					&& (ownToo || ObjectUID.decodeClientId(entry.getValue().getObjectID()) != me))
				{
					gone.add(0, entry.getValue());
				}
			}
			list.addAll(gone);
		}
		return list;
	}
}
