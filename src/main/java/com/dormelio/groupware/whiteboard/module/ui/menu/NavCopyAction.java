package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Puts the selected screens on the screen clipboard; pasting copies them.
 */
public class NavCopyAction extends WBAbstractAction
{
	private TreePath[] paths;

	/**
	 * @param context the whiteboard
	 * @param housing the menu holding the item
	 * @param paths the selected navigator paths
	 */
	public NavCopyAction(WhiteboardContext context, Object housing, TreePath[] paths)
	{
		super(context, housing, "NavCopyAction");
		setPaths(paths);
	}

	/** Takes the selected paths; the action is enabled if they hold screens that may be copied. */
	public void setPaths(TreePath[] paths)
	{
		this.paths = paths;
		List<ScreenModel> screens = NavPaths.screens(paths);
		setEnabled(!screens.isEmpty() && screens.stream().allMatch(ScreenModel::canCopy));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		context.setScreenClipboard(NavPaths.screens(paths).toArray(new ScreenModel[0]));
	}
}
