/*
 * Exports the selected tools of a screen as a PNG image. actionPerformed asks for a target file
 * with a PNG filter and hands the screen from proxySelectedTools to an ImageSaveProcessor through
 * FileUtils.saveThisFile. The chosen file becomes the context's default save file only if the
 * processor reports no error.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.AbstractWBFileFilter;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.module.FileUtils;
import com.dormelio.groupware.whiteboard.module.ImageSaveProcessor;
import com.dormelio.groupware.whiteboard.module.ImageWhiteboardWriter;
import com.dormelio.groupware.whiteboard.module.WhiteboardPNGFileFilter;
import com.dormelio.groupware.whiteboard.module.ui.FileChoice;

import java.awt.event.ActionEvent;
import java.io.File;

public class ToolExportImageAction extends WBAbstractAction
{
	ScreenModel screen;

	File fileToSave;

	boolean fileSaveError;

	ImageWhiteboardWriter writer = null;

	public ToolExportImageAction(WhiteboardContext context, Object housing, ScreenModel screen)
	{
		super(context, housing, "ToolExportImageAction");

		this.screen = screen;
		setEnabled(!screen.getSelectedToolList().isEmpty() && screen.canSave());
	}

	public void actionPerformed(ActionEvent e)
	{
		// The context's last saved file is passed in as the starting choice; when the returned
		// choice holds no file, nothing is written and that default stays unchanged.
		FileChoice choice = FileUtils.getSaveFile(context, context.fileToSave,
				new AbstractWBFileFilter[] { new WhiteboardPNGFileFilter() });
		fileToSave = choice.getFile();
		if (fileToSave != null)
		{
			ImageSaveProcessor saveProcessor = new ImageSaveProcessor(context);
			saveProcessor.setScreensToProcess(new ScreenModel[] { screen.proxySelectedTools() });
			saveProcessor.setDepth(1);
			FileUtils.saveThisFile(context, fileToSave.getPath(), saveProcessor);
			// Read after saveThisFile returns; on an error context.fileToSave keeps the previous
			// file, so the next save dialog again starts from the last file that was written.
			fileSaveError = saveProcessor.getFileSaveError();
			if (!fileSaveError)
			{
				context.fileToSave = fileToSave;
			}
		}
	}
}
