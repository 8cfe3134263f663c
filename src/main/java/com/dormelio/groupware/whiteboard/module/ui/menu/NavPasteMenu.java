package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenPasteEntry;
import com.dormelio.util.log.LogSupport;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Pastes copies of the screens on the screen clipboard after, before, at the end of, or under the
 * selected screens.
 */
public class NavPasteMenu extends WBAbstractJMenu
{
	private TreePath[] paths;

	/**
	 * @param context the whiteboard
	 * @param housing the menu holding this menu
	 * @param paths the selected navigator paths
	 */
	public NavPasteMenu(WhiteboardContext context, Object housing, TreePath[] paths)
	{
		super(context, housing, "NavPasteMenu");
		new PasteAction(context, this, "NavPasteAfterAction", 1);
		new PasteAction(context, this, "NavPasteBeforeAction", 4);
		new PasteAction(context, this, "NavPasteAtEndAction", 2);
		new PasteAction(context, this, "NavPasteSubTopicAction", ActionUtilities.SUBTOPIC);
		setPaths(paths);
	}

	/** Takes the selected paths; enabled if they hold screens and the clipboard holds some. */
	public void setPaths(TreePath[] paths)
	{
		this.paths = paths;
		setEnabled(!NavPaths.screens(paths).isEmpty() && context.getScreenClipboard() != null
			&& context.getScreenClipboard().length > 0);
	}

	/**
	 * Pastes the clipboard's screens at one relation to the selected screens.
	 */
	private class PasteAction extends WBAbstractAction
	{
		private final int relation;

		PasteAction(WhiteboardContext context, Object housing, String name, int relation)
		{
			super(context, housing, name);
			this.relation = relation;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			List<ScreenModel> targets = NavPaths.screens(paths);
			ScreenModel[] clipboard = context.getScreenClipboard();
			if (targets.isEmpty() || clipboard == null)
			{
				return;
			}
			try
			{
				for (ScreenPasteEntry entry : ActionUtilities.determinePastedParents(
					targets.toArray(new ScreenModel[0]), context, relation))
				{
					if (entry.screen.canCreate())
					{
						for (ScreenModel screen : clipboard)
						{
							NavPaths.copyScreen(context, screen, entry.screen, entry.index++);
						}
					}
				}
			}
			catch (CloneNotSupportedException ex)
			{
				LogSupport.exception(this, "actionPerformed", ex, true);
			}
		}
	}
}
