package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

/**
 * Moves the selected screens one place up among their sibling screens.
 */
public class MoveScreenForwardAction extends WBAbstractAction
{
	private TreePath[] paths;

	/**
	 * @param context the whiteboard
	 * @param housing the menu holding the item
	 * @param paths the selected navigator paths
	 */
	public MoveScreenForwardAction(WhiteboardContext context, Object housing, TreePath[] paths)
	{
		super(context, housing, "MoveScreenForwardAction");
		setPaths(paths);
	}

	/** Takes the selected paths; the action is enabled if they hold screens. */
	public void setPaths(TreePath[] paths)
	{
		this.paths = paths;
		setEnabled(!NavPaths.screens(paths).isEmpty());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		for (ScreenModel screen : NavPaths.screens(paths))
		{
			WBNode parent = screen.getParent();
			int index = parent.getIndex(screen);
			int target = Math.max(0, Math.min(index - 1, parent.getScreenCount() - 1));
			if (target != index && screen.isEditable())
			{
				parent.remove(screen);
				parent.addScreenAt(screen, target);
			}
		}
	}
}
