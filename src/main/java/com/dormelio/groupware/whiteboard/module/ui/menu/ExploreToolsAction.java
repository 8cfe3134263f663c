/*
 * Shows the screen now on display as a tree of its file form, in a dialog. The action writes the
 * screen to an XML string, reads that string back with a second data file object, and lets that
 * object fill a Swing tree under a root named after the screen. A progress object that ignores
 * every report is passed to the write. Any exception from writing, reading or building the dialog
 * goes to the log, and no dialog is shown.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;
import com.dormelio.groupware.whiteboard.xml.WhiteboardDataFile;
import com.dormelio.gui.swing.CDialog;
import com.dormelio.util.log.LogSupport;

import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows the shown screen as its file form, a tree of elements, texts and attributes.
 */
public class ExploreToolsAction extends WBAbstractAction
{
	/**
	 * @param context the whiteboard
	 * @param popup the menu holding the item
	 */
	public ExploreToolsAction(WhiteboardContext context, Object popup)
	{
		super(context, popup, "ExploreToolsAction");
		// Enabled is decided once here, but the screen is fetched again when the action runs.
		setEnabled(context.getController() != null && context.getController().getScreen() != null);
	}

	@Override
	public boolean isInteractive()
	{
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		ScreenModel screen = context.getController().getScreen();
		try
		{
			// The write and read-back turn the screen into the element tree that treeOutputter
			// walks.
			String xml = new WhiteboardDataFile(context).writeToString(new ScreenModel[] { screen },
				new UnwatchedProgress());
			WhiteboardDataFile file = new WhiteboardDataFile(context);
			file.readDataStream(new BufferedInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(screen.getScreenName());
			// Adds the file's elements, texts and attributes as children of the root.
			file.treeOutputter(root);
			CDialog dialog = new CDialog(context.getDialogParentFrame(), screen.getScreenName(), false);
			dialog.getContentPane().add(new JScrollPane(new JTree(root)));
			dialog.setSize(400, 500);
			dialog.setLocationRelativeTo(context.getDialogParentFrame());
			dialog.setVisible(true);
		}
		catch (Exception ex)
		{
			LogSupport.exception(this, "actionPerformed", ex, true);
		}
	}

	/**
	 * The progress of a write that nobody watches: the tree is made at once.
	 */
	private static class UnwatchedProgress implements ProgressUpdate
	{
		@Override
		public void setFilename(String name)
		{
		}

		@Override
		public void setMaximum(int maximum)
		{
		}

		@Override
		public int getMaximum()
		{
			// Nothing is tracked, so the maximum and the value both stay 0.
			return 0;
		}

		@Override
		public void incrementMaximum(int increment)
		{
		}

		@Override
		public int getValue()
		{
			return 0;
		}

		@Override
		public void setValue(int value)
		{
		}

		@Override
		public void setValue(WBElement element)
		{
		}
	}
}
