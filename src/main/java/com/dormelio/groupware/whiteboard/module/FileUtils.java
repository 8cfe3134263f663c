package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.AbstractWBFileFilter;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.module.ui.FileChoice;
import com.dormelio.groupware.whiteboard.module.ui.WBDSaveDialog;
import com.dormelio.gui.component.FileSaveDialog;
import com.dormelio.gui.component.FileSaveDialogFactory;
import com.dormelio.gui.component.FileSaveDialogFactoryImpl;
import com.dormelio.util.I18n;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.tree.TreePath;

/**
 * The file work of the whiteboard: choosing the file to save to, saving with a progress dialog,
 * and finding the screens of navigator paths.
 */
public final class FileUtils
{
	private static final I18n i18n = I18n.create(FileUtils.class);

	private static final FileSaveDialogFactory dialogs = new FileSaveDialogFactoryImpl();

	private FileUtils()
	{
	}

	/**
	 * Finds the whiteboard nodes shown at the ends of navigator paths.
	 *
	 * @param paths the paths, or null for none
	 * @return the nodes, in the order of the paths
	 */
	public static WBNode[] createScreensFromPaths(TreePath[] paths)
	{
		List<WBNode> nodes = new ArrayList<WBNode>();
		for (int i = 0; paths != null && i < paths.length; i++)
		{
			Object last = paths[i].getLastPathComponent();
			WBNode node = (last instanceof DisplayNode) ? ((DisplayNode) last).whiteboardPeer()
				: (last instanceof WBNode) ? (WBNode) last : null;
			if (node != null)
			{
				nodes.add(node);
			}
		}
		return nodes.toArray(new WBNode[0]);
	}

	/**
	 * Asks the user for a file to save to, in a save dialog that offers the given filters; the
	 * file name gets the extension of the filter chosen.
	 *
	 * @param context the whiteboard context (its frame is the dialog's parent)
	 * @param lastFile the file saved last, whose directory the dialog opens in, or null
	 * @param filters the filters; the first is selected
	 * @return the choice, whose file is null if the user cancelled
	 */
	public static FileChoice getSaveFile(WhiteboardContext context, File lastFile, AbstractWBFileFilter[] filters)
	{
		FileSaveDialog chooser = dialogs.makeFileSaveDialog((lastFile == null) ? null : lastFile.getParentFile());
		chooser.setDialogTitle(i18n.getString(StringsProperties.FILEUTILS_SAVEDIALOGTITLE));
		chooser.setAcceptAllFileFilterUsed(false);
		for (AbstractWBFileFilter filter : filters)
		{
			chooser.addChoosableFileFilter(filter);
			chooser.setRequiredSuffix(filter, filter.getExtension());
		}
		chooser.setFileFilter(filters[0]);
		boolean approved = chooser.showSaveDialog(context.getDialogParentFrame()) == JFileChooser.APPROVE_OPTION;
		return new FileChoice(approved ? chooser.getSelectedFile() : null);
	}

	/**
	 * Saves to a file with a save processor, showing its progress in a modal dialog over the
	 * whiteboard's frame; returns when the save has ended.
	 *
	 * @param context the whiteboard context
	 * @param path the file to write
	 * @param saveProcessor the processor, given its screens
	 */
	public static void saveThisFile(WhiteboardContext context, String path, SaveProcessor saveProcessor)
	{
		saveProcessor.setFileToSave(new File(path));
		WBDSaveDialog dialog = new WBDSaveDialog(context, context.getDialogParentFrame(),
			i18n.getString(StringsProperties.FILEUTILS_SAVEDIALOG), path, true);
		dialog.processFile(true, saveProcessor);
		dialog.dispose();
	}
}
