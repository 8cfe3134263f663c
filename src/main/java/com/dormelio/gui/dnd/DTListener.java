package com.dormelio.gui.dnd;

import com.dormelio.gui.GUIDebug;
import com.dormelio.platform.Platform;
import com.dormelio.util.log.LogSupport;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

/**
 * Adapts AWT drop-target events to a DataFlavorManager, which picks the flavor and the
 * DropHelperInterface that validates and receives the data. The listener tracks one helper across
 * a drag so it can tell that helper when it stops being the current one.
 */
public class DTListener implements DropTargetListener
{

	public static final int DEFAULT_DROP_ACTIONS = DnDConstants.ACTION_COPY;

//======================================================  STATIC UTILITIES
//============================================================== __________

	/**
	 *  Create a simple DropTarget that accepts only one kind of data flavor.
	 *  Only {@link DnDConstants#ACTION_COPY}
	 *  drop actions are allowed.
	 *
	 *  @param  comp  the component to register as a drop target
	 *  @param  flavor   the data flavor to accept
	 *  @param  helper   the helper that will handle the drop
	 *  @return the created DropTarget
	 */
	public static DropTarget createSimpleDropTarget(Component comp,
			DataFlavor flavor,
			DropHelperInterface helper)
	{
		DataFlavorManager mgr = new DataFlavorManager();
		mgr.addDataFlavor(flavor, helper, 1);
		DTListener dtl = new DTListener(mgr);
		// The DropTarget gets the same actions that drop() later accepts, so the two agree unless
		// setDropActions is called afterwards.
		return new DropTarget(comp, dtl.getDropActions(), dtl);
	}


	/**
	 *  Create a simple DropTarget that accepts only one kind of data flavor,
	 *  with the given allowable drop actions.
	 *
	 *  @param  comp  the component to register as a drop target
	 *  @param  flavor   the data flavor to accept
	 *  @param  helper   the helper that will handle the drop
	 *  @param  dropActions  the value to use for
	 *         {@link java.awt.dnd.DropTarget#DropTarget(Component,int,DropTargetListener)}
	 *  @return the created DropTarget
	 */
	public static DropTarget createSimpleDropTarget(Component comp,
			DataFlavor flavor,
			DropHelperInterface helper,
			int dropActions)
	{
		DataFlavorManager mgr = new DataFlavorManager();
		mgr.addDataFlavor(flavor, helper, 1);
		DTListener dtl = new DTListener(mgr, dropActions);
		return new DropTarget(comp, dtl.getDropActions(), dtl);
	}


	/**
	 * When this is set, drags are accepted without looking at flavors or data, and all checking
	 * happens in drop().
	 */
	private static final boolean NO_FLAVOR_UNTIL_DROP =
		(Platform.getOS() == 202)
			&& (!Platform.checkJavaVersion("1.5.0_16+"));

//================================================  INSTANCE DATA MEMBERS
//============================================================== __________

	private DataFlavorManager  dfManager;
	private int  dropActions = DnDConstants.ACTION_NONE;
	/**
	 * The helper that was last sent code 1 and has not yet been sent code 3; null when no helper
	 * is current.
	 */
	private DropHelperInterface  prevHelper = null;

//=============================================================  CONSTRUCT
//============================================================== __________

	/**
	 *  Constructs a DTListener with no known data flavors.  To be of any use,
	 *  subclasses must add at least one supported data flavor.
	 */
	protected DTListener()
	{
		// Has no flavors and ACTION_NONE drop actions until a subclass configures both.
		dfManager = new DataFlavorManager();
		return;
	}


	/**
	 *  Constructor with a given DataFlavorManager and default drop actions of
	 *  {@link DnDConstants#ACTION_COPY}.
	 *
	 *  @param  dfManager  the DataFlavorManager to use
	 */
	public DTListener(DataFlavorManager dfManager)
	{
		this(dfManager, DEFAULT_DROP_ACTIONS);
	}


	/**
	 *  Constructor with a given DataFlavorManager and specified drop actions.
	 *
	 *  @param  dfManager  the DataFlavorManager to use
	 *  @param  dropActions  the drop actions to allow, the logical OR of any of
	 *         the following values: DnDConstants.ACTION_NONE,
	 *         DnDConstants.ACTION_COPY, DnDConstants.ACTION_MOVE,
	 *         DnDConstants.ACTION_LINK, DnDConstants.ACTION_COPY_OR_MOVE
	 */
	public DTListener(DataFlavorManager dfManager, int dropActions)
	{
		this.dfManager = dfManager;
		this.dropActions = dropActions;
		return;
	}

//==========================================================  CONFIGURATION
//============================================================== __________

