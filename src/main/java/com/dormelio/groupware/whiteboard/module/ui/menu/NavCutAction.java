package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Puts the selected screens on the screen clipboard and takes them out of the whiteboard.
 */
public class NavCutAction extends WBAbstractAction
{
	private TreePath[] paths;

	/**
	 * @param context the whiteboard
	 * @param housing the menu holding the item
	 * @param paths the selected navigator paths
	 */
	public NavCutAction(WhiteboardContext context, Object housing, TreePath[] paths)
	{
		super(context, housing, "NavCutAction");
		setPaths(paths);
	}

	/** Takes the selected paths; enabled if they hold screens that may be copied and deleted. */
	public void setPaths(TreePath[] paths)
	{
		this.paths = paths;
		List<ScreenModel> screens = NavPaths.screens(paths);
		setEnabled(!screens.isEmpty() && screens.stream().allMatch(s -> s.canCopy() && s.canDelete()));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		List<ScreenModel> screens = NavPaths.screens(paths);
		context.setScreenClipboard(screens.toArray(new ScreenModel[0]));
		NavDeleteAction.delete(context, screens);
	}
}
