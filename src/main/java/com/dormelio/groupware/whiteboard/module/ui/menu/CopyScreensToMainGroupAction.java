package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

/**
 * Copies the selected screens, with their tools and sub-screens, to the front of the main
 * room's public screens. Only a chair may.
 */
public class CopyScreensToMainGroupAction extends WBAbstractAction
{
	private final TreePath[] paths;

	/**
	 * @param context the whiteboard
	 * @param housing the menu holding the item
	 * @param paths the selected navigator paths
	 */
	public CopyScreensToMainGroupAction(WhiteboardContext context, Object housing, TreePath[] paths)
	{
		super(context, housing, "CopyScreensToMainGroupAction");
		this.paths = paths;
		setEnabled(context.isChair() && !NavPaths.screens(paths).isEmpty());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		ScreenRoot main = context.getDataModel().getPublicScreens();
		if (main != null)
		{
			ActionUtilities.duplicateScreensToGroups(context, NavPaths.screens(paths).toArray(new ScreenModel[0]),
				new ScreenRoot[] { main });
		}
	}
}
