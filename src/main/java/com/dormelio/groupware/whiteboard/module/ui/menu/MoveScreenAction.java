package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Moves the selected screens among their sibling screens: first, one place up, one place down or
 * last ({@link ToolOrder#TOP}, {@link ToolOrder#FORWARD}, {@link ToolOrder#BACKWARD},
 * {@link ToolOrder#BOTTOM}).
 */
abstract class MoveScreenAction extends WBAbstractAction
{
	private final int how;

	private TreePath[] paths;

	/**
	 * @param context the whiteboard
	 * @param housing the menu holding the item
	 * @param key the action's string key
	 * @param paths the selected navigator paths
	 * @param how where to move, a {@link ToolOrder} constant
	 */
	MoveScreenAction(WhiteboardContext context, Object housing, String key, TreePath[] paths, int how)
	{
		super(context, housing, key);
		this.how = how;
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
		List<ScreenModel> screens = new ArrayList<ScreenModel>();
		for (ScreenModel screen : NavPaths.screens(paths))
			screens.add(screen);
		Collections.sort(screens, new Comparator<ScreenModel>()
		{
			@Override
			public int compare(ScreenModel a, ScreenModel b)
			{
				return Integer.compare(a.getParent().getIndex(a), b.getParent().getIndex(b));
			}
		});
		if (how == ToolOrder.TOP || how == ToolOrder.BACKWARD)
			Collections.reverse(screens);
		for (ScreenModel screen : screens)
		{
			WBNode parent = screen.getParent();
			int index = parent.getIndex(screen);
			int place = (how == ToolOrder.TOP) ? 0 : (how == ToolOrder.FORWARD) ? index - 1
				: (how == ToolOrder.BACKWARD) ? index + 1 : parent.getScreenCount() - 1;
			int target = Math.max(0, Math.min(place, parent.getScreenCount() - 1));
			if (target != index && screen.isEditable())
			{
				parent.remove(screen);
				parent.addScreenAt(screen, target);
			}
		}
	}
}
