package com.dormelio.framework.session;

import com.dormelio.framework.session.listener.CRAnnotationChangeListener;
import com.dormelio.framework.session.listener.CRParticipantAdapter;
import com.dormelio.framework.session.listener.CRPermissionChangeListener;
import com.dormelio.framework.session.listener.CRRoomListener;
import com.dormelio.framework.session.listener.event.CRAnnotationChangeEvent;
import com.dormelio.framework.session.listener.event.CRParticipantEvent;
import com.dormelio.framework.session.listener.event.CRPermissionChangeEvent;
import com.dormelio.framework.session.listener.event.CRRoomEvent;
import com.dormelio.groupware.ChairProtocol;
import com.dormelio.groupware.player.PlayerProtocol;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientEvent;
import com.dormelio.jinx.ClientGroupEvent;
import com.dormelio.jinx.ClientGroupListener;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.ClientListener;
import com.dormelio.jinx.provider.ClientProvider;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The session as the program sees it, kept over the conference: participants are the clients,
 * rooms the groups. The chair is the "chair" session property. A permission rides on a client
 * property (a participant's own value) and a session property of the same name (the default for
 * everybody, true while unset); an annotation rides on a client property of its name, unless set
 * here for this client's view. Listeners are called on the conference connection's thread.
 */
@Singleton
public class CRSession
{
	/** The permission held by the members of the chair */
	private static final String CHAIR_PERMISSION = "ChairPermission";

	private Client client;
	private ClientList clients;
	private final Map<Short, CRParticipant> participants = new LinkedHashMap<Short, CRParticipant>();
	private final Map<Short, CRRoom> rooms = new LinkedHashMap<Short, CRRoom>();
	private final Map<String, String> permissionProperties = new HashMap<String, String>();
	private final Set<String> watchedProperties = new HashSet<String>();
	private final Map<String, Character> annotationDefaults = new HashMap<String, Character>();
	private final Map<String, Object> annotationValues = new HashMap<String, Object>();
	private final List<CRRoomListener> roomListeners = new CopyOnWriteArrayList<CRRoomListener>();
	private final List<CRParticipantAdapter> participantListeners = new CopyOnWriteArrayList<CRParticipantAdapter>();
	private final Map<String, List<CRPermissionChangeListener>> permissionListeners =
			new HashMap<String, List<CRPermissionChangeListener>>();
	private final Map<String, List<CRAnnotationChangeListener>> annotationListeners =
			new HashMap<String, List<CRAnnotationChangeListener>>();

	/**
	 * Follows the program's conference client.
	 */
	@Inject
	public void initClientProvider(ClientProvider provider)
	{
		client = provider.get();
		clients = client.getClientList();
		clients.addClientListener(new ClientListener()
		{
			@Override
			public void onAddClient(ClientEvent e)
			{
				ClientInfo ci = clients.get(e.getAddress());
				if (ci == null)
				{
					return;
				}
				CRParticipant p = new CRParticipant(CRSession.this, ci);
				synchronized (CRSession.this)
				{
					participants.put(ci.getAddress(), p);
				}
				for (CRParticipantAdapter l : participantListeners)
				{
					l.onParticipantAdded(new CRParticipantEvent(CRSession.this, p));
				}
			}

			@Override
			public void onRemoveClient(ClientEvent e)
			{
				CRParticipant p;
				synchronized (CRSession.this)
				{
					p = participants.remove(e.getAddress());
				}
				if (p != null)
				{
					for (CRParticipantAdapter l : participantListeners)
					{
						l.onParticipantRemoved(new CRParticipantEvent(CRSession.this, p));
					}
				}
			}
		});
		client.addClientGroupListener(new ClientGroupListener()
		{
			@Override
			public void clientGroupCreated(ClientGroupEvent e)
			{
				CRRoom r = new CRRoom(e.getGroup());
				synchronized (CRSession.this)
				{
					rooms.put(r.getID(), r);
				}
				for (CRRoomListener l : roomListeners)
				{
					l.onRoomCreated(new CRRoomEvent(CRSession.this, r));
				}
			}

			@Override
			public void clientGroupDeleted(ClientGroupEvent e)
			{
				CRRoom r;
				synchronized (CRSession.this)
				{
					r = rooms.remove(e.getGroup().getID());
				}
				if (r != null)
				{
					for (CRRoomListener l : roomListeners)
					{
						l.onRoomDeleted(new CRRoomEvent(CRSession.this, r));
					}
				}
			}

			@Override
			public void clientGroupRenamed(ClientGroupEvent e)
			{
				CRRoom r = getRoom(e.getGroup().getID());
				if (r != null)
				{
					for (CRRoomListener l : roomListeners)
					{
						l.onRoomRenamed(new CRRoomEvent(CRSession.this, r));
					}
				}
			}

			@Override
			public void clientGroupChanged(ClientGroupEvent e)
			{
				CRParticipant p = getParticipantById(e.getClient().getAddress());
				if (p != null)
				{
					for (CRParticipantAdapter l : participantListeners)
					{
						l.onParticipantJoinedRoom(new CRParticipantEvent(CRSession.this, p));
					}
				}
			}
		});
		clients.addPropertyChangeListener(ChairProtocol.CHAIR_PROPERTY, this::chairChanged);
	}

