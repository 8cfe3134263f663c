package com.dormelio.jinx;

import com.dormelio.util.log.LogSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The clients, groups and session properties of a session as one connection sees them. It is
 * kept up to date by its {@link Connection}; listeners are called on the connection's thread.
 * Property change events name a {@link ClientInfo}, a {@link ClientGroup} or this list as their
 * source, for client, group and session properties.
 */
public class ClientList
{
	private final Connection connection;
	private final Map<Short, ClientInfo> clients = new LinkedHashMap<Short, ClientInfo>();
	private final Map<Short, ClientGroup> groups = new LinkedHashMap<Short, ClientGroup>();
	private final Map<String, Object> props = new HashMap<String, Object>();
	private volatile short myAddress = 0;

	private final List<ClientListener> clientListeners = new CopyOnWriteArrayList<ClientListener>();
	private final List<ClientGroupListener> groupListeners = new CopyOnWriteArrayList<ClientGroupListener>();
	private final PropertyChangeSupport sessionPcs = new PropertyChangeSupport(this);
	private final PropertyChangeSupport clientPcs = new PropertyChangeSupport(this);
	private final PropertyChangeSupport groupPcs = new PropertyChangeSupport(this);

	/**
	 * Creates an empty client list.
	 *
	 * @param connection the connection that keeps it, or null for a list that stays empty
	 */
	public ClientList(Connection connection)
	{
		this.connection = connection;
	}

	/**
	 * Returns the connection that keeps the list, or null.
	 */
	public Connection getConnection()
	{
		return connection;
	}

	/**
	 * Returns the address of the local client, 0 while not connected.
	 */
	public short getMyAddress()
	{
		return myAddress;
	}

	void setMyAddress(short address)
	{
		myAddress = address;
	}

	/**
	 * Returns the local client, or null while not connected.
	 */
	public ClientInfo getMyClient()
	{
		return myAddress == 0 ? null : get(myAddress);
	}

	/**
	 * Returns the name of the local client, or null.
	 */
	public String getMyDisplayName()
	{
		ClientInfo me = getMyClient();
		return me == null ? null : me.getDisplayName();
	}

	/**
	 * Returns the group id of the local client (0, the main room, while not connected).
	 */
	public short getMyGroupID()
	{
		ClientInfo me = getMyClient();
		return me == null ? 0 : me.getGroupID();
	}

	/**
	 * Returns the group of the local client, or null.
	 */
	public ClientGroup getMyGroup()
	{
		ClientInfo me = getMyClient();
		return me == null ? null : getClientGroup(me.getGroupID());
	}

	/**
	 * Returns a group by id, or null.
	 */
	public synchronized ClientGroup getClientGroup(short id)
	{
		return groups.get(id);
	}

	/**
	 * Returns a client by address, or null.
	 */
	public synchronized ClientInfo get(short address)
	{
		return clients.get(address);
	}

	/**
	 * Returns the first client of the given name, or null.
	 */
	public ClientInfo get(String name)
	{
		return find(name, false);
	}

	/**
	 * Returns the first visible client of the given name, or null.
	 */
	public ClientInfo getVisible(String name)
	{
		return find(name, true);
	}

	private ClientInfo find(String name, boolean visibleOnly)
	{
		for (Iterator<ClientInfo> i = iterator(); i.hasNext();)
		{
			ClientInfo ci = i.next();
			if (ci.getName().equals(name) && (ci.isVisible() || !visibleOnly))
			{
				return ci;
			}
		}
		return null;
	}

	/**
	 * Returns the clients in order of joining (a copy).
	 */
	synchronized Iterator<ClientInfo> iterator()
	{
		return new ArrayList<ClientInfo>(clients.values()).iterator();
	}

	/**
	 * Returns the visible clients in order of joining.
	 */
	public Iterator<ClientInfo> visibleIterator()
	{
		List<ClientInfo> visible = new ArrayList<ClientInfo>();
		for (Iterator<ClientInfo> i = iterator(); i.hasNext();)
		{
			ClientInfo ci = i.next();
			if (ci.isVisible())
			{
				visible.add(ci);
			}
		}
		return visible.iterator();
	}

