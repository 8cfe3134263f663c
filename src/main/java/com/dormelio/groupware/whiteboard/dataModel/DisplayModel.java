package com.dormelio.groupware.whiteboard.dataModel;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree model of the display tree (the navigator) of screen groups and screens. It keeps which
 * paths are expanded, so every tree that views it shows the same expansion.
 */
public class DisplayModel extends DefaultTreeModel
{
	private final Set<TreePath> expanded = new LinkedHashSet<>();

	/**
	 * @param root the top node
	 */
	public DisplayModel(DisplayNode root)
	{
		super(root);
	}

	/**
	 * Makes a tree (already showing this model) a viewer: it gets the expansion kept, and its
	 * expansions and collapses are kept from now on.
	 */
	public void addViewer(JTree tree)
	{
		synchronized (expanded)
		{
			for (TreePath path : expanded)
			{
				tree.expandPath(path);
			}
		}
		tree.addTreeExpansionListener(new TreeExpansionListener()
		{
			@Override
			public void treeExpanded(TreeExpansionEvent event)
			{
				synchronized (expanded)
				{
					expanded.add(event.getPath());
				}
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event)
			{
				synchronized (expanded)
				{
					expanded.remove(event.getPath());
				}
			}
		});
	}
}
