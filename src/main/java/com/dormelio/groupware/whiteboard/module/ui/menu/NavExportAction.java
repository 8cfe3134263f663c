package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.AbstractWBFileFilter;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.module.FileUtils;
import com.dormelio.groupware.whiteboard.module.PDFSaveProcessor;
import com.dormelio.groupware.whiteboard.module.SaveProcessor;
import com.dormelio.groupware.whiteboard.module.WBDSaveProcessor;
import com.dormelio.groupware.whiteboard.module.WhiteboardPDFFileFilter;
import com.dormelio.groupware.whiteboard.module.WhiteboardWBDFileFilter;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Saves the selected screens, down to a depth of sub-screens, as a whiteboard file or a PDF
 * (by the name's extension).
 */
public class NavExportAction extends WBAbstractAction
{
	private TreePath[] paths;

	private final int depth;

	/**
	 * @param context the whiteboard
	 * @param popup the menu holding the item
	 * @param paths the selected navigator paths
	 * @param depth how many levels of sub-screens are saved
	 */
	public NavExportAction(WhiteboardContext context, Object popup, TreePath[] paths, int depth)
	{
		super(context, popup, "NavExportAction");
		this.depth = depth;
		setPaths(paths);
	}

	/** Takes the selected paths; enabled if they hold screens that may be saved. */
	public void setPaths(TreePath[] paths)
	{
		this.paths = paths;
		List<ScreenModel> screens = NavPaths.screens(paths);
		setEnabled(!screens.isEmpty() && screens.stream().allMatch(ScreenModel::canSave));
	}

	@Override
	public boolean isInteractive()
	{
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		File file = FileUtils.getSaveFile(context, context.fileToSave,
			new AbstractWBFileFilter[] { new WhiteboardWBDFileFilter(), new WhiteboardPDFFileFilter() }).getFile();
		if (file != null)
		{
			SaveProcessor processor = file.getName().toLowerCase().endsWith(".pdf") ? new PDFSaveProcessor(context)
				: new WBDSaveProcessor(context);
			processor.setScreensToProcess(NavPaths.screens(paths).toArray(new ScreenModel[0]));
			processor.setDepth(depth);
			FileUtils.saveThisFile(context, file.getPath(), processor);
			if (!processor.getFileSaveError())
			{
				context.fileToSave = file;
			}
		}
	}
}
