/*
 * Saves the chosen screens as one PNG image through an ImageWhiteboardWriter; any exception goes
 * to SaveErrors, which shows it and marks the save failed.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;

/**
 * Writes the chosen screens to a PNG file through an {@link ImageWhiteboardWriter}.
 */
public class ImageSaveProcessor extends SaveProcessor
{
	/**
	 * Non-null only while saveProcessor runs; volatile, so a call to endOperation on another
	 * thread sees the current writer.
	 */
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
			SaveErrors.report(this, progress, StringsProperties.IMAGESAVEPROCESSOR_ERROR,
				StringsProperties.IMAGESAVEPROCESSOR_ERRORTITLE, ex);
		}
		writer = null;
	}

	@Override
	public void endOperation()
	{
		// Read once, so a reset to null after the check cannot break the call.
		ImageWhiteboardWriter w = writer;
		if (w != null)
		{
			w.endOperation();
		}
	}
}
