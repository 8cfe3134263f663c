package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.acl.ACLEntry;
import com.dormelio.groupware.whiteboard.acl.ACLTerm;
import com.dormelio.groupware.whiteboard.attributes.ScreenName;
import com.dormelio.groupware.whiteboard.listeners.DeleteListener;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.util.Debug;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * DataModel holds the data structure for the shared whiteboard. <br>
 * The overall DataModel looks like:<br> <code>
 * <pre>
 *        ------------------------------
 *        |           DataModel        |
 *        |----------------------------|
 *        | DNODE (Default Screen Group)
 *        |     SCREEN (DNODE, DATAOBJECT)
 *        |        SCREEN
 *        |        TOOL (DATAOBJECT)
 *        |        TOOL
 *        |     SCREEN (DNODE, DATAOBJECT)
 *        |        TOOL (DATAOBJECT)
 *        |        TOOL (DATAOBJECT)
 *        -------------------------------
 * </pre>
 * </code>
 *
 */
public class DataModel implements DeleteListener
{
	// ********************************************************
	// ******************** Class Constants *******************
	// ********************************************************

	static final int MODEL_DEFAULT_SIZE = 5;

	// Access to the language handling object variables

	static I18n i18n;

	/**
	 * Fallback i18n for static use before any DataModel is constructed.
	 */
	static
	{
		i18n = I18n.create(new Object()
		{
			// create for the default appcontainer for access to the language
			// bundles
		});
	}

	// ********************************************************
	// ****************** Instance Variables ******************
	// ********************************************************

	ScreenGroups screenGroups = null;

	DisplayModel displayModel = null;

	ScreenRoot privateRoot = null;

	ScreenRoot publicRoot = null;

	List<DataModelListener> listenerList = new ArrayList<>(1);

	WhiteboardContext context = null;

	/**
	 * Constructor for the DataModel.
	 *
	 * @param context the context for this Whiteboard object
	 */
	public DataModel(WhiteboardContext context)
	{
		this.context = context;
		// Replaces the shared static field, so the context of the model built last supplies
		// strings for every instance.
		i18n = I18n.create(context);
		context.addDeleteListener(this);
		// The context is registered as a listener, so it receives every nodeAdded and nodeRemoved
		// event.
		addDataModelListener(context);
	}

	/**
	 * do normal initialization
	 */
	public void initializeScreenGroups()
	{
		// Any failure is logged and not rethrown. screenGroups may be left partly built.
		try
		{
			// Make the root node
			screenGroups = new ScreenGroups(context);
			ScreenModel scrn;

			// Client has only one private group, private ACLs
			if (context.isClient())
			{
				// Add one private group and a screen for editing
				privateRoot = new ScreenRoot(i18n.getString(com.dormelio.groupware.whiteboard.module.StringsProperties.DATAMODEL_DEFAULTWORKGROUPNAME), context);
				privateRoot.setTemplate(context);
				// The root goes into the object map and gets its ACLs before addScreenGroup hands
				// it to the data exporter.
				context.getObjectManager().setObjectInMap(privateRoot);

				// Setup private group ACL
				setPrivateRootACLs(privateRoot);
				addScreenGroup(privateRoot);
				ActionUtilities.createScreen(new ScreenName(context), context, null, privateRoot, Accessibility.SCREEN_VISIBLE, false);

				scrn = privateRoot.getScreenDelegate();
				// Set the screen's ACL
				setPrivateScreenACLs(scrn);

				scrn.getScreenNameAttribute().setASystemGeneratedScreenName(true);
				scrn.setScreenName(context.getDefaultWorkScreenName());
				// Leaving the root non-deletable is what lets getPublicScreens find the public
				// root later by searching.
				privateRoot.setDeletable(false);
				privateRoot.setScreenSize(0, 0);
				privateRoot.getNextScreenSequence();
			}
			// Otherwise create the public group, public ACLs
			else
			{
				// Add one public group and a screen for editing
				publicRoot = new ScreenRoot(context.getDefaultPublicGroupName(), context);
				publicRoot.setTemplate(context);
				context.getObjectManager().setObjectInMap(publicRoot);

				// Set up the public group ACL
				setPublicRootACLs(publicRoot);
				addScreenGroup(publicRoot);
				ActionUtilities.createScreen(new ScreenName(context), context, null, publicRoot, Accessibility.SCREEN_VISIBLE, false);

				scrn = publicRoot.getScreenDelegate();
				scrn.getScreenNameAttribute().setASystemGeneratedScreenName(true);
				scrn.setScreenName(context.getDefaultPublicScreenName());
				// Set the screen's ACL
				setPublicScreenACLs(scrn);
				publicRoot.setDeletable(false);
				publicRoot.setScreenSize(0, 0);
				publicRoot.getNextScreenSequence();
			}
			// Renames regardless of the context's renaming setting.
			normalizeScreenNames(scrn.getRoot(), true);
		}
		catch (Exception ex)
		{
			LogSupport.exception(this, "initializeScreenGroups", ex, true);
		}

	}

