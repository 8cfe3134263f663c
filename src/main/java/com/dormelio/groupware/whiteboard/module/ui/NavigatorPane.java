package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DataModel;
import com.dormelio.groupware.whiteboard.dataModel.DataModelListener;
import com.dormelio.groupware.whiteboard.dataModel.DisplayModel;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.util.SwingRunnerSupport;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.TreePath;

/**
 * The navigator of the whiteboard: a tree of the screen groups and their screens, the row of the
 * screen shown marked. A double click goes to a screen, the right button offers the screen menu.
 * The display model is built from the data model and built again whenever screens are added or
 * removed; a name typed in the tree renames the screen.
 */
public class NavigatorPane extends AbstractNavigator implements DataModelListener
{
	private final DisplayModel displayModel;

	private final Runnable rebuild = new Runnable()
	{
		@Override
		public void run()
		{
			fill();
		}
	};

	/**
	 * @param context the whiteboard; its bean must be the module's WhiteboardBean
	 */
	public NavigatorPane(WhiteboardContext context)
	{
		super(context);
		DataModel dataModel = context.getDataModel();
		if (dataModel.getDisplayModel() == null)
		{
			dataModel.setDisplayModel(new DisplayModel(new DisplayNode())
			{
				/** A name typed in the tree renames the screen. */
				@Override
				public void valueForPathChanged(TreePath path, Object newValue)
				{
					dataModel.valueForPathChanged(path, newValue);
					nodeChanged((DisplayNode) path.getLastPathComponent());
				}
			});
		}
		displayModel = dataModel.getDisplayModel();
		fill();
		setModel(displayModel);
		setMotionAdapter(new MainNavMouseAdapter(context, this));
		setPreferredSize(new Dimension(NAV_WIDTH, NAV_HEIGHT));
		dataModel.addDataModelListener(this);
		if (context.getController() instanceof ControllerPane)
		{
			((ControllerPane) context.getController()).getCanvas().addScreenGotoListener((from, to) -> markShown());
		}
	}

	/** Marks the row of the screen the controller shows. */
	private void markShown()
	{
		ScreenModel shown = context.getController().getScreen();
		TreePath path = null;
		for (Enumeration nodes = ((DisplayNode) displayModel.getRoot()).breadthFirstEnumeration(); nodes
			.hasMoreElements();)
		{
			DisplayNode node = (DisplayNode) nodes.nextElement();
			if (shown != null && node.whiteboardPeer() == shown)
			{
				path = new TreePath(node.getPath());
			}
		}
		((MainNavDndTree) navigatorTree).setCurrentScreenPath(path);
	}

	/** @return the paths of the screens selected in the tree, or null if none is */
	public TreePath[] getSelectionPaths()
	{
		return navigatorTree.getSelectionPaths();
	}

	@Override
	protected DndTree newDndTreeInstance(WhiteboardContext context)
	{
		MainNavDndTree tree = new MainNavDndTree(context);
		tree.setCellRenderer(new MainNavScreenCellRenderer(context));
		return tree;
	}

	/**
	 * Builds the display nodes of the groups and screens under the root again; the groups and
	 * screens open before stay open, and the first group is opened.
	 */
	private void fill()
	{
		DisplayNode top = (DisplayNode) displayModel.getRoot();
		Set<WBNode> open = new HashSet<>();
		Enumeration<TreePath> expanded = (navigatorTree == null) ? null
			: navigatorTree.getExpandedDescendants(new TreePath(top));
		while (expanded != null && expanded.hasMoreElements())
		{
			open.add(((DisplayNode) expanded.nextElement().getLastPathComponent()).whiteboardPeer());
		}
		top.removeAllChildren();
		WBNode groups = context.getDataModel().getRoot();
		if (groups != null)
		{
			for (int i = 0; i < groups.getScreenCount(); i++)
			{
				WBNode group = groups.getScreenNodeAt(i);
				if (group instanceof ScreenModel)
				{
					DisplayNode node = addNode(top, (ScreenModel) group);
					if (group instanceof ScreenRoot)
					{
						((ScreenRoot) group).setDisplayPeer(node);
					}
				}
			}
		}
		displayModel.reload();
		if (navigatorTree != null)
		{
			for (Enumeration nodes = top.breadthFirstEnumeration(); nodes.hasMoreElements();)
			{
				DisplayNode node = (DisplayNode) nodes.nextElement();
				if (node != top && open.contains(node.whiteboardPeer()))
				{
					navigatorTree.expandPath(new TreePath(node.getPath()));
				}
			}
			navigatorTree.expandRow(0);
			if (context.getController() != null)
			{
				markShown();
			}
		}
	}

	private DisplayNode addNode(DisplayNode parent, ScreenModel screen)
	{
		DisplayNode node = new DisplayNode(screen);
		parent.add(node);
		for (int i = 0; i < screen.getChildCount(); i++)
		{
			addNode(node, screen.getChildAt(i));
		}
		return node;
	}

	@Override
	public void nodeAdded(WBNode node, WBNode parent)
	{
		if (node instanceof ScreenModel)
		{
			SwingRunnerSupport.invokeLater(rebuild);
		}
	}

	@Override
	public void nodeRemoved(WBNode node, int index, WBNode parent)
	{
		if (node instanceof ScreenModel)
		{
			SwingRunnerSupport.invokeLater(rebuild);
		}
	}

	/** Hides the navigator's dialog. */
	@Override
	void frameClosing(WindowEvent e)
	{
		e.getWindow().setVisible(false);
	}

	/** Keys are handled by the tree itself. */
	@Override
	public void keyReleased(KeyEvent e)
	{
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
	}
}
