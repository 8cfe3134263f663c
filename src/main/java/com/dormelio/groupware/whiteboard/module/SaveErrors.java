package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.gui.ModalDialog;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Reports a failed save of a {@link SaveProcessor}: shows the error over the progress widget when
 * it is a Component, else over the whiteboard's frame, and marks the save as failed.
 */
final class SaveErrors
{
	private SaveErrors()
	{
	}

	static void report(SaveProcessor processor, ProgressUpdate progress, StringsProperties error,
		StringsProperties title, Exception ex)
	{
		Component comp = (progress instanceof Component) ? (Component) progress
			: processor.context.getDialogParentFrame();
		ModalDialog.showMessageDialog(comp, SaveProcessor.i18n.getString(error, ex.getMessage()),
			SaveProcessor.i18n.getString(title), JOptionPane.ERROR_MESSAGE);
		processor.fileSaveError = true;
	}
}