	/**
	 * The screen-level terms are applied to the root first, then the root-only terms are layered
	 * on top. setRootACLs comes last.
	 */
	public void setPublicRootACLs(ScreenRoot root)
	{
		setPublicScreenACLs(root);
		root.setEditable(false);
		root.setPrivate(false);
		root.getACLTerm("disribution").setDefaultAllow(true);
		root.getACLTerm("edit background").addAcceptEntry(new ACLEntry(context, ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null, ACLEntry.CHAIR_ROLE));
		ACLTerm visibleACL = root.getACLTerm("visible");
		visibleACL.addDenyEntry(new ACLEntry(context, ACLEntry.ALL_CLIENTS, ACLEntry.NOT_CURRENT_GROUP, null, ACLEntry.ALL_ROLES));
		visibleACL.addDefiningEntry(new ACLEntry(context, ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null, ACLEntry.CHAIR_ROLE));
		root.setRootACLs();
	}

	/**
	 * Every term is cleared before entries are added, so calling this again rebuilds the same
	 * entries. create, delete and "delete others' tools" get a deny for all roles plus a defining
	 * entry for the chair.
	 */
	public void setPublicScreenACLs(ScreenModel scrn)
	{
		clearACL(scrn, "accessible");
		clearACL(scrn, "copy");
		ACLTerm createACL = clearACL(scrn, "create");
		createACL.addDenyEntry(new ACLEntry(context, ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null, ACLEntry.ALL_ROLES));
		createACL.addDefiningEntry(new ACLEntry(context, ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null, ACLEntry.CHAIR_ROLE));
		ACLTerm deleteACL = clearACL(scrn, "delete");
		deleteACL.addDenyEntry(new ACLEntry(context, ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null, ACLEntry.ALL_ROLES));
		deleteACL.addDefiningEntry(new ACLEntry(context, ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null, ACLEntry.CHAIR_ROLE));
		ACLTerm deleteOthersACL = clearACL(scrn, "delete others' tools");
		deleteOthersACL.addDenyEntry(new ACLEntry(context, ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null, ACLEntry.ALL_ROLES));
		deleteOthersACL.addDefiningEntry(new ACLEntry(context, ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null, ACLEntry.CHAIR_ROLE));
		// Reset the "other" access term settings
		clearACL(scrn, "access tools");
		clearACL(scrn, "delete own tools");
		// Reset the "other" term settings
		clearACL(scrn, "disribution");
		clearACL(scrn, "edit background");
		clearACL(scrn, "print");
		clearACL(scrn, "save");
		clearACL(scrn, "set access");
		clearACL(scrn, "visible");
		// Finish by reevaluating the ACLs
		scrn.setScreenACLs();
	}

	/**
	 * Recurses through every nested screen. Each screen is re-evaluated after its own terms are
	 * reset.
	 */
	public static void propagateScreenACLs(ScreenModel screen, boolean privateACL)
	{
		if (privateACL)
		{
			screen.getContext().getDataModel().setPrivateScreenACLs(screen);
		}
		else
		{
			screen.getContext().getDataModel().setPublicScreenACLs(screen);
		}
		// because we've violated screen encapsulation, the following
		// call is needed to reevaluate ACLs over the changed defs
		screen.reEvaluateACLs();
		Iterator iter = screen.iterateScreens();
		while (iter.hasNext())
		{
			Object obj = iter.next();
			if (obj instanceof ScreenModel)
			{
				propagateScreenACLs((ScreenModel) obj, privateACL);
			}
		}
	}

	private ACLTerm clearACL(ScreenModel screen, String aclName)
	{
		ACLTerm aclTerm = screen.getACLTerm(aclName);
		aclTerm.clearAll();
		return aclTerm;
	}