	/**
	 * Ties a permission to the property named by its delegate; a permission without one rides
	 * on the property of its own name. Call it before listeners of the permission are added.
	 */
	public synchronized void addPermissionDelegate(CRAbstractPermissionDelegate delegate)
	{
		permissionProperties.put(delegate.getPermissionName(), delegate.getPropertyName());
	}

	/**
	 * Returns the type of the session: a playback when the server marks it so.
	 */
	public CRSessionType getSessionType()
	{
		return clients.getProperty(PlayerProtocol.PLAYBACK, false) ? CRSessionType.PLAYBACK : CRSessionType.LIVE;
	}

	/**
	 * Returns the local participant, or null while not connected.
	 */
	public synchronized CRParticipant getMe()
	{
		return participants.get(clients.getMyAddress());
	}

	/**
	 * Returns a participant by id, or null.
	 */
	public synchronized CRParticipant getParticipantById(short id)
	{
		return participants.get(id);
	}

	/**
	 * Returns the first visible participant of the given name, or null.
	 */
	public CRParticipant getParticipantByName(String name)
	{
		for (Iterator<CRParticipant> i = getParticipantIterator(); i.hasNext();)
		{
			CRParticipant p = i.next();
			if (p.getName().equals(name))
			{
				return p;
			}
		}
		return null;
	}

	/**
	 * Returns the visible participants in order of joining.
	 */
	public synchronized Iterator<CRParticipant> getParticipantIterator()
	{
		List<CRParticipant> list = new ArrayList<CRParticipant>();
		for (CRParticipant p : participants.values())
		{
			if (p.isVisible())
			{
				list.add(p);
			}
		}
		return list.iterator();
	}

	/**
	 * Returns a room by id, or null.
	 */
	public synchronized CRRoom getRoom(short id)
	{
		return rooms.get(id);
	}

	/**
	 * Moves a participant to a room.
	 */
	public void moveToRoom(CRParticipant p, CRRoom room)
	{
		client.moveClient(p.getID(), room.getID());
	}

	/**
	 * Tells whether a participant is a member of the chair.
	 */
	public boolean isChair(CRParticipant p)
	{
		return p != null && ChairProtocol.getChair(clients).contains(p.getID());
	}

	/**
	 * Adds a listener of rooms.
	 */
	public void addRoomListener(CRRoomListener l)
	{
		roomListeners.add(l);
	}

	/**
	 * Adds a listener of participants.
	 */
	public void addParticipantListener(CRParticipantAdapter l)
	{
		participantListeners.add(l);
	}

	// Permissions

	private synchronized String propertyOf(String permission)
	{
		String prop = permissionProperties.get(permission);
		return prop == null ? permission : prop;
	}

	/**
	 * Returns a participant's value of a permission: its own, else the default.
	 *
	 * @param permission the permission name
	 * @param id the participant id
	 */
	public boolean getPermissionValue(String permission, short id)
	{
		if (CHAIR_PERMISSION.equals(permission))
		{
			return ChairProtocol.getChair(clients).contains(id);
		}
		ClientInfo ci = clients.get(id);
		Object v = ci == null ? null : ci.getProperty(propertyOf(permission));
		return v instanceof Boolean ? (Boolean) v : getPermissionDefault(permission);
	}

	/**
	 * Returns the default of a permission for everybody (true while unset).
	 */
	public boolean getPermissionDefault(String permission)
	{
		return clients.getProperty(propertyOf(permission), true);
	}

	/**
	 * Sets a participant's own value of a permission for the whole session.
	 */
	public void setPermissionValue(String permission, short id, boolean value)
	{
		ClientInfo ci = clients.get(id);
		if (ci != null)
		{
			ci.setProperty(propertyOf(permission), value);
		}
	}

	/**
	 * Sets the default of a permission for the whole session.
	 */
	public void setPermissionDefault(String permission, boolean value)
	{
		clients.setProperty(propertyOf(permission), value);
	}

