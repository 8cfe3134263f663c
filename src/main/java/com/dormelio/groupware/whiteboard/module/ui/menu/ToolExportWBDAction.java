/*
 * Exports the selected tools of a screen to a WBD data file. actionPerformed picks the file and
 * drives a WBDSaveProcessor, the same way the PDF and image exports do.
 * saveProcessor(ProgressUpdate) writes the screen from proxySelectedTools directly with a
 * WhiteboardDataFile, reports progress and shows an error dialog on failure. endOperation reaches
 * that writer only while such a write is running, because jdom is set just for its duration.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.AbstractWBFileFilter;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.module.FileUtils;
import com.dormelio.groupware.whiteboard.module.WBDSaveProcessor;
import com.dormelio.groupware.whiteboard.module.WhiteboardWBDFileFilter;
import com.dormelio.groupware.whiteboard.module.ui.FileChoice;
import com.dormelio.groupware.whiteboard.xml.WhiteboardDataFile;
import com.dormelio.gui.ModalDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

public class ToolExportWBDAction extends WBAbstractAction
{
    ScreenModel screen;

    File fileToSave;

    boolean fileSaveError;

    /**
     * Set only inside saveProcessor and cleared when it finishes, which lets endOperation reach
     * the writer that is in use.
     */
    WhiteboardDataFile jdom = null;

    public ToolExportWBDAction(WhiteboardContext context, Object housing, ScreenModel screen)
    {
        super(context, housing, "ToolExportWBDAction");

        this.screen = screen;
        setEnabled(!screen.getSelectedToolList().isEmpty() && screen.canSave());
    }

    public void actionPerformed(ActionEvent e)
    {
        FileChoice choice = FileUtils.getSaveFile(context, context.fileToSave,
                new AbstractWBFileFilter[] { new WhiteboardWBDFileFilter() });
        fileToSave = choice.getFile();
        if (fileToSave != null)
        {
            WBDSaveProcessor saveProcessor = new WBDSaveProcessor(context);
            saveProcessor.setScreensToProcess(new ScreenModel[] { screen.proxySelectedTools() });
            saveProcessor.setDepth(1);
            FileUtils.saveThisFile(context, fileToSave.getPath(), saveProcessor);
            // The processor reports a failed write, so the failed file is not remembered as the
            // default.
            fileSaveError = saveProcessor.getFileSaveError();
            if (!fileSaveError)
            {
                context.fileToSave = fileToSave;
            }
        }
    }

    /**
     * Writes to the fileToSave field, so that field must already hold the target file, as
     * actionPerformed leaves it after a choice.
     */
    public void saveProcessor(ProgressUpdate progress)
    {
        ScreenModel[] proxyScreens = new ScreenModel[1];
        proxyScreens[0] = screen.proxySelectedTools();
        try
        {
            jdom = new WhiteboardDataFile(context);
            jdom.writeData(fileToSave, proxyScreens, progress);
        }
        catch (Exception e)
        {
            // The error dialog is parented to the progress display when that is a Component, and
            // otherwise to the context's dialog parent frame.
            Component comp = progress instanceof Component ? (Component)progress : context.getDialogParentFrame();

            ModalDialog.showMessageDialog(comp,
                    i18n.getString(StringsProperties.TOOLEXPORTWBDACTION_ERROR),
                    i18n.getString(StringsProperties.TOOLEXPORTWBDACTION_ERRORTITLE),
                    0);

            // Marks the failure so code reading fileSaveError does not treat the file as written.
            fileSaveError = true;
        }
        // Cleared after both success and failure, so an endOperation call after the write has no
        // effect.
        jdom = null;
    }

    public void endOperation()
    {
        if (jdom != null)
        {
            jdom.endOperation();
        }
    }

}