	/**
	 *  Get the drop actions that will be allowed.
	 *
	 *  @return the corresponding data member
	 */
	public int getDropActions()
	{
		return dropActions;
	}


	/**
	 *  Set the drop actions that will be allowed.  The added actions become
	 *  eligible to be the drop action in dragging operations, but a given drag
	 *  operation might not select a drop action that isn't specified in the
	 *  dragSourceOps parameter of
	 *  {@link java.awt.dnd.DragSource#createDefaultDragGestureRecognizer}.
	 *
	 *  @param  actions  the value to use for
	 *          {@link java.awt.dnd.DropTarget#DropTarget(Component,int,DropTargetListener)}
	 */
	public void setDropActions(int actions)
	{
		// Changes only what drop() accepts; a DropTarget already built from getDropActions() keeps
		// the value it was given.
		dropActions = actions;
		return;
	}

//===========================================  LISTENER INTERFACE: REQUIRED
//============================================================== __________

	public void dragEnter(DropTargetDragEvent evt)
	{
		try
		{
			if (GUIDebug.DATA_FLAVORS.show())
			{
				LogSupport.message(DTListener.class, "dragEnter", "available DataFlavors:");
				DataFlavor[]  fl = evt.getCurrentDataFlavors();
				for (int i = 0; i < fl.length; ++i)
					LogSupport.message(DTListener.class, "dragEnter", (i + 1) + ": " + fl[i].getMimeType());
			}
			// Accept or reject before any helper is notified, so a helper exception cannot leave
			// the drag unanswered.
			boolean accepted = isDragOk(evt);
			if (accepted)
				evt.acceptDrag(evt.getDropAction());
			else
			{
				if (GUIDebug.DATA_FLAVORS.show())
					LogSupport.message(DTListener.class, "dragEnter", "Flavour not suported");
				evt.rejectDrag();
			}
			DataFlavor  chosen = dfManager.chooseBestFlavor(evt.getTransferable());
			DropHelperInterface  helper = dfManager.getDropHelper(chosen);
			// The old helper gets code 3 when the best flavor now maps to another helper or the
			// drag is rejected, so it is told exactly once before it is dropped.
			if ((prevHelper != null) && (prevHelper != helper || !accepted))
			{
				prevHelper.updateUI(3,
						evt.getDropTargetContext(), null,
						evt.getDropAction(), evt.getLocation());
				prevHelper = null;
			}
			// On a rejected drag no helper is made current, and the next accepted event starts
			// again with code 1.
			if (accepted)
			{
				if (helper != null)
					helper.updateUI(1,
							evt.getDropTargetContext(), chosen,
							evt.getDropAction(), evt.getLocation());
				prevHelper = helper;
			}
		}
		catch (Throwable t)
		{
			// Any failure, including one from a helper, leaves the drag rejected.
			LogSupport.exception(this, "dragEnter", t, true);
			evt.rejectDrag();
		}
		return;
	}


	public void dragOver(DropTargetDragEvent evt)
	{
		try
		{
			boolean accepted = isDragOk(evt);
			if (accepted)
				evt.acceptDrag(evt.getDropAction());
			else
			{
				if (GUIDebug.DATA_FLAVORS.show())
					LogSupport.message(DTListener.class, "dragOver", "Flavour not suported");

				evt.rejectDrag();
			}
			DataFlavor  chosen = dfManager.chooseBestFlavor(evt.getTransferable());
			DropHelperInterface  helper = dfManager.getDropHelper(chosen);
			if ((prevHelper != null) && (prevHelper != helper || !accepted))
			{
				prevHelper.updateUI(3,
						evt.getDropTargetContext(), null,
						evt.getDropAction(), evt.getLocation());
				prevHelper = null;
			}
			if (accepted)
			{
				// prevHelper is null here on the first accepted event or just after a switch, so a
				// new helper always gets code 1 before its first code 2.
				if (prevHelper == null && helper != null)
					helper.updateUI(1,
							evt.getDropTargetContext(), chosen,
							evt.getDropAction(), evt.getLocation());
				// Code 2 is sent on every accepted dragOver, including the one that sent code 1.
				if (helper != null)
					helper.updateUI(2,
							evt.getDropTargetContext(), chosen,
							evt.getDropAction(), evt.getLocation());
				prevHelper = helper;
			}
		}
		catch (Throwable t)
		{
			LogSupport.exception(this, "dragOver", t, true);
			evt.rejectDrag();
		}
		return;
	}


