package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Deletes the selected screens. The screen shown is never deleted: the view goes to another
 * screen first, and a group keeps at least one screen.
 */
public class NavDeleteAction extends WBAbstractAction
{
	private TreePath[] paths;

	/**
	 * @param context the whiteboard
	 * @param housing the menu holding the item
	 * @param paths the selected navigator paths
	 */
	public NavDeleteAction(WhiteboardContext context, Object housing, TreePath[] paths)
	{
		super(context, housing, "NavDeleteAction");
		setPaths(paths);
	}

	/** Takes the selected paths; the action is enabled if they hold screens that may be deleted. */
	public void setPaths(TreePath[] paths)
	{
		this.paths = paths;
		List<ScreenModel> screens = NavPaths.screens(paths);
		setEnabled(!screens.isEmpty() && screens.stream().allMatch(ScreenModel::canDelete));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		delete(context, NavPaths.screens(paths));
	}

	/**
	 * Deletes screens that may be deleted, leaving each group at least one screen.
	 */
	public static void delete(WhiteboardContext context, List<ScreenModel> screens)
	{
		for (ScreenModel screen : screens)
		{
			ScreenModel root = screen.getRoot();
			if (!screen.canDelete() || screen.getParent() == null
				|| (screen.getParent() == root && root.getScreenCount() < 2))
			{
				continue;
			}
			ScreenModel shown = (context.getController() == null) ? null : context.getController().getScreen();
			for (ScreenModel up = shown; up != null; up = up.getScreenParent())
			{
				if (up == screen)
				{
					ScreenModel other = root.getScreenAt((root.getIndex(screen) == 0) ? 1 : 0);
					context.getController().gotoUIScreen(other.getObjectID(), true);
					break;
				}
			}
			context.getDataModel().removeScreenModel(screen);
			screen.delete();
		}
	}
}
