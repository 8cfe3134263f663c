/*
 * Saves the chosen screens to a whiteboard data file through a WhiteboardDataFile; any exception
 * goes to SaveErrors, which shows it and marks the save failed.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WhiteboardDataFile;

/**
 * Writes the chosen screens to a whiteboard data file (WBD) through a {@link WhiteboardDataFile}.
 */
public class WBDSaveProcessor extends SaveProcessor
{
	/**
	 * Non-null only while saveProcessor runs; volatile, so endOperation on another thread sees the
	 * current writer.
	 */
	private volatile WhiteboardDataFile jdom = null;

	/**
	 * @param context the whiteboard context
	 */
	public WBDSaveProcessor(WhiteboardContext context)
	{
		super(context);
	}

	@Override
	public void saveProcessor(ProgressUpdate progress)
	{
		// Cleared first, so only this save's outcome is reported.
		fileSaveError = false;
		try
		{
			jdom = new WhiteboardDataFile(context);
			jdom.writeData(fileToSave, screensToProcess, progress);
		}
		catch (Exception ex)
		{
			SaveErrors.report(this, progress, StringsProperties.WBDSAVEPROCESSOR_ERROR,
				StringsProperties.WBDSAVEPROCESSOR_ERRORTITLE, ex);
		}
		jdom = null;
	}

	@Override
	public void endOperation()
	{
		WhiteboardDataFile j = jdom;
		if (j != null)
		{
			j.endOperation();
		}
	}
}