	/**
	 * Returns a session property, or null.
	 */
	public synchronized Object getProperty(String key)
	{
		return props.get(key);
	}

	/**
	 * Returns a session property, or the default if it is not a boolean.
	 */
	public boolean getProperty(String key, boolean def)
	{
		Object v = getProperty(key);
		return v instanceof Boolean ? (Boolean) v : def;
	}

	/**
	 * Returns a session property, or the default if it is not a number.
	 */
	public int getProperty(String key, int def)
	{
		Object v = getProperty(key);
		return v instanceof Number ? ((Number) v).intValue() : def;
	}

	/**
	 * Returns a session property as text, or the default if it is not set.
	 */
	public String getProperty(String key, String def)
	{
		Object v = getProperty(key);
		return v == null ? def : v.toString();
	}

	/**
	 * Sets a session property for the whole session.
	 */
	public void setProperty(String key, Object value)
	{
		requestProperty(JinxWire.SCOPE_SESSION, (short) 0, key, value);
	}

	/**
	 * Asks the server to set a property, or sets it here when not connected.
	 */
	void requestProperty(byte scope, short target, String key, Object value)
	{
		if (connection != null && connection.isConnected())
		{
			connection.sendProperty(scope, target, key, value);
		}
		else
		{
			applyProperty(scope, target, key, value);
		}
	}

	/**
	 * Adds a listener of joining and leaving clients.
	 */
	public void addClientListener(ClientListener l)
	{
		clientListeners.add(l);
	}

	/**
	 * Removes a listener of joining and leaving clients.
	 */
	public void removeClientListener(ClientListener l)
	{
		clientListeners.remove(l);
	}

	void addClientGroupListener(ClientGroupListener l)
	{
		groupListeners.add(l);
	}

	void removeClientGroupListener(ClientGroupListener l)
	{
		groupListeners.remove(l);
	}

	/**
	 * Adds a listener of a session property.
	 */
	public void addPropertyChangeListener(String name, PropertyChangeListener l)
	{
		sessionPcs.addPropertyChangeListener(name, l);
	}

	/**
	 * Removes a listener of a session property.
	 */
	public void removePropertyChangeListener(String name, PropertyChangeListener l)
	{
		sessionPcs.removePropertyChangeListener(name, l);
	}

	/**
	 * Adds a listener of a property of every client; the event source is the client.
	 */
	public void addClientPropertyChangeListener(String name, PropertyChangeListener l)
	{
		clientPcs.addPropertyChangeListener(name, l);
	}

	/**
	 * Removes a listener of a client property.
	 */
	public void removeClientPropertyChangeListener(String name, PropertyChangeListener l)
	{
		clientPcs.removePropertyChangeListener(name, l);
	}

	/**
	 * Removes a listener from every client property it listens to.
	 */
	public void removeClientPropertyChangeListener(PropertyChangeListener l)
	{
		for (PropertyChangeListener p : clientPcs.getPropertyChangeListeners())
		{
			if (p instanceof PropertyChangeListenerProxy && ((PropertyChangeListenerProxy) p).getListener() == l)
			{
				clientPcs.removePropertyChangeListener(((PropertyChangeListenerProxy) p).getPropertyName(), l);
			}
		}
		clientPcs.removePropertyChangeListener(l);
	}

	/**
	 * Adds a listener of a property of every group; the event source is the group.
	 */
	public void addGroupPropertyChangeListener(String name, PropertyChangeListener l)
	{
		groupPcs.addPropertyChangeListener(name, l);
	}

	/**
	 * Removes a listener of a group property.
	 */
	public void removeGroupPropertyChangeListener(String name, PropertyChangeListener l)
	{
		groupPcs.removePropertyChangeListener(name, l);
	}

