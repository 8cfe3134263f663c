package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenPasteEntry;
import com.dormelio.groupware.whiteboard.module.ui.NewScreenDialog;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Makes a new screen after, before, at the end of, or under the selected screens, or several
 * through the new screen dialog.
 */
public class NavNewMenu extends WBAbstractJMenu
{
	private TreePath[] paths;

	/**
	 * @param context the whiteboard
	 * @param housing the menu holding this menu
	 * @param paths the selected navigator paths
	 */
	public NavNewMenu(WhiteboardContext context, Object housing, TreePath[] paths)
	{
		super(context, housing, "NavNewMenu");
		new NewAction(context, this, "NavNewAfterAction", 1);
		new NewAction(context, this, "NavNewBeforeAction", 4);
		new NewAction(context, this, "NavNewAtEndAction", 2);
		new NewAction(context, this, "NavNewSubTopicAction", ActionUtilities.SUBTOPIC);
		new NewAction(context, this, "NavNewScreensAction", 0);
		setPaths(paths);
	}

	/** Takes the selected paths; enabled if they hold screens. */
	public void setPaths(TreePath[] paths)
	{
		this.paths = paths;
		setEnabled(!NavPaths.screens(paths).isEmpty());
	}

	/**
	 * Makes one screen at a relation to each selected screen; relation 0 opens the dialog.
	 */
	private class NewAction extends WBAbstractAction
	{
		private final int relation;

		NewAction(WhiteboardContext context, Object housing, String name, int relation)
		{
			super(context, housing, name);
			this.relation = relation;
		}

		@Override
		public boolean isInteractive()
		{
			return "NavNewScreensAction".equals(getPropertiesName());
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			List<ScreenModel> targets = NavPaths.screens(paths);
			if (relation == 0)
			{
				new NewScreenDialog(context).setVisible(true, targets.toArray(new ScreenModel[0]));
				return;
			}
			for (ScreenPasteEntry entry : ActionUtilities.determinePastedParents(
				targets.toArray(new ScreenModel[0]), context, relation))
			{
				if (entry.screen.canCreate())
				{
					ActionUtilities.createScreen(null, context, null, entry.screen, entry.index, false);
				}
			}
		}
	}
}
