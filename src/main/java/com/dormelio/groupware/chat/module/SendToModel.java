package com.dormelio.groupware.chat.module;

import com.dormelio.groupware.Chair;
import com.dormelio.groupware.ChairProtocol;
import com.dormelio.groupware.LabelProps;
import com.dormelio.groupware.chat.ChatDebug;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientEvent;
import com.dormelio.jinx.ClientGroup;
import com.dormelio.jinx.ClientGroupEvent;
import com.dormelio.jinx.ClientGroupListener;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.ClientListener;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunner;
import com.dormelio.util.log.Logger;
import com.google.inject.Inject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * This class represents the data model for the room send to drop down.
 */
public class SendToModel implements ComboBoxModel, ClientListener,
    ClientGroupListener, PropertyChangeListener
{
    public static final I18n i18n = I18n.create(SendToModel.class);
    /** String for 'All Rooms'. */
    private String toAllRooms = null;
    /** String for 'All'. */
    private String toAll = null;
    /** String for 'Moderators'. */
    private String toChairs = null;
    /** String for 'Selected'. */
    private String toSelected = null;
    /** Client whose group determines the listed participants. */
    private Client client = null;
    /** List of clients. */
    private ClientList clients = null;
    /** Current selection. */
    private String selected = null;
    /** List of items. */
    private ArrayList items = null;
    /** Flags whether the local user is a chair. */
    private volatile boolean isChair = false;
    /** Flags whether chat to a specific name is enabled. */
    private boolean enabled = false;
    /** Flags whether the room is moderated. */
    private boolean moderated = false;
    /** Flags whether the external relay client is logged in. */
    private boolean external = false;
    /** Lock for listeners. */
    private Object listenerLock = new Object();
    /** List of data listeners. */
    private ArrayList dataListeners = new ArrayList();
    /** List of selection invalidation listeners. */
    private ArrayList invListeners = new ArrayList();

    private ChairProtocol chairProtocol;
    private SwingRunner swingRunner;
    private Logger log;

    /**
     * Creates a new instance of the <code>SendToModel</code> class using a
     * new client.
     */
    public SendToModel()
    {
        // setClient must run before resetLabels, because the Moderators label is read from the
        // client list that setClient installs.
        setClient(new Client());
        resetLabels();
    }

    /**
     * Creates a new instance of the <code>SendToModel</code> class.
     *
     * @param    c Connection to the 'self' client namespace.
     */
    public SendToModel(Client c)
    {
        setClient(c);
        resetLabels();
    }

    /**
     * Used to inject an instance of the chair protocol.
     *
     * @param    cp Chair protocol instance.
     */
    @Inject
    public void initChairProtocol(ChairProtocol cp)
    {
        chairProtocol = cp;
    }

    /**
     * Used to inject a SwingRunner instance.
     *
     * @param    sr SwingRunner instance.
     */
    @Inject
    public void initSwingRunner(SwingRunner sr)
    {
        swingRunner = sr;
    }

    /**
     * Used to inject a Logger instance.
     *
     * @param    log Logger instance.
     */
    @Inject
    public void initLogger(Logger log)
    {
        this.log = log;
    }

    /**
     * Sets the client and updates state according to that client.
     *
     * @param    c New client to use.
     */
    public void setClient(Client c)
    {
        // Listeners come off the old client and its list before going onto the new ones, so events
        // from the previous client stop arriving here.
        if(this.client != null)
        {
            this.client.removeClientGroupListener(this);
        }

        this.client = c;

        if(this.client != null)
        {
            this.client.addClientGroupListener(this);
        }

        if(clients != null)
        {
            clients.removeClientListener(this);
            clients.removePropertyChangeListener("chair",
                this);
            clients.removePropertyChangeListener("Label.Moderators",
                this);
        }

        if(client == null)
        {
            clients = null;
        }
        else
        {
            clients = client.getClientList();
        }

        if(clients != null)
        {
            clients.addClientListener(this);
            clients.addPropertyChangeListener("chair",
                this);
            clients.addPropertyChangeListener("Label.Moderators", this);
        }

        // This is the fallback rule used throughout: Moderators when the room is moderated and
        // chat to a name is disabled, otherwise All.
        if(moderated && !enabled)
        {
            selected = toChairs;
        }
        else
        {
            selected = toAll;
        }

        // Listeners learn of the forced selection before the list is rebuilt.
        fireSelectionInvalidated();
        clearItems(true);
    }

    /**
     * Sets whether chat to name is enabled.
     *
     * @param    enable true if chat to name is enabled.
     * @param    broadcast true if chat to all should be forced, false for no
     *           selection change
     */
    public void setEnabled(boolean enable, boolean broadcast)
    {
        String target;

        this.enabled = enable;

        if(!this.enabled)
        {
            if(this.moderated)
            {
                target = toChairs;
            }
            else
            {
                target = toAll;
            }

            // This is an identity comparison. It matches only when selected was assigned from the
            // same label field.
            if(this.selected != target)
            {
                this.selected = target;
                fireSelectionInvalidated();
                clearItems(true);
            }
            else
            {
                clearItems(false);
            }
        }
        else if(broadcast && !this.toAll.equals(this.selected))
        {
            this.selected = toAll;
            fireSelectionInvalidated();
            clearItems(true);
        }
        else
        {
            clearItems(false);
        }
    }

    /**
     * Gets whether chat to name is enabled.
     *
     * @return    true if chat to name is enabled, false otherwise.
     */
    public boolean isEnabled()
    {
        return this.enabled;
    }

    /**
     * Sets whether an external client is logged in.  If true then the
     * <code>To Selected</code> option will be added to the list, otherwise
     * it'll be removed.
     *
     * @param    enable true if custom names are allowed, false otherwise.
     */
    public void setExternalAllowed(boolean enable)
    {
        this.external = enable;

        // The Selected entry is listed only while external is true, so a selection of it must move
        // to a listed entry when it is turned off.
        if(!this.external && this.toSelected.equals(this.selected))
        {
            if(this.enabled || !this.moderated)
            {
                this.selected = toAll;
            }
            else
            {
                this.selected = toChairs;
            }

            fireSelectionInvalidated();
            clearItems(true);
        }
        else
        {
            clearItems(false);
        }
    }

    /**
     * Gets the state of the <code>External</code> flag.
     *
     * @return    true if the external client is logged in.
     */
    public boolean isExternalAllowed()
    {
        return this.external;
    }

    /**
     * Called to update the selected item.
     *
     * @param    anItem New item being selected.
     */
    public void setSelectedItem(Object anItem)
    {
        // A null item selects All. An empty string, which getElementAt returns for a bad index, is
        // ignored, so the selection stays unchanged.
        String check = (anItem == null) ? this.toAll : (String) anItem;

        if(!check.equals(""))
        {
            this.selected = check;
            fireContentsChanged();
        } // if
    } // setSelectedItem


    /**
     * Gets the currently selected item.
     *
     * @return    Item currently selected.
     */
    public Object getSelectedItem()
    {
        return this.selected;
    } // getSelectedItem


    /**
     * Gets the current size of the item list.
     *
     * @return    Item count.
     */
    public int getSize()
    {
        // The items list is guarded by this object's monitor and is rebuilt lazily on first access
        // after being cleared.
        synchronized(this)
        {
            checkItems();

            return this.items.size();
        }
    } // getSize


    /**
     * Gets the item at the specified index.
     *
     * @param    index Index into the items list.
     *
     * @return    Item at the specified index.  An empty string is reported if
     *      an error occurs.
     */
    public Object getElementAt(int index)
    {
        Object item = null;

        synchronized(this)
        {
            checkItems();

            try
            {
                item = this.items.get(index);
            } // try
            catch(IndexOutOfBoundsException ex)
            {
                // An out-of-range index yields "" instead of throwing.
                item = "";
            } // catch
        }

        return item;
    } // getElementAt


    /**
     * Adds a list data listener.
     *
     * @param    l New listener to add.
     */
    public void addListDataListener(ListDataListener l)
    {
        // Listener lists are copy-on-write. The fire methods iterate a snapshot without locking,
        // so adding or removing during a notification does not disturb it.
        synchronized(this.listenerLock)
        {
            if(!this.dataListeners.contains(l))
            {
                ArrayList newList = new ArrayList(this.dataListeners);

                newList.add(l);
                this.dataListeners = newList;
            } // if
        }
    } // addListDataListener


    /**
     * Removes a list data listener.
     *
     * @param    l Listener to remove.
     */
    public void removeListDataListener(ListDataListener l)
    {
        synchronized(this.listenerLock)
        {
            ArrayList newList = new ArrayList(this.dataListeners);

            newList.remove(l);
            this.dataListeners = newList;
        }
    } // removeListDataListener


    /**
     * Adds a selection invalidation listener.
     *
     * @param    l Listener to add.
     */
    public void addSelectionInvalidationListener(SelectionInvalidationListener l)
    {
        synchronized(this.listenerLock)
        {
            if(!this.invListeners.contains(l))
            {
                ArrayList newList = new ArrayList(this.invListeners);

                newList.add(l);
                this.invListeners = newList;
            } // if
        }
    } // addSelectionInvalidationListener


    /**
     * Removes a selection invalidation listener.
     *
     * @param    l Listener to remove
     */
    public void removeSelectionInvalidationListener(SelectionInvalidationListener l)
    {
        synchronized(this.listenerLock)
        {
            ArrayList newList = new ArrayList(this.invListeners);

            newList.remove(l);
            this.invListeners = newList;
        }
    } // removeSelectionInvalidationListener


    /**
     * Rebuilds the items list.
     */
    private void checkItems()
    {
        // A null items list means the list is stale. The rebuild order is All Rooms (chairs only),
        // All, Moderators (when moderated), Selected (when external), then participants.
        if(this.items != null)
        {
            return;
        }

        this.items = new ArrayList();

        if(this.isChair)
        {
            this.items.add(toAllRooms);
        }

        this.items.add(toAll);

        // add the 'To Moderators'
        if(this.moderated)
        {
            this.items.add(toChairs);
        }

        if(this.external)
        {
            this.items.add(toSelected);
        }

        short grp = this.client.getGroupID();
        Chair chair = chairProtocol.fetchChair(clients);
        ClientInfo ci;

        for(Iterator i = this.clients.visibleIterator(); i.hasNext();)
        {
            ci = (ClientInfo) i.next();

            // The local user is never offered as a target.
            if(ci.isMe())
            {
                continue;
            }
            Object channelOpenForClient = ci.getProperty("directMessagingChatActive");
            // A participant is listed only when the direct-messaging property is present and not
            // FALSE. Beyond that, the local user must be a chair, or the participant must be in
            // the same group or in the chair set.
            if (channelOpenForClient != null && !Boolean.FALSE.equals(channelOpenForClient))
            {
                if(this.isChair || (ci.getGroupID() == grp) ||
                                                    chair.contains(ci.getAddress()))
                {
                    this.items.add(ci.getDisplayName());
                }
            }
        }
        // Delivery is deferred through swingRunner, so listeners run after the monitor held by
        // getSize or getElementAt is released.
        fireContentsChanged();
    }

    /**
     * Called to handle updates to the various label types that are dynamic
     * and change their values.
     */
    private void resetLabels()
    {
        // The trailing space marks static entries for isStaticSelection. For example, "All"
        // becomes "All ".
        String oldAllRooms = toAllRooms, oldAll = toAll, oldChairs = toChairs, oldSelected = toSelected;
        toAllRooms = i18n.getString(StringsProperties.SENDTOMODEL_ALLROOMS)+" ";
        toAll = i18n.getString(StringsProperties.SENDTOMODEL_ALL)+" ";
        // This label comes from the client list, so it is only correct once clients is set.
        toChairs = LabelProps.get(clients, "Label.Moderators") + " ";
        toSelected = i18n.getString(StringsProperties.SENDTOMODEL_SELECTED)+" ";
        // setClient ran before the labels existed, so the first selection is set here.
        if(selected == null) selected = toAll;
        else if(selected.equals(oldChairs)) selected = toChairs;
        else if(selected.equals(oldAllRooms)) selected = toAllRooms;
        else if(selected.equals(oldAll)) selected = toAll;
        else if(selected.equals(oldSelected)) selected = toSelected;

        clearItems(true);
    }

    /**
     * De-references the list of items to cause a reconstruction the next
     * time a list access is made.
     *
     * @param    notify Flags whether a list updated notification should be
     *           fired.
     */
    private void clearItems(boolean notify)
    {
        // Only the reference reset is locked. The notification is fired outside the monitor.
        synchronized(this)
        {
            this.items = null;
        }

        if(notify)
        {
            fireContentsChanged();
        }
    }

    /**
     * @return    true if the current selection is a static selection, as
     *      opposed to an entry in the user selection area.
     */
    private boolean isStaticSelection()
    {
        // A selection ending in a space is one of the fixed labels. This relies on participant
        // display names not ending in a space.
        return this.selected.endsWith(" ");
    }

    /**
     * Called when a client is added to the client list (i.e. joins the session).
     *
     * @param    e Event object describing the client.
     */
    public void onAddClient(ClientEvent e)
    {
        ClientInfo ci = clients.get(e.getAddress());
        
        if(ChatDebug.CHAT.show() && ci != null)
        {
        	System.out.println("A new client( " + ci.getName() + ") has joined the session, it was added to the user dropdown");
        }
        
        // The client may already be absent from the list, in which case there is nothing to
        // rebuild.
        if(ci == null)
        {
            return;
        }

        // Only clients the local user could see in the list force a rebuild, and no notification
        // is fired.
        if(ci.isMe() || (ci.getGroupID() == this.client.getGroupID()) ||
           this.isChair)
        {
            clearItems(false);
        }
    } // onAddClient


    /**
     * Called when a client is removed from the client list (i.e. leaves the
     * session).
     *
     * @param    e Event object describing the client.
     */
    public void onRemoveClient(ClientEvent e)
    {
        String name = e.getName();
        boolean me = e.isMe();
        ClientInfo ci = clients.get(e.getAddress());
        
        if(ChatDebug.CHAT.show() && ci != null)
        {
        	System.out.println("A client( " + ci.getName() + ") has left the session, it was removed from the user dropdown");
        }

        // A missing ClientInfo is treated as relevant, so the list is rebuilt anyway.
        if(me || this.isChair || (ci == null) ||
           (ci.getGroupID() == this.client.getGroupID()))
        {
            // any remove from my group clears items
            clearItems(false);
        } // if

        // A selection naming the departing client falls back to All or Moderators.
        if(name.equals(this.selected))
        {
            if(this.enabled || !this.moderated)
            {
                this.selected = toAll;
            }
            else
            {
                this.selected = toChairs;
            }

            fireSelectionInvalidated();
            clearItems(true);
        }
    } // onRemoveClient


    /**
     * Called when a client group is created.
     *
     * @param    e Event object describing the group.
     */
    public void clientGroupCreated(ClientGroupEvent e)
    {
    } // clientGroupCreated


    /**
     * Called when a client group is deleted.
     *
     * @param    e Event object describing the group.
     */
    public void clientGroupDeleted(ClientGroupEvent e)
    {
    } // clientGroupDeleted


    /**
     * Called when a client group is renamed.
     *
     * @param    e Event object describing the new group name.
     */
    public void clientGroupRenamed(ClientGroupEvent e)
    {
    } // clientGroupRenamed


    /**
     * Called when a client group is altered. In this case this means clients
     * were added to or removed from the group.
     *
     * @param    e Event object describing the changes.
     */
    public void clientGroupChanged(ClientGroupEvent e)
    {
        if(ChatDebug.CHAT.show())
        {
        	System.out.println("A client was moved to a breakout room, we need to " +
        					"update the user list");
        }
    	
        // A chair's list does not depend on group membership, so group moves are ignored.
        if(this.isChair)
        {
            return;
        } // if

        ClientGroup grp = clients.getClientGroup(client.getGroupID());

        // Only moves into or out of the local user's own group affect this list.
        if((e.getGroup() != grp) && (e.getPreviousGroup() != grp))
        {
            return;
        } // if

        ClientInfo ci = e.getClient();
        boolean invalidate = false;

        if(ci.isMe())
        {
            // When the local user moves, a private target outside the new group is kept only if it
            // is in the chair set.
            if(!isStaticSelection())
            {
                ClientInfo sel = clients.get(this.selected);
                Chair chair = ChairProtocol.getChair(clients);

                if((chair != null) && (sel != null))
                {
                    invalidate = !chair.contains(sel.getAddress());
                } // if
            } // if
        } // if
        else
        {
            // Another client leaving the local group invalidates the selection only if that client
            // was the selected target.
            invalidate = (e.getPreviousGroup() == grp) &&
                         ci.getDisplayName().equals(selected);
        } // else

        if(invalidate)
        {
            if(this.enabled || !this.moderated)
            {
                this.selected = toAll;
            } // if
            else
            {
                this.selected = toChairs;
            } // else

            fireSelectionInvalidated();
        } // if

        // The list is always rebuilt, but listeners are notified only when the selection was
        // forced to change.
        clearItems(invalidate);
    } // clientGroupChanged


    /**
     * Called when either the 'chair' property or the 'Moderators' label
     * changes.
     *
     * @param    e Change notification.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        if(e.getPropertyName().equals("chair"))
        {
            boolean wasChair = this.isChair;
            boolean invalidate = false;
            Chair chair = chairProtocol.makeChair(client, e.getNewValue());
            ClientInfo ci;
            ClientInfo sel;

            this.isChair = chair.isMe();

            // A null old value means a chair has just appeared, so the room becomes moderated; a
            // null new value means no chair remains.
            if(e.getOldValue() == null)
            {
                this.moderated = true;
            }

            if(e.getNewValue() == null)
            {
                this.moderated = false;
            }

            // After losing chair rights, a private target is still valid only if it is in the same
            // group or in the chair set.
            if(wasChair && !this.isChair && !isStaticSelection())
            {
                sel = clients.get(this.selected);
                invalidate = (sel == null) || (client == null) ||
                             ((sel.getGroupID() != client.getGroupID()) &&
                              !chair.contains(sel.getAddress()));
            }

            // The same check applies to any non-chair holding a participant selection, including
            // one whose chair set just changed.
            if(!isStaticSelection() && !this.isChair)
            {
                ci = clients.get(this.selected);

                if(ci == null)
                {
                    invalidate = true;
                }
                else if((ci.getGroupID() != client.getGroupID()) &&
                        !chair.contains(ci.getAddress()))
                {
                    invalidate = true;
                }
            }

            if(invalidate)
            {
                if(this.enabled || !this.moderated)
                {
                    this.selected = toAll;
                }
                else
                {
                    this.selected = toChairs;
                }

                fireSelectionInvalidated();
                clearItems(true);
            }
            else
            {
                clearItems(false);
            }
        }
        else if(e.getPropertyName().equals("Label.Moderators"))
        {
            resetLabels();
        }
    } // propertyChange


    /**
     * Fires a list contents changed notification on the list listeners.
     */
    private void fireContentsChanged()
    {
        if(this.dataListeners.isEmpty())
        {
            return;
        }
        
        // Until a SwingRunner is injected, content-change notifications are dropped.
        if (this.swingRunner == null)
        {
        	return;
        }
        
        this.swingRunner.invokeLater(new Runnable()
                    {
                    	public void run()
                    	{
                    		ListDataEvent  e = new ListDataEvent(SendToModel.this, ListDataEvent.CONTENTS_CHANGED, 0, -1);
							Iterator i = dataListeners.iterator();
							ListDataListener l;

							while(i.hasNext())
							{
									l = (ListDataListener) i.next();

									try
									{
											l.contentsChanged(e);
									}
									catch(Throwable t)
									{
										// A failing listener is logged, and the remaining
										// listeners are still notified.
										log.exception(this, "fireContentsChanged", t, true);
									}
							}	
                    	}
                    });
        
    }

    /**
     * Fires a selection invalidation notification.
     */
    private void fireSelectionInvalidated()
    {
        // Unlike content changes, invalidation listeners are called synchronously on the caller's
        // thread.
        SelectionInvalidationEvent e = new SelectionInvalidationEvent(
                                                                      this,
                                                                      this.selected);
        Iterator i = invListeners.iterator();
        SelectionInvalidationListener l;

        while(i.hasNext())
        {
            l = (SelectionInvalidationListener) i.next();

            try
            {
                l.selectionInvalidated(e);
            }
            catch(Throwable t)
            {
                this.log.exception(this, "fireSelectionInvalidated", t, true);
            }
        }
    }

    /**
     * returns the string used for the label of the 'to Moderators' listing
     *
     * @return    the 'to Moderators' label.
     */
    public String getToChairs()
    {
        return toChairs;
    }
    
    public String getToAllRooms()
    {
        return toAllRooms;
    }

    public String getToAll()
    {
        return toAll;
    }

    public String getToSelected()
    {
        return toSelected;
    }

    public ChairProtocol getChairProtocol()
    {
        return chairProtocol;
    }
}
