package com.dormelio.groupware.whiteboard;

import com.dormelio.groupware.whiteboard.acl.ACLEntry;
import com.dormelio.groupware.whiteboard.acl.ACLTerm;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Shares equal access entries between terms, counting their users, and keeps the terms whose
 * client lists depend on who is in the conference, to renew them when that changes.
 */
public class ACLManager
{
	private final WhiteboardContext context;

	private final Map<ACLEntry, ACLEntry> entries = new HashMap<>();

	private final Map<ACLEntry, Integer> users = new HashMap<>();

	private final Set<ACLTerm> evaluating = new LinkedHashSet<>();

	ACLManager(WhiteboardContext context)
	{
		this.context = context;
	}

	/**
	 * @return the shared entry equal to the given one, now used once more
	 */
	public synchronized ACLEntry add(ACLEntry entry, ACLTerm term)
	{
		ACLEntry shared = entries.putIfAbsent(entry, entry);
		if (shared == null)
		{
			shared = entry;
		}
		users.merge(shared, 1, Integer::sum);
		return shared;
	}

	/** Notes that a term no longer uses an entry. */
	public synchronized void remove(ACLEntry entry, ACLTerm term)
	{
		Integer count = users.get(entry);
		if (count == null)
		{
			return;
		}
		if (count <= 1)
		{
			users.remove(entry);
			entries.remove(entry);
		}
		else
		{
			users.put(entry, count - 1);
		}
	}

	/** Forgets a deleted term. */
	public synchronized void removeTerm(ACLTerm term)
	{
		evaluating.remove(term);
	}

	/** Notes a term whose client lists depend on the conference's clients. */
	public synchronized void termEvaluatesClients(ACLTerm term)
	{
		evaluating.add(term);
	}

	/**
	 * Renews the terms of all screens, and the noted terms, after clients, groups or chairs
	 * changed.
	 */
	public void clientsChanged()
	{
		ArrayList<ACLTerm> terms;
		synchronized (this)
		{
			terms = new ArrayList<>(evaluating);
		}
		for (ACLTerm term : terms)
		{
			term.reEvaluateTerm(null);
		}
		if (context.getDataModel() != null && context.getDataModel().getRoot() != null)
		{
			reEvaluate(context.getDataModel().getRoot());
		}
	}

	private void reEvaluate(WBNode node)
	{
		if (node instanceof ScreenModel)
		{
			((ScreenModel) node).reEvaluateACLs();
		}
		for (Iterator<WBNode> iter = node.iterateScreens(); iter.hasNext();)
		{
			reEvaluate(iter.next());
		}
	}
}
