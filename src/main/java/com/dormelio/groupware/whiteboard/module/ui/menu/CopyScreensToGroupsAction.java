package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.GroupManager;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Copies the selected screens, with their tools and sub-screens, to the front of every room
 * (breakout group) other than the main one. Only a chair may.
 */
public class CopyScreensToGroupsAction extends WBAbstractAction
{
	private final TreePath[] paths;

	/**
	 * @param context the whiteboard
	 * @param housing the menu holding the item
	 * @param paths the selected navigator paths
	 */
	public CopyScreensToGroupsAction(WhiteboardContext context, Object housing, TreePath[] paths)
	{
		super(context, housing, "CopyScreensToGroupsAction");
		this.paths = paths;
		setEnabled(context.isChair() && !NavPaths.screens(paths).isEmpty());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		List<ScreenRoot> rooms = new ArrayList<>();
		WBNode groups = context.getDataModel().getRoot();
		for (int i = 0; i < groups.getScreenCount(); i++)
		{
			WBNode group = groups.getScreenNodeAt(i);
			if (group instanceof ScreenRoot && !GroupManager.MAIN_GROUP_ID.equals(((ScreenRoot) group).getGroupID()))
			{
				rooms.add((ScreenRoot) group);
			}
		}
		ActionUtilities.duplicateScreensToGroups(context, NavPaths.screens(paths).toArray(new ScreenModel[0]),
			rooms.toArray(new ScreenRoot[0]));
	}
}
