package com.dormelio.groupware.whiteboard;

import com.dormelio.framework.imps.Imps;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.conference.GroupManager;
import com.dormelio.groupware.whiteboard.conference.WhiteboardDataProcessor;
import com.dormelio.groupware.whiteboard.dataModel.DataModel;
import com.dormelio.groupware.whiteboard.dataModel.DataModelListener;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ControllerPaneInterface;
import com.dormelio.groupware.whiteboard.listeners.DeleteListener;
import com.dormelio.groupware.whiteboard.module.StringsProperties;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.jinx.ClientList;
import com.dormelio.util.I18n;
import com.dormelio.util.event.ThrowableListener;
import com.dormelio.util.log.LogSupport;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The hub of one whiteboard: its data model and the services around it (IDs of clients and
 * objects, templates, media, access entries, chairs, groups, and the sharing of changes with the
 * conference). A client context holds a user's whiteboard; a server context serves the conference
 * and keeps the public screens; the recorder responder, which the conference server hosts, is the
 * server. The context hears of every node added to the model and passes it
 * on for sharing.
 */
public class WhiteboardContext implements DataModelListener
{
	/** An empty client list. */
	public static final Short[] NO_CLIENTS = new Short[0];

	/** An empty list to iterate. */
	public static final List EMPTY_ARRAYLIST = Collections.unmodifiableList(new ArrayList());

	/** The default screen size. */
	public static final Dimension DEFAULT_SIZE = new Dimension(1014, 835);

	/** The file last saved to, offered for the next save. */
	public File fileToSave;

	private final boolean server;

	private final boolean recorder;

	private final I18n i18n = I18n.create(this);

	private final TemplateRegistry templateRegistry = new TemplateRegistry(this);

	private final ObjectManager objectManager = new ObjectManager(this);

	private final MediaCache mediaCache = new MediaCache();

	private final ACLManager aclManager = new ACLManager(this);

	private final IDProcessor idProcessor = new IDProcessor(this);

	private final ChairManager chairManager = new ChairManager(this);

	private final GroupManager groupManager = new GroupManager(this);

	private final DataExporter dataExporter = new DataExporter(this);

	private final Map<String, Object> commStateData = new HashMap<>();

	private final List<DeleteListener> deleteListeners = new ArrayList<>();

	private final DataModel dataModel;

	private Imps imps;

	private volatile boolean registryOnline;

	private volatile boolean clientOnline;

	private volatile WhiteboardDataProcessor dataProcessor;

	private volatile long conferenceUID;

	private volatile ClientList clientList;

	private volatile ControllerPaneInterface controller;

	private volatile Object bean;

	private volatile Frame dialogParentFrame;

	private volatile double scaleX = 1.0;

	private volatile double scaleY = 1.0;

	private volatile boolean scaleMasked;

	private volatile AbstractToolModel[] toolClipboard;

	private volatile ScreenModel[] screenClipboard;

	private final List<CanvasChangeListener> canvasListeners = new ArrayList<>();

	private final ThrowableListener throwableListener = new ThrowableListener()
	{
		@Override
		public void exceptionThrown(Exception e)
		{
			LogSupport.exception(WhiteboardContext.this, "listener", e, true);
		}

		@Override
		public void errorThrown(Error e)
		{
			LogSupport.exception(WhiteboardContext.this, "listener", e, true);
		}
	};

	/**
	 * @param server true for the server's whiteboard, false for a client's
	 * @param recorder true for a context that records the conference rather than serving a user
	 */
	public WhiteboardContext(boolean server, boolean recorder)
	{
		this.server = server;
		this.recorder = recorder;
		dataModel = new DataModel(this);
	}

	// ---------------------------------------------------------------- flags and setup

	/** @return true for a client's whiteboard */
	public boolean isClient()
	{
		return !server;
	}

	/** @return true for a recorder, whose synchronisation state is not kept for reconnects */
	public boolean isPlayback()
	{
		return recorder;
	}

	/** @return false: system-generated screen names are kept as they are */
	public boolean isRenamingSystemGeneratedNames()
	{
		return false;
	}

	/** Sets the program's registry of plug-in interfaces. */
	public void setImps(Imps imps)
	{
		this.imps = imps;
	}

	/** @return the program's registry of plug-in interfaces, or null */
	public Imps getImps()
	{
		return imps;
	}

	/** Sets whether the template registry takes part in the conference. */
	public void setRegistryOnline(boolean registryOnline)
	{
		this.registryOnline = registryOnline;
	}

	/** @return true while the template registry takes part in the conference */
	public boolean isRegistryOnline()
	{
		return registryOnline;
	}

