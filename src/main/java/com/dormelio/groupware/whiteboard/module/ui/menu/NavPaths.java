package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.ScreenName;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.GroupToolModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * The screens of navigator tree paths, and copies of screens.
 */
final class NavPaths
{
	private NavPaths()
	{
	}

	/**
	 * @return the screens (not groups) the paths end at, in path order; none for null paths
	 */
	static List<ScreenModel> screens(TreePath[] paths)
	{
		List<ScreenModel> screens = new ArrayList<>();
		if (paths != null)
		{
			for (TreePath path : paths)
			{
				Object node = path.getLastPathComponent();
				Object peer = (node instanceof DisplayNode) ? ((DisplayNode) node).whiteboardPeer() : null;
				if (peer instanceof ScreenModel && !(peer instanceof ScreenRoot))
				{
					screens.add((ScreenModel) peer);
				}
			}
		}
		return screens;
	}

	/**
	 * Copies a screen, with its tools and sub-screens, under a parent.
	 *
	 * @param index the position of the copy among the parent's screens
	 * @return the copy
	 */
	static ScreenModel copyScreen(WhiteboardContext context, ScreenModel screen, ScreenModel parent, int index)
		throws CloneNotSupportedException
	{
		ScreenName name = new ScreenName(context, screen.getScreenName(),
			screen.getScreenNameAttribute().isASystemGeneratedScreenName());
		ScreenModel copy = ActionUtilities.createScreen(name, context, screen.getScreenSize(), parent, index, false);
		for (Iterator iter = screen.iterateTools(); iter.hasNext();)
		{
			copy.add(copyTool((AbstractToolModel) iter.next()));
		}
		for (int i = 0; i < screen.getScreenCount(); i++)
		{
			copyScreen(context, screen.getScreenAt(i), copy, i);
		}
		return copy;
	}

	private static AbstractToolModel copyTool(AbstractToolModel tool) throws CloneNotSupportedException
	{
		AbstractToolModel copy = (AbstractToolModel) tool.clone();
		if (tool instanceof GroupToolModel)
		{
			for (Iterator iter = ((GroupToolModel) tool).iterateTools(); iter.hasNext();)
			{
				((GroupToolModel) copy).add(copyTool((AbstractToolModel) iter.next()));
			}
		}
		return copy;
	}
}