	/**
	 * Adds a listener of a permission's changes.
	 */
	public void addPermissionChangeListener(String permission, CRPermissionChangeListener l)
	{
		synchronized (this)
		{
			List<CRPermissionChangeListener> list = permissionListeners.get(permission);
			if (list == null)
			{
				list = new CopyOnWriteArrayList<CRPermissionChangeListener>();
				permissionListeners.put(permission, list);
			}
			list.add(l);
			if (CHAIR_PERMISSION.equals(permission) || !watchedProperties.add("P:" + permission))
			{
				return;
			}
		}
		final String prop = propertyOf(permission);
		clients.addClientPropertyChangeListener(prop, (PropertyChangeEvent e) ->
		{
			short id = ((ClientInfo) e.getSource()).getAddress();
			firePermissionValue(permission, id, getPermissionValue(permission, id));
		});
		clients.addPropertyChangeListener(prop, (PropertyChangeEvent e) ->
		{
			boolean value = getPermissionDefault(permission);
			CRPermissionChangeEvent pe = new CRPermissionChangeEvent(
					new CRPermission(permission, CRPermissionScope.PARTICIPANT, (short) 0, value));
			for (CRPermissionChangeListener pl : permissionListeners(permission))
			{
				pl.onPermissionDefaultChange(pe);
			}
			// Participants without a value of their own follow the default.
			for (Iterator<CRParticipant> i = getParticipantIterator(); i.hasNext();)
			{
				CRParticipant p = i.next();
				if (p.getClient().getProperty(prop) == null)
				{
					firePermissionValue(permission, p.getID(), value);
				}
			}
		});
	}

	private synchronized List<CRPermissionChangeListener> permissionListeners(String permission)
	{
		List<CRPermissionChangeListener> list = permissionListeners.get(permission);
		return list == null ? new ArrayList<CRPermissionChangeListener>() : list;
	}

	private void firePermissionValue(String permission, short id, boolean value)
	{
		if (getParticipantById(id) == null)
		{
			return;
		}
		CRPermissionChangeEvent pe = new CRPermissionChangeEvent(
				new CRPermission(permission, CRPermissionScope.PARTICIPANT, id, value));
		for (CRPermissionChangeListener l : permissionListeners(permission))
		{
			l.onPermissionValueChange(pe);
		}
	}

	/**
	 * Reports the participants who joined or left the chair.
	 */
	private void chairChanged(PropertyChangeEvent e)
	{
		short[] old = e.getOldValue() instanceof short[] ? (short[]) e.getOldValue() : new short[0];
		short[] now = e.getNewValue() instanceof short[] ? (short[]) e.getNewValue() : new short[0];
		for (short a : old)
		{
			if (!contains(now, a))
			{
				firePermissionValue(CHAIR_PERMISSION, a, false);
			}
		}
		for (short a : now)
		{
			if (!contains(old, a))
			{
				firePermissionValue(CHAIR_PERMISSION, a, true);
			}
		}
	}

	private static boolean contains(short[] list, short a)
	{
		for (short s : list)
		{
			if (s == a)
			{
				return true;
			}
		}
		return false;
	}

	// Annotations

	/**
	 * Registers an annotation with the value that participants have until one is set.
	 */
	public synchronized void registerAnnotation(String name, char def)
	{
		annotationDefaults.put(name, def);
	}

	/**
	 * Drops an annotation and the values set here.
	 */
	public synchronized void deRegisterAnnotation(String name)
	{
		annotationDefaults.remove(name);
		annotationValues.keySet().removeIf(k -> k.startsWith(name + "/"));
	}

	/**
	 * Sets a participant's annotation as this client shows it.
	 *
	 * @param id the participant id
	 * @param name the annotation name
	 * @param value the value
	 */
	public void setAnnotationValue(short id, String name, Character value)
	{
		synchronized (this)
		{
			annotationValues.put(name + "/" + id, value);
		}
		fireAnnotation(name, id);
	}

	/**
	 * Returns a participant's annotation: the value set here, else the participant's client
	 * property of that name, else the registered default, else null.
	 */
	public Object getAnnotationValue(short id, String name)
	{
		synchronized (this)
		{
			Object v = annotationValues.get(name + "/" + id);
			if (v != null)
			{
				return v;
			}
		}
		ClientInfo ci = clients.get(id);
		Object v = ci == null ? null : ci.getProperty(name);
		if (v != null)
		{
			return v;
		}
		synchronized (this)
		{
			return annotationDefaults.get(name);
		}
	}

	/**
	 * Adds a listener of an annotation's changes.
	 */
	public void addAnnotationChangeListener(String name, CRAnnotationChangeListener l)
	{
		synchronized (this)
		{
			List<CRAnnotationChangeListener> list = annotationListeners.get(name);
			if (list == null)
			{
				list = new CopyOnWriteArrayList<CRAnnotationChangeListener>();
				annotationListeners.put(name, list);
			}
			list.add(l);
			if (!watchedProperties.add("A:" + name))
			{
				return;
			}
		}
		clients.addClientPropertyChangeListener(name,
				(PropertyChangeEvent e) -> fireAnnotation(name, ((ClientInfo) e.getSource()).getAddress()));
	}

	private void fireAnnotation(String name, short id)
	{
		List<CRAnnotationChangeListener> list;
		synchronized (this)
		{
			list = annotationListeners.get(name);
		}
		if (list == null || getParticipantById(id) == null)
		{
			return;
		}
		CRAnnotationChangeEvent e = new CRAnnotationChangeEvent(this,
				new CRAnnotation(name, id, getAnnotationValue(id, name)));
		for (CRAnnotationChangeListener l : list)
		{
			l.onAnnotationValueChange(e);
		}
	}
}