	/** Sets whether the local client is in the conference. */
	public void setClientOnline(boolean clientOnline)
	{
		this.clientOnline = clientOnline;
	}

	/** @return true while the local client is in the conference */
	public boolean isClientOnline()
	{
		return clientOnline;
	}

	/** Stops the conference services: nothing more is sent. */
	public void svcStop()
	{
		if (dataProcessor != null)
		{
			dataProcessor.setChannel(null);
		}
	}

	/** @return the conference this whiteboard last took part in */
	public long getConferenceUID()
	{
		return conferenceUID;
	}

	/** Sets the conference this whiteboard takes part in. */
	public void setConferenceUID(long conferenceUID)
	{
		this.conferenceUID = conferenceUID;
	}

	/** @return the conference's client list, or null */
	public ClientList getClientList()
	{
		return clientList;
	}

	/** Sets the conference's client list. */
	public void setClientList(ClientList clientList)
	{
		this.clientList = clientList;
	}

	// ---------------------------------------------------------------- services

	/** @return the data model */
	public DataModel getDataModel()
	{
		return dataModel;
	}

	/** @return the map of client addresses to IDs */
	public IDProcessor getIDProcessor()
	{
		return idProcessor;
	}

	/** @return the sharing of changes with the conference */
	public DataExporter getDataExporter()
	{
		return dataExporter;
	}

	/** @return the template registry */
	public TemplateRegistry getTemplateRegistry()
	{
		return templateRegistry;
	}

	/** @return the map of object IDs to nodes */
	public ObjectManager getObjectManager()
	{
		return objectManager;
	}

	/** @return the media cache */
	public MediaCache getMediaCache()
	{
		return mediaCache;
	}

	/** @return the access entry manager */
	public ACLManager getACLManager()
	{
		return aclManager;
	}

	/** @return the chair manager */
	public ChairManager getChairManager()
	{
		return chairManager;
	}

	/** @return the groups (rooms) */
	public GroupManager getGroupManager()
	{
		return groupManager;
	}

	/** @return the link to the conference channel, or null */
	public WhiteboardDataProcessor getDataProcessor()
	{
		return dataProcessor;
	}

	/** Sets the link to the conference channel. */
	public void setDataProcessor(WhiteboardDataProcessor dataProcessor)
	{
		this.dataProcessor = dataProcessor;
	}

	/** @return the view of the whiteboard, or null where there is none */
	public ControllerPaneInterface getController()
	{
		return controller;
	}

	/** Sets the view of the whiteboard. */
	public void setController(ControllerPaneInterface controller)
	{
		this.controller = controller;
	}

	/** @return state the conference messages keep between connections */
	public Map<String, Object> getCommStateData()
	{
		return commStateData;
	}

	// ---------------------------------------------------------------- actions

	/**
	 * Goes to a screen.
	 *
	 * @param screenUID the screen
	 * @param show true to show it in the view, if there is one
	 */
	public void gotoScreen(Long screenUID, boolean show)
	{
		if (show && screenUID != null && controller != null)
		{
			controller.gotoUIScreen(screenUID, false);
		}
	}

	/**
	 * @return the addresses of all known clients except the given one and the local one
	 */
	public short[] participantsExcept(short address)
	{
		List<Short> addresses = new ArrayList<>();
		Short mine = (clientList == null) ? null : Short.valueOf(clientList.getMyAddress());
		for (Iterator iter = idProcessor.getClientIdEntryIterator(); iter.hasNext();)
		{
			Short a = (Short) ((Map.Entry) iter.next()).getKey();
			if (a.shortValue() != address && !a.equals(mine))
			{
				addresses.add(a);
			}
		}
		short[] result = new short[addresses.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = addresses.get(i).shortValue();
		}
		return result;
	}

	/** Passes a changed attribute on for sharing. */
	public void fireAttributeChange(AbstractAttribute attribute)
	{
		dataExporter.attributeChanged(attribute);
	}

	/** Adds a listener for deleted objects. */
	public void addDeleteListener(DeleteListener listener)
	{
		synchronized (deleteListeners)
		{
			deleteListeners.add(listener);
		}
	}

	/** Removes a listener for deleted objects. */
	public void removeDeleteListener(DeleteListener listener)
	{
		synchronized (deleteListeners)
		{
			deleteListeners.remove(listener);
		}
	}

	/** Tells the delete listeners, and the conference, that an object is being deleted. */
	public void fireDelete(Long id)
	{
		Object node = objectManager.getObjectFromMap(id);
		if (node instanceof WBNode)
		{
			dataExporter.nodeDeleted((WBNode) node);
		}
		List<DeleteListener> listeners;
		synchronized (deleteListeners)
		{
			listeners = new ArrayList<>(deleteListeners);
		}
		for (DeleteListener listener : listeners)
		{
			try
			{
				listener.onDelete(id);
			}
			catch (RuntimeException ex)
			{
				LogSupport.exception(this, "fireDelete", ex, true);
			}
		}
	}

