package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.gui.ModalDialog;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Writes the chosen screens to a PNG file through an {@link ImageWhiteboardWriter}.
 */
public class ImageSaveProcessor extends SaveProcessor
{
	private volatile ImageWhiteboardWriter writer = null;

	/**
	 * @param context the whiteboard context
	 */
	public ImageSaveProcessor(WhiteboardContext context)
	{
		super(context);
	}

	@Override
	public void saveProcessor(ProgressUpdate progress)
	{
		fileSaveError = false;
		try
		{
			writer = new ImageWhiteboardWriter(fileToSave.getAbsolutePath());
			writer.writeImage(screensToProcess, progress);
		}
		catch (Exception ex)
		{
			Component comp = (progress instanceof Component) ? (Component) progress : context.getDialogParentFrame();
			ModalDialog.showMessageDialog(comp,
				i18n.getString(StringsProperties.IMAGESAVEPROCESSOR_ERROR, ex.getMessage()),
				i18n.getString(StringsProperties.IMAGESAVEPROCESSOR_ERRORTITLE), JOptionPane.ERROR_MESSAGE);
			fileSaveError = true;
		}
		writer = null;
	}

	@Override
	public void endOperation()
	{
		ImageWhiteboardWriter w = writer;
		if (w != null)
		{
			w.endOperation();
		}
	}
}
