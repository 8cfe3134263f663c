package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

import javax.swing.tree.TreePath;

/**
 * Moves the selected screens last among their sibling screens.
 */
public class MoveScreenBottomAction extends MoveScreenAction
{
	/**
	 * @param context the whiteboard
	 * @param housing the menu holding the item
	 * @param paths the selected navigator paths
	 */
	public MoveScreenBottomAction(WhiteboardContext context, Object housing, TreePath[] paths)
	{
		super(context, housing, "MoveScreenBottomAction", paths, ToolOrder.BOTTOM);
	}
}
