package com.dormelio.gui.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * The tree class of the client's windows: a click below or beside the rows clears the selection
 * (through a {@link ClearSelectionMouseAdapter} that subclasses may remove), and
 * {@link #expandAll()} opens every node.
 */
public class CTree extends JTree
{
	private static final long serialVersionUID = 1L;

	/**
	 * A tree showing JTree's sample model.
	 */
	public CTree()
	{
		addMouseListener(new ClearSelectionMouseAdapter());
	}

	/**
	 * @param model the model shown
	 */
	public CTree(TreeModel model)
	{
		super(model);
		addMouseListener(new ClearSelectionMouseAdapter());
	}

	/**
	 * Expand every node, including the ones that come into view as rows open.
	 */
	public void expandAll()
	{
		for (int row = 0; row < getRowCount(); row++)
			expandRow(row);
	}

	/**
	 * Clears the tree's selection when it is pressed where there is no row.
	 */
	public static class ClearSelectionMouseAdapter extends MouseAdapter
	{
		@Override
		public void mousePressed(MouseEvent e)
		{
			JTree tree = (JTree) e.getSource();
			if (tree.getRowForLocation(e.getX(), e.getY()) == -1)
				tree.clearSelection();
		}
	}
}
