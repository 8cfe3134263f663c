package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Helpers for the display tree of the navigator.
 */
public final class DisplayUtilities
{
	private DisplayUtilities()
	{
	}

	/**
	 * Selects all screens beside the selected ones: every child of the parents of the paths.
	 *
	 * @param paths the selected paths
	 * @param context the whiteboard
	 * @param tree the tree to select in
	 */
	public static void selectPeerScreens(TreePath[] paths, WhiteboardContext context, JTree tree)
	{
		if (paths == null)
		{
			return;
		}
		Set<TreePath> parents = new LinkedHashSet<>();
		for (TreePath path : paths)
		{
			if (path.getParentPath() != null)
			{
				parents.add(path.getParentPath());
			}
		}
		List<TreePath> peers = new ArrayList<>();
		for (TreePath parent : parents)
		{
			TreeNode node = (TreeNode) parent.getLastPathComponent();
			for (int i = 0; i < node.getChildCount(); i++)
			{
				peers.add(parent.pathByAddingChild(node.getChildAt(i)));
			}
		}
		tree.setSelectionPaths(peers.toArray(new TreePath[0]));
	}
}