	/**
	 * Unlike the screen variants, this does not clear terms before adding entries.
	 */
	public void setPrivateRootACLs(ScreenRoot root)
	{
		root.setEditable(false);
		root.setPrivate(true);
		ACLEntry groupCreator = new ACLEntry(context, ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null, ACLEntry.GROUP_CREATOR_ROLE);
		root.getACLTerm("set access").addDefiningEntry(groupCreator);
		root.getACLTerm("disribution").setDefaultAllow(false);
		root.getACLTerm("edit background").addDefiningEntry(groupCreator);
		root.getACLTerm("accessible").addDefiningEntry(ACLTerm.GROUP_CREATOR_ENTRY);
		root.setRootACLs();
	}

	/**
	 * create gets a deny for all roles plus a defining entry for the group creator. "visible" is
	 * not cleared here, unlike the public variant.
	 */
	public void setPrivateScreenACLs(ScreenModel scrn)
	{
		ACLTerm createACL = clearACL(scrn, "create");
		createACL.addDenyEntry(new ACLEntry(context, ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null, ACLEntry.ALL_ROLES));
		createACL.addDefiningEntry(new ACLEntry(context, ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null, ACLEntry.GROUP_CREATOR_ROLE));

		// Clear the accessible ACLs from group creator files, if the groups is
		// private,
		// the group create will always have access through the private group
		// restriction
		clearACL(scrn, "accessible");
		clearACL(scrn, "copy");
		ACLTerm deleteOthersACL = clearACL(scrn, "delete others' tools");
		deleteOthersACL.addDenyEntry(new ACLEntry(context, ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null, ACLEntry.ALL_ROLES));
		deleteOthersACL.addDefiningEntry(new ACLEntry(context, ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null, ACLEntry.CHAIR_ROLE));

		// Apply no restrictions to the "other" access terms
		clearACL(scrn, "access tools");
		clearACL(scrn, "delete own tools");
		// Apply no restrictions to the "other" access terms
		clearACL(scrn, "disribution");
		clearACL(scrn, "edit background");
		clearACL(scrn, "print");
		clearACL(scrn, "delete");
		clearACL(scrn, "save");
		clearACL(scrn, "set access");
		scrn.setScreenACLs();
	}

	/**
	 * A callback for when an object is deleted from the shared data model.
	 *
	 * @param id the Long objectID of the object being deleted
	 */
	public void onDelete(java.lang.Long id)
	{
		// If the lookup fails, it is logged and nothing else happens. Only tool models are
		// handled: they are deselected on their owning screen.
		RegisteredTemplate template = null;
		try
		{
			template = (RegisteredTemplate) context.getObjectManager().getObjectFromMap(id);
		}
		catch (Exception ex)
		{
			LogSupport.exception(this, "onDelete", ex, true);
			return;
		}
		if (template instanceof AbstractToolModel)
		{
			ScreenModel screen = ((AbstractToolModel) template).findScreenParent();
			if (screen != null)
			{
				screen.deSelectTool(((AbstractToolModel) template));
			}
		}
	}

	public WBNode getRoot()
	{
		return (screenGroups);
	}

	/**
	 * Used from the tree editor to allow editing of the screen name
	 *
	 * @param path the tree path
	 * @param newValue the new value for the name
	 */
	public void valueForPathChanged(TreePath path, Object newValue)
	{
		// Expects the last path component to be a DisplayNode. Only editable screens accept a
		// String rename.
		Object obj = ((DisplayNode) path.getLastPathComponent()).getUserObject();
		if (obj instanceof ScreenModel)
		{
			ScreenModel screen = ((ScreenModel) obj);
			if (newValue instanceof String && screen.isEditable())
			{
				screen.setScreenNameLocal((String) newValue, false);
			}
		}
	}

	/**
	 * Get the private screens object
	 *
	 * @return the private screen associated with the user (client side)
	 */
	public ScreenRoot getPrivateScreens()
	{
		return (privateRoot);
	}

	/**
	 * Get the public screens object
	 *
	 * @return the public screen (server side)
	 */
	public ScreenRoot getPublicScreens()
	{
		// Just return the public root if set
		if (publicRoot != null)
		{
			// On a client this field is never set by initializeScreenGroups, so the search below
			// is used.
			return publicRoot;
		}
		// Otherwise search for the public group
		if (screenGroups != null)
		{
			Iterator iter = screenGroups.iterateScreens();
			while (iter.hasNext())
			{
				ScreenModel screen = ((ScreenModel) iter.next());
				// Expects every child of screenGroups to be a ScreenModel. The public root is the
				// one non-private, non-deletable ScreenRoot.
				if (!screen.isPrivate() && screen instanceof ScreenRoot && !screen.canDelete())
				{
					return (ScreenRoot) screen;
				}
			}
		}
		return (null);
	}

