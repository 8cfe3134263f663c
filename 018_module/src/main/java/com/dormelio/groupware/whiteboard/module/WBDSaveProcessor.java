package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WhiteboardDataFile;
import com.dormelio.gui.ModalDialog;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Writes the chosen screens to a whiteboard data file (WBD) through a {@link WhiteboardDataFile}.
 */
public class WBDSaveProcessor extends SaveProcessor
{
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
		fileSaveError = false;
		try
		{
			jdom = new WhiteboardDataFile(context);
			jdom.writeData(fileToSave, screensToProcess, progress);
		}
		catch (Exception ex)
		{
			Component comp = (progress instanceof Component) ? (Component) progress : context.getDialogParentFrame();
			ModalDialog.showMessageDialog(comp,
				i18n.getString(StringsProperties.WBDSAVEPROCESSOR_ERROR, ex.getMessage()),
				i18n.getString(StringsProperties.WBDSAVEPROCESSOR_ERRORTITLE), JOptionPane.ERROR_MESSAGE);
			fileSaveError = true;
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