	@Override
	public void nodeAdded(WBNode node, WBNode parent)
	{
		dataExporter.nodeAdded(node);
	}

	@Override
	public void nodeRemoved(WBNode node, int index, WBNode parent)
	{
	}

	// ---------------------------------------------------------------- user interface

	/** @return the module bean that shows this whiteboard, or null */
	public Object getBean()
	{
		return bean;
	}

	/** Sets the module bean that shows this whiteboard. */
	public void setBean(Object bean)
	{
		this.bean = bean;
	}

	/** @return the frame dialogs of the whiteboard belong to, or null */
	public Frame getDialogParentFrame()
	{
		return dialogParentFrame;
	}

	/** Sets the frame dialogs of the whiteboard belong to. */
	public void setDialogParentFrame(Frame dialogParentFrame)
	{
		this.dialogParentFrame = dialogParentFrame;
	}

	/** Sets the scale the screens are shown at. */
	public void setScale(double scaleX, double scaleY)
	{
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	/** @return the horizontal scale, 1 while masked */
	public double getScaleX()
	{
		return scaleMasked ? 1.0 : scaleX;
	}

	/** @return the vertical scale, 1 while masked */
	public double getScaleY()
	{
		return scaleMasked ? 1.0 : scaleY;
	}

	/** @return true if the screens are shown scaled (and the scale is not masked) */
	public boolean isScaled()
	{
		return getScaleX() != 1.0 || getScaleY() != 1.0;
	}

	/**
	 * Masks the scale (painting then works unscaled) or unmasks it.
	 *
	 * @return the former mask, to be set back
	 */
	public boolean maskAutoScale(boolean mask)
	{
		boolean old = scaleMasked;
		scaleMasked = mask;
		return old;
	}

	/** @return false: a live whiteboard is never wound to a position of a recording */
	public boolean isSeeking()
	{
		return false;
	}

	/** @return the tools cut or copied, or null */
	public AbstractToolModel[] getToolClipboard()
	{
		return toolClipboard;
	}

	/** Sets the tools cut or copied. */
	public void setToolClipboard(AbstractToolModel[] toolClipboard)
	{
		this.toolClipboard = toolClipboard;
	}

	/** @return the handler of what the whiteboard's listeners throw: it logs it */
	public ThrowableListener getThrowableListener()
	{
		return throwableListener;
	}

	/** @return the screens cut or copied, or null */
	public ScreenModel[] getScreenClipboard()
	{
		return screenClipboard;
	}

	/** Sets the screens cut or copied. */
	public void setScreenClipboard(ScreenModel[] screenClipboard)
	{
		this.screenClipboard = screenClipboard;
	}

	/** @return true if the screen exists and the local client may open it */
	public boolean isAccessible(ScreenModel screen)
	{
		return screen != null && screen.isAccessible();
	}

	/** @return true if the local client is a chair */
	public boolean isChair()
	{
		return idProcessor.isChair(idProcessor.getMyId());
	}

	/** Adds a listener for changes of the canvas. */
	public void addCanvasChangeListener(CanvasChangeListener listener)
	{
		synchronized (canvasListeners)
		{
			canvasListeners.add(listener);
		}
	}

	/** Removes a listener for changes of the canvas. */
	public void removeCanvasChangeListener(CanvasChangeListener listener)
	{
		synchronized (canvasListeners)
		{
			canvasListeners.remove(listener);
		}
	}

	/** Tells the canvas listeners that the canvas changed. */
	public void fireCanvasChangeListeners()
	{
		List<CanvasChangeListener> listeners;
		synchronized (canvasListeners)
		{
			listeners = new ArrayList<>(canvasListeners);
		}
		for (CanvasChangeListener listener : listeners)
		{
			listener.onCanvasChange();
		}
	}

	// ---------------------------------------------------------------- names

	/** @return the name of a client's first work screen */
	public String getDefaultWorkScreenName()
	{
		return i18n.getString(StringsProperties.DATAMODEL_DEFAULTWORKSCREENNAME);
	}

	/** @return the name of the public screen group */
	public String getDefaultPublicGroupName()
	{
		return i18n.getString(StringsProperties.DATAMODEL_DEFAULTCLASSGROUPNAME);
	}

	/** @return the name of the first public screen */
	public String getDefaultPublicScreenName()
	{
		return i18n.getString(StringsProperties.DATAMODEL_DEFAULTCLASSSCREENNAME);
	}
}