	public void dropActionChanged(DropTargetDragEvent evt)
	{
		try
		{
			boolean accepted = isDragOk(evt);
			if (accepted)
				evt.acceptDrag(evt.getDropAction());
			else
			{
				if (GUIDebug.DATA_FLAVORS.show())
					LogSupport.message(DTListener.class, "dropActionChanged", "Flavour not suported");
				evt.rejectDrag();
			}
			DataFlavor  chosen = dfManager.chooseBestFlavor(evt.getTransferable());
			DropHelperInterface  helper = dfManager.getDropHelper(chosen);
			if ((prevHelper != null) && (prevHelper != helper || !accepted))
			{
				prevHelper.updateUI(3,
						evt.getDropTargetContext(), null,
						evt.getDropAction(), evt.getLocation());
				prevHelper = null;
			}
			if (accepted)
			{
				// Same ordering as dragOver: code 1 for a newly current helper, then code 4 for
				// the action change.
				if (prevHelper == null && helper != null)
					helper.updateUI(1,
							evt.getDropTargetContext(), chosen,
							evt.getDropAction(), evt.getLocation());
				if (helper != null)
					helper.updateUI(4,
							evt.getDropTargetContext(), chosen,
							evt.getDropAction(), evt.getLocation());
				prevHelper = helper;
			}
		}
		catch (Throwable t)
		{
			LogSupport.exception(this, "dropActionChanged", t, true);
			evt.rejectDrag();
		}
		return;
	}


//===========================================  LISTENER INTERFACE: OPTIONAL
//============================================================== __________

	public void dragExit(DropTargetEvent evt)
	{
		if (prevHelper != null)
		{
			// No drag event is available here, so helpers must accept ACTION_NONE and a null
			// location with code 3.
			prevHelper.updateUI(3,
					evt.getDropTargetContext(), null,
					DnDConstants.ACTION_NONE, null);
			prevHelper = null;
		}
		return;
	}


	public void drop(DropTargetDropEvent evt)
	{
		// The drop is accepted with the configured actions before the data is read, so even a
		// rejected drop still goes through acceptDrop.
		evt.acceptDrop(dropActions);
		try
		{
			DataFlavor  chosen = dfManager.chooseBestFlavor(evt.getTransferable());
			if (GUIDebug.DATA_FLAVORS.show())
				LogSupport.message(DTListener.class, "drop", "Flavour: " + chosen);
			// Every path below ends with exactly one dropComplete call, false for no flavor,
			// invalid data, a failed handoff or an exception.
			if (chosen == null)
			{
				evt.dropComplete(false);
				return;
			}
			DropHelperInterface  helper = dfManager.getDropHelper(chosen);
			if (GUIDebug.DATA_FLAVORS.show())
				LogSupport.message(DTListener.class, "drop", "helper: " + helper);

			if (!helper.isDataValid(evt.getTransferable(), chosen, evt.getDropAction(), evt.getLocation()))
			{
				evt.dropComplete(false);
				return;
			}

			// The helper gets its own copy of the location, so changes to it do not reach the
			// event.
			if (helper.objectDropped(evt.getTransferable(), chosen, new Point(evt.getLocation()), null))
				evt.dropComplete(true);
			else
				evt.dropComplete(false);
		}
		catch (Throwable t)
		{
			LogSupport.exception(this, "drop", t, true);
			evt.dropComplete(false);
		}
		finally
		{
			// Cleared without sending code 3, so the next drag starts with code 1 for whichever
			// helper it picks.
			prevHelper = null;
		}
		return;
	}

//==========================================================  IMPLEMENTATION
//============================================================== __________

	private boolean isDragOk(DropTargetDragEvent evt)
	{
		// The flavor and data checks below are skipped entirely in this mode.
		if (NO_FLAVOR_UNTIL_DROP)
			return true;

		try
		{
			Transferable  xfer = evt.getTransferable();
			// Checked in this order: a supported flavor, then a best flavor, then the helper's own
			// validation of the data at the current action and location.
			if (!dfManager.isFlavorSupported(xfer))
				return false;

			DataFlavor  chosen = dfManager.chooseBestFlavor(evt.getTransferable());
			if (chosen == null)
				return false;

			DropHelperInterface  helper = dfManager.getDropHelper(chosen);
			if (helper.isDataValid(xfer, chosen, evt.getDropAction(), evt.getLocation()))
				return true;

			return false;
		}
		catch (Throwable t)
		{
			LogSupport.exception(this, "isDragOk", t, true);
			return false;
		} // catch Throwable
	}

} // class DTListener