	/**
	 * Get the screen group Root with the groupID specified
	 *
	 * @return the root with the same group id
	 */
	public ScreenRoot getGroupRoot(Short groupId)
	{
		// The null group maps to the public root
		if (groupId.equals(ACLEntry.NULL_GROUP))
		{
			return getPublicScreens();
		}
		// Search the screen groups for a matching group id
		Iterator iter = screenGroups.iterateScreens();
		while (iter.hasNext())
		{
			// Expects every child of screenGroups to be a ScreenRoot.
			ScreenRoot root = (ScreenRoot) iter.next();
			if (root.getGroupID() == groupId.shortValue())
			{
				return (root);
			}
		}
		// Got nothing, return null
		return (null);
	}

	// ********************************************************
	// ********************* Model Listener *******************
	// ********************************************************

	/**
	 * Adds a dataModeListener.
	 *
	 * @param l
	 *          The listener being added
	 */
	public void addDataModelListener(DataModelListener l)
	{
		synchronized (this)
		{
			// Copy-on-write: the fire methods iterate a snapshot without locking. A change made
			// during an event applies from the next fire on. Duplicates are kept, and remove drops
			// only the first match.
			List<DataModelListener> copy = new ArrayList<>(listenerList);
			copy.add(l);
			listenerList = copy;
		}
	}

	/**
	 * Removes a dataModeListener.
	 *
	 * @param l
	 *          The listener being removed.
	 */
	public void removeDataModelListener(DataModelListener l)
	{
		synchronized (this)
		{
			List<DataModelListener> copy = new ArrayList<>(listenerList);
			copy.remove(l);
			listenerList = copy;
		}
	}

	/**
	 * fires an event to the listener of a node added to the model.
	 *
	 * @param peer
	 *          The node being added.
	 * @param screenGroups
	 *          the parent node
	 */
	public void fireNodeAdded(WBNode peer, WBNode screenGroups)
	{
		// Each listener is isolated: a Throwable is logged and the remaining listeners are still
		// notified.
		for (DataModelListener listener : listenerList)
		{
			try
			{
				listener.nodeAdded(peer, screenGroups);
			}
			catch (Throwable t)
			{
				LogSupport.exception(this, "fireNodeAdded", t, true);
			}
		}
	}

	/**
	 * fires an event to the listener of a node removed from the model.
	 *
	 * @param peer the node being removed.
	 * @param modelIndex the index of the node
	 * @param screenGroups the parent node
	 */
	public void fireNodeRemoved(WBNode peer, int modelIndex, WBNode screenGroups)
	{
		for (DataModelListener listener : listenerList)
		{
			try
			{
				listener.nodeRemoved(peer, modelIndex, screenGroups);
			}
			catch (Throwable t)
			{
				LogSupport.exception(this, "fireNodeRemoved", t, true);
			}
		}
	}

	/**
	 * Adds a logical screen group model.
	 *
	 * @param model the new ScreenGroupModel.
	 */
	public void addScreenGroup(ScreenRoot model)
	{
		Debug.lockEnter(this, "DataModel.addScreenGroup", "DataModel", context.getDataModel());

		synchronized (this)
		{
			// Listeners are notified only after the group is in the tree, parented and passed to
			// the exporter.
			screenGroups.add(model);
			model.setInConference(true);
			model.setParent(screenGroups);

			context.getDataExporter().addToConference(model);

			fireNodeAdded(model, screenGroups);
		}

		Debug.lockLeave(this, "DataModel.addScreenGroup", "DataModel", context.getDataModel());
	}

