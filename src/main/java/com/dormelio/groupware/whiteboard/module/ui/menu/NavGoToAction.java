package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Shows the selected screen.
 */
public class NavGoToAction extends WBAbstractAction
{
	private TreePath[] paths;

	/**
	 * @param context the whiteboard
	 * @param housing the menu holding the item
	 * @param paths the selected navigator paths
	 */
	public NavGoToAction(WhiteboardContext context, Object housing, TreePath[] paths)
	{
		super(context, housing, "NavGoToAction");
		setPaths(paths);
	}

	/** Takes the selected paths; the action is enabled if they hold exactly one screen. */
	public void setPaths(TreePath[] paths)
	{
		this.paths = paths;
		setEnabled(NavPaths.screens(paths).size() == 1);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		List<ScreenModel> screens = NavPaths.screens(paths);
		if (screens.size() == 1)
		{
			context.getController().gotoUIScreen(screens.get(0).getObjectID(), true);
		}
	}
}