	// The changes below come from the connection.

	void addClient(short address, String name, boolean visible, short group)
	{
		ClientInfo ci = new ClientInfo(this, address, name, visible, group);
		synchronized (this)
		{
			clients.put(address, ci);
		}
		ClientEvent e = new ClientEvent(this, ci);
		for (ClientListener l : clientListeners)
		{
			try
			{
				l.onAddClient(e);
			}
			catch (Throwable t)
			{
				LogSupport.exception(this, "addClient", t, true);
			}
		}
	}

	void removeClient(short address)
	{
		ClientInfo ci;
		synchronized (this)
		{
			ci = clients.remove(address);
		}
		if (ci == null)
		{
			return;
		}
		ClientEvent e = new ClientEvent(this, ci);
		for (ClientListener l : clientListeners)
		{
			try
			{
				l.onRemoveClient(e);
			}
			catch (Throwable t)
			{
				LogSupport.exception(this, "removeClient", t, true);
			}
		}
	}

	void setGroup(short id, String name)
	{
		ClientGroup g;
		boolean created = false;
		synchronized (this)
		{
			g = groups.get(id);
			if (g == null)
			{
				g = new ClientGroup(this, id, name);
				groups.put(id, g);
				created = true;
			}
			else
			{
				g.setName(name);
			}
		}
		fireGroup(created ? 1 : 2, new ClientGroupEvent(this, g, null, null));
	}

	void deleteGroup(short id)
	{
		ClientGroup g;
		synchronized (this)
		{
			g = groups.remove(id);
		}
		if (g != null)
		{
			fireGroup(3, new ClientGroupEvent(this, g, null, null));
		}
	}

	void moveClient(short address, short id)
	{
		ClientInfo ci = get(address);
		if (ci == null)
		{
			return;
		}
		ClientGroup previous = getClientGroup(ci.getGroupID());
		ci.setGroupID(id);
		fireGroup(4, new ClientGroupEvent(this, getClientGroup(id), previous, ci));
	}

	private void fireGroup(int what, ClientGroupEvent e)
	{
		for (ClientGroupListener l : groupListeners)
		{
			try
			{
				switch (what)
				{
					case 1:
						l.clientGroupCreated(e);
						break;
					case 2:
						l.clientGroupRenamed(e);
						break;
					case 3:
						l.clientGroupDeleted(e);
						break;
					default:
						l.clientGroupChanged(e);
						break;
				}
			}
			catch (Throwable t)
			{
				LogSupport.exception(this, "fireGroup", t, true);
			}
		}
	}

	void applyProperty(byte scope, short target, String key, Object value)
	{
		Object source;
		Object old;
		PropertyChangeSupport pcs;
		if (scope == JinxWire.SCOPE_CLIENT)
		{
			ClientInfo ci = get(target);
			if (ci == null)
			{
				return;
			}
			source = ci;
			old = ci.putProperty(key, value);
			pcs = clientPcs;
		}
		else if (scope == JinxWire.SCOPE_GROUP)
		{
			ClientGroup g = getClientGroup(target);
			if (g == null)
			{
				return;
			}
			source = g;
			old = g.putProperty(key, value);
			pcs = groupPcs;
		}
		else
		{
			synchronized (this)
			{
				old = value == null ? props.remove(key) : props.put(key, value);
			}
			source = this;
			pcs = sessionPcs;
		}
		try
		{
			pcs.firePropertyChange(new PropertyChangeEvent(source, key, old, value));
		}
		catch (Throwable t)
		{
			LogSupport.exception(this, "applyProperty", t, true);
		}
	}

	/**
	 * Empties the list when the connection ends; every client is reported as removed.
	 */
	void clear()
	{
		for (Iterator<ClientInfo> i = iterator(); i.hasNext();)
		{
			removeClient(i.next().getAddress());
		}
		synchronized (this)
		{
			groups.clear();
			props.clear();
			myAddress = 0;
		}
	}
}