	/**
	 * Removes the logical screen group.
	 *
	 * @param model the ScreenGroupModel to remove.
	 */
	public void removeScreenGroup(ScreenRoot model)
	{
		Debug.lockEnter(this, "DataModel.removeScreenGroup", "DataModel", context.getDataModel());

		synchronized (this)
		{
			context.getDataExporter().removeFromConference(model);

			// need to remove tree peer from the display model, so it
			// will disappear in the tree
			if (displayModel != null && model.getDisplayPeer() != null)
			{
				displayModel.removeNodeFromParent(model.getDisplayPeer());
			}

			// The index is read before removal, so listeners receive the former position.
			int index = screenGroups.getIndex(model);

			screenGroups.remove(model);
			model.setParent(null);
			model.removePeer();

			fireNodeRemoved(model, index, screenGroups);
		}

		Debug.lockLeave(this, "DataModel.removeScreenGroup", "DataModel", context.getDataModel());
	}

	public DisplayModel getDisplayModel()
	{
		return displayModel;
	}

	public void setDisplayModel(DisplayModel displayModel)
	{
		// A null argument is ignored, so the display model cannot be cleared.
		if (displayModel == null)
		{
			return;
		}

		this.displayModel = displayModel;
	}

	/**
	 * remove a specific screen from its parent in the DataModel.
	 *
	 * @param model the screen model to remove
	 */
	public void removeScreenModel(ScreenModel model)
	{
		Debug.lockEnter(this, "DataModel.removeScreenModel", "DataModel", context.getDataModel());

		synchronized (this)
		{
			// A screen without a parent throws. No listener is notified from here.
			model.getParent().remove(model);
		}

		Debug.lockLeave(this, "DataModel.removeScreenModel", "DataModel", context.getDataModel());
	}

	/**
	 * This method is a trivial dispatch into the two argument method of the same
	 * name, renaming only if the context is set to rename system generated
	 * names.
	 *
	 * @param root the current root screen which is usually all of the screens at
	 *        a given layer.
	 */
	public void normalizeScreenNames(ScreenModel root)
	{
		normalizeScreenNames(root, context.isRenamingSystemGeneratedNames());
	}

	/**
	 * This method will renormalize the names of all screen models back to some
	 * form of sanity whose system generated names are of the form of "Screen
	 * X.Y.Z...". Where X Y and Z etc, are the screen sequence number for each
	 * screen at its layer.
	 *
	 * @param root the current root screen which is usually all of the screens at
	 *        a given layer.
	 * @param rename true means rename, false means not.
	 */
	public void normalizeScreenNames(ScreenModel root, boolean rename)
	{
		// A null root fails instanceof and is ignored.
		if (rename && root instanceof ScreenModel)
		{
			// Reset the index to start at 1 for count purposes.
			int index = 1;

			// Codecs stay blocked for the whole rename pass and are unblocked at the end.
			context.getDataExporter().blockCodecs();

			for (int i = 0; i < root.getScreenCount(); i++)
			{
				// Siblings share one running index. Each child layer restarts at 1.
				index = normalizeScreenNames(root.getScreenAt(i), index, 0);
			}

			context.getDataExporter().unblockCodecs();
		}
	}

	/**
	 * The workhorse for the methods of the same name. It cycles through the
	 * screen models and would rename those with system generated names and no
	 * tools in them; the renaming itself is currently disabled.
	 *
	 * @param obj the screen model
	 * @param index the current index for the screen given by the recursive
	 *        structure
	 * @param level the recursion level for this method
	 *
	 * @return an incremented index on screen models in this layer.
	 */
	private int normalizeScreenNames(Object obj, int index, int level)
	{
		if (obj instanceof ScreenModel)
		{
			ScreenModel screen = (ScreenModel) obj;

			// Ok if it is system generated name and and
			// and the screen model count is zero,
			// we have to update the squence for this
			// layer only if we are reseting the screen
			ScreenName screenName = screen.getScreenNameAttribute();
			boolean systemGenerated = screenName.isASystemGeneratedScreenName();
			systemGenerated &= false;
			systemGenerated &= screen.getToolCount() == 0;

			if (systemGenerated)
			{
				ScreenNameFormat format = ActionUtilities.getScreenNameFormat(screen, context);
				// The index advances only for screens that are renamed. Example: three qualifying
				// siblings become 1, 2, 3.
				String name = format.format(index++);
				// Skips setScreenName when the name would not change.
				if (!name.equals(screenName.getScreenName()))
				{
					screen.setScreenName(name);
				}
			}

			// Now handle any screens. We go down one level and provide a
			// new sequence that starts at 1.
			int childIndex = 1;
			for (int i = 0; i < screen.getScreenCount(); i++)
			{
				childIndex = normalizeScreenNames(screen.getScreenAt(i), childIndex, level + 1);
			}
		}
		return (index);
	}
}
